package com.pelterio.radishdict;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.cloud.SpeechRecognizer;
import com.pelterio.radishdict.stub.StubServer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J13: voice input in the translation tab: the record permission explained and asked for, the recogniser's text going into the translation. */
@RunWith(RobolectricTestRunner.class)
public class J13VoiceInputTest {
  private Tabhome home;
  private View tab;

  @Before
  public void server() throws Exception {
    StubServer.ensureStarted();
  }

  /** Holds the record button while the recogniser hears the given text (null: nothing heard), then lets go. */
  private static void speak(View popup, String heard) {
    SpeechRecognizer.setResult(heard == null ? null : "{\"ws\":[{\"cw\":[{\"w\":\"" + heard + "\"}]}]}");
    View button = popup.findViewById(R.id.recoding_btn);
    button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
    button.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 5, 5, 0));
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void spokenTextIsTranslatedOnceRecordingIsAllowed() {
    home = Robolectric.buildActivity(Tabhome.class).setup().get();
    home.findViewById(R.id.rl_tab_trans).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    tab = ((FragmentListPagerAdapter) home.viewPager.getAdapter()).getItem(1).getView();
    TextView result = tab.findViewById(R.id.transition_content);

    // without the permission the pop-up explains why it is needed and does not show; the user agrees and allows it
    tab.findViewById(R.id.speak_to_translation).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(Screens.window(R.id.recoding_btn));
    View tip = Screens.window("录音权限不可用");
    assertEquals("为了让您享受更好的体验，我们需获取以下权限：\n1.录音权限：\n一键录音，快捷翻译。", Screens.texts(tip).get(1));
    Screens.click(tip, "确定");
    Intent ask = shadowOf(home).getNextStartedActivityForResult().intent;
    String[] asked = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
    assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, asked);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    shadowOf(home).receiveResult(ask, Activity.RESULT_OK, new Intent()
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_GRANTED}));
    shadowOf(Looper.getMainLooper()).idle();

    tab.findViewById(R.id.speak_to_translation).performClick();
    View popup = Screens.window(R.id.recoding_btn);
    assertSame(home.getWindow().getDecorView().getWindowToken(), ((WindowManager.LayoutParams) popup.getLayoutParams()).token);
    assertEquals(Arrays.asList("英语", "简体中文", "关闭", "按住按钮，录入语音即可识别"), Screens.texts(popup));

    // nothing heard: the recogniser says so and nothing is translated
    speak(popup, null);
    assertEquals("您好像没有说话哦(错误码:10118)", ShadowToast.getTextOfLatestToast());
    assertEquals("", result.getText().toString());

    speak(popup, "apple");
    assertNull(Screens.window(R.id.recoding_btn));
    assertEquals("apple", ((EditText) tab.findViewById(R.id.input_area)).getText().toString());
    Async.waitFor(() -> "苹果".equals(result.getText().toString()));

    // Chinese speech after swapping the pop-up's languages: the pair comes back to the tab with the text
    tab.findViewById(R.id.speak_to_translation).performClick();
    popup = Screens.window(R.id.recoding_btn);
    popup.findViewById(R.id.ig_change_language).performClick();
    speak(popup, "你好");
    Async.waitFor(() -> "hello".equals(result.getText().toString()));
    assertEquals(Arrays.asList("简体中文", "英语"), Screens.texts(tab.findViewById(R.id.language_switch_bar)));
  }
}
