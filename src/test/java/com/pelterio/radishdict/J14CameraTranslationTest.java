package com.pelterio.radishdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.ocr.ui.R;
import com.pelterio.radishdict.stub.StubServer;
import com.telviria.ocr.camera.CameraTranslationActivity;
import com.telviria.ocr.camera.CameraView;
import com.telviria.ocr.camera.SelectLanguageActivity;
import com.telviria.ocr.util.ImageUtil;
import com.tormevex.base.http.SuperDataMan;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J14: camera translation: a picture's recognised words shown as boxes that give their meanings when tapped. */
@RunWith(RobolectricTestRunner.class)
public class J14CameraTranslationTest {
  /** What the OCR reads in the picture: "an apple" on one line, each letter 18 px wide. */
  private static final String OCR = ocr("an apple", letter('a', 20), letter('n', 40), letter('a', 80), letter('p', 100),
      letter('p', 120), letter('l', 140), letter('e', 160));

  private static String ocr(String words, String... letters) {
    return "{\"words_result_num\":1,\"words_result\":[{\"words\":\"" + words + "\",\"location\":{\"left\":20,"
        + "\"top\":100,\"width\":160,\"height\":40},\"chars\":[" + String.join(",", letters) + "]}]}";
  }

  private CameraTranslationActivity camera;

  private static String letter(char c, int left) {
    return "{\"char\":\"" + c + "\",\"location\":{\"left\":" + left + ",\"top\":100,\"width\":18,\"height\":40}}";
  }

  @Before
  public void server() throws Exception {
    StubServer.ensureStarted();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, "android.permission.READ_MEDIA_AUDIO");
  }

  /** Takes a 400 x 150 picture, wider than the screen's shape, and waits for its word boxes. */
  private View shoot(String ocr) {
    CameraView.setPicture(Bitmap.createBitmap(400, 150, Bitmap.Config.ARGB_8888));
    ImageUtil.setOcrResult(ocr);
    camera.findViewById(R.id.take_photo_button).performClick();
    Async.waitFor(() -> camera.findViewById(R.id.ocr_result_container).getVisibility() == View.VISIBLE
        && Screens.window("正在识别...") == null);
    return camera.findViewById(R.id.result_mask_view);
  }

  /** Taps the mask where the picture shows its point (x, y) and returns the texts of the meaning pop-up it opens. */
  private static List<String> tap(View mask, int x, int y) {
    ImageView picture = ((View) mask.getParent()).findViewById(R.id.result_img);
    float[] at = {x * picture.getDrawable().getIntrinsicWidth() / 400f, y * picture.getDrawable().getIntrinsicHeight() / 150f};
    picture.getImageMatrix().mapPoints(at);
    at[0] += picture.getPaddingLeft();
    at[1] += picture.getPaddingTop();
    mask.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
    mask.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0], at[1], 0));
    Async.waitFor(() -> Screens.window("正在查询...") == null);
    View meaning = Screens.window(R.id.definition_tv);
    return meaning == null ? null : Screens.texts(meaning);
  }

  /** Presses back on the meaning pop-up, which closes it. */
  private static void back() {
    View meaning = Screens.window(R.id.definition_tv);
    meaning.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    meaning.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Taps one side of the language bar and a language in the picker it opens; returns the languages listed. */
  private List<String> pick(int side, String language) {
    camera.findViewById(R.id.language_swtich_bar).findViewById(side).performClick();
    SelectLanguageActivity select = Robolectric.buildActivity(SelectLanguageActivity.class,
        shadowOf(camera).getNextStartedActivity()).setup().get();
    RecyclerView list = select.findViewById(R.id.language_types_list);
    Async.waitFor(() -> Screens.texts(list).contains(language));
    List<String> listed = Screens.texts(list);
    list.findContainingItemView(Screens.withText(list, language)).performClick();
    assertTrue(select.isFinishing());
    return listed;
  }

  @Test
  public void recognisedWordsGiveTheirMeaningsWhenTapped() {
    // the OCR data was copied before, and the cache has been cleared since
    SuperDataMan.savePref("copyTraineddataOk", true);
    Tabhome home = Robolectric.buildActivity(Tabhome.class).setup().get();
    home.findViewById(com.pelterio.radishdict.R.id.rl_tab_trans).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    ((FragmentListPagerAdapter) home.viewPager.getAdapter()).getItem(1).getView()
        .findViewById(com.pelterio.radishdict.R.id.take_photo_button).performClick();
    camera = Robolectric.buildActivity(CameraTranslationActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    Async.waitFor(() -> new File(camera.getCacheDir(), "tessdata/eng.traineddata").exists());

    // English to Chinese: the dictionary's meaning and phonetics
    View mask = shoot(OCR);
    assertEquals(Arrays.asList("apple", "英[ˈæpl] 1", "美[ˈæpl] 1", "苹果;苹果树", "查看详细释义"), tap(mask, 130, 120));
    back();
    // a word the dictionary does not hold
    assertEquals(null, tap(mask, 40, 120));
    assertTrue(Screens.texts(ShadowToast.getLatestToast().getView()).contains("查询不到该单词！"));

    // Chinese to English, with the languages swapped: the dictionary's word for a Chinese word
    camera.loginBack(null);
    camera.findViewById(R.id.ig_change_language).performClick();
    assertEquals(Arrays.asList("苹果", "apple", "查看详细释义"), tap(shoot(ocr("苹果", letter('苹', 20), letter('果', 40))), 40, 120));
    back();

    // the source is picked from the OCR's own languages, the target from the server's list
    camera.loginBack(null);
    assertTrue(pick(com.pelterio.radishdict.R.id.switch_source_lang_btn, "日语").containsAll(Arrays.asList("自动检测", "韩语")));
    assertEquals(Arrays.asList("简体中文", "英语"), pick(com.pelterio.radishdict.R.id.switch_target_lang_btn, "简体中文"));
    assertEquals(Arrays.asList("日语", "简体中文"), Screens.texts(camera.findViewById(R.id.language_swtich_bar)));
    // a pair the dictionary does not serve goes to the translation
    assertEquals(Arrays.asList("apple", "苹果", "查看详细释义"), tap(shoot(OCR), 130, 120));

    // a picture picked from a gallery whose answer has no file path (no DATA column) leaves the screen running
    camera.loginBack(null);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    camera.findViewById(R.id.album_button).performClick();
    Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
    Uri picked = FileProvider.getUriForFile(camera, "com.pelterio.radishdict.fileprovider", new File(camera.getCacheDir(), "picked.png"));
    shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(camera.isFinishing());
  }
}
