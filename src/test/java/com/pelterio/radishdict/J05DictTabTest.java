/*
 * Starts from a fresh install and walks the dictionary tab. It waits for the daily sentence and a
 * five-item feed, lays the feed out so its rows exist as child views, then taps tiles and checks
 * each started intent through opened(). The translation tile is tried both before and after
 * J07OfflineSearchTest.installDictionary(): without the file it prompts for a download, and after
 * it the tile opens MdxDictActivity. opened() idles the main looper and pops the next started
 * activity, so each check consumes exactly one start.
 */
package com.pelterio.radishdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.tormevex.base.view.SwipeRecyclerView;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J05: the dictionary tab's daily sentence, article feed and tiles. */
@RunWith(RobolectricTestRunner.class)
public class J05DictTabTest {
  private Tabhome home;

  @Before
  public void start() throws Exception {
    home = J09OfflineDictionariesTest.freshInstall();
  }

  @After
  public void close() {
    J06LookUpWordTest.closeOpened();
  }

  private Intent opened() {
    shadowOf(Looper.getMainLooper()).idle();
    return shadowOf(home).getNextStartedActivity();
  }

  @Test
  public void tabShowsTheDailySentenceTheFeedAndOpensItsTiles() throws Exception {
    // The first page of the home view pager is the dictionary tab, and its fragment's root view is
    // searched by id.
    View tab = ((FragmentListPagerAdapter) home.viewPager.getAdapter()).getItem(0).getView();
    TextView sentence = tab.findViewById(R.id.tv_sentence_content);
    Async.waitFor(() -> sentence.getText().toString().equals("Every day is a new beginning."));

    RecyclerView feed = ((SwipeRecyclerView) tab.findViewById(R.id.swipeRecyclerview)).getRecyclerView();
    Async.waitFor(() -> feed.getAdapter().getItemCount() == 5);
    // A RecyclerView makes no child views until it is measured and laid out; the fixed 480×300 box
    // leaves room for the date row and the two article rows checked below.
    feed.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
    feed.layout(0, 0, 480, 300);
    // a date row, then the day's articles
    assertEquals(List.of("The Apple Tree", "一棵苹果树的四季", "初级·精读", "21词"), Screens.texts(feed.getChildAt(1)));
    assertEquals("A Book for Everyone", Screens.texts(feed.getChildAt(2)).get(0));
    feed.getChildAt(1).performClick();
    // The start is awaited before opened() pops it, because opened() returns null while nothing is
    // queued.
    Async.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
    assertEquals("The Apple Tree", opened().getStringExtra("title"));
    // the feed's last page reached: load-more finds no more
    feed.scrollBy(0, 5000);
    Async.waitFor(() -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()));

    // no dictionary yet: the translation box asks to download one
    tab.findViewById(R.id.ll_translation).performClick();
    View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    assertTrue(Screens.texts(prompt).contains("使用这个功能必须要先下载萝卜词典的离线MDX文件，是否下载？"));
    // Cancelling the prompt must start nothing, as the null check below confirms.
    Screens.withText(prompt, "取消").performClick();
    assertNull(opened());

    // its file downloaded, the dictionary is taken into use, then the tiles open the offline translator
    J07OfflineSearchTest.installDictionary();
    tab.findViewById(R.id.ll_translation).performClick();
    // With the file present, confirming the dialog loads the dictionary, and the success toast
    // marks it ready before the tile is tapped again.
    Screens.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
    Async.waitFor(() -> "已成功加载".equals(ShadowToast.getTextOfLatestToast()));
    tab.findViewById(R.id.ll_translation).performClick();
    Intent box = opened();
    assertEquals(MdxDictActivity.class.getName(), box.getComponent().getClassName());
    // The translation box and the voice tile open the same translator and differ only in the
    // openMethod extra: 0 for the box, 1 for voice.
    assertEquals(0, box.getIntExtra("openMethod", -1));
    tab.findViewById(R.id.voice_translation).performClick();
    assertEquals(1, opened().getIntExtra("openMethod", -1));

    tab.findViewById(R.id.take_pictures_translation).performClick();
    // The camera screen is checked only by its full class name string, not by a class reference.
    assertEquals("com.telviria.ocr.camera.CameraTranslationActivity", opened().getComponent().getClassName());
    tab.findViewById(R.id.ig_more).performClick();
    assertEquals(BeforeDailySentenceActivity.class.getName(), opened().getComponent().getClassName());
    tab.findViewById(R.id.rl_one_sentence).performClick();
    Intent daily = opened();
    assertEquals(DailySentenceActivity.class.getName(), daily.getComponent().getClassName());
    assertEquals(0, daily.getIntExtra("mode", -1));
  }
}
