package com.pelterio.radishdict.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.localdb.HistoryManager;

import com.pelterio.radishdict.Async;
import com.pelterio.radishdict.Reply;
import com.pelterio.radishdict.J25DailySentenceTest;
import com.pelterio.radishdict.J29ShareTest;
import com.pelterio.radishdict.R;
import com.pelterio.radishdict.Screens;
import com.pelterio.radishdict.Tabhome;
import com.pelterio.radishdict.WordDefinitionActivity;
import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.Md5Util;
import com.tormevex.base.view.SwipeRecyclerView;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserRegistration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * J27: read an article from the home feed. The page's scripts don't run under Robolectric, so the test calls the
 * readBrowserApi bridge as they would (scripts/read_catchword.js, initial.js) and reads the scripts the Java side
 * sends back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class J27ReadArticleTest {

  @Before
  public void server() throws Exception {
    StubServer.ensureStarted();
  }

  static String text(View v, int id) {
    return ((TextView) v.findViewById(id)).getText().toString();
  }

  @Test
  public void anArticleReadsWithWordPopUpsLevelsFontSizeChineseSwitchShareAndAClockInCard() throws Exception {
    Tabhome home = J25DailySentenceTest.home();
    RecyclerView feed = ((SwipeRecyclerView) home.findViewById(R.id.swipeRecyclerview)).getRecyclerView();
    Async.waitFor(() -> feed.getAdapter().getItemCount() > 1);
    // the feed lies below the dictionary card: laid out as on a taller screen
    feed.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
    feed.layout(0, 0, 320, 1000);
    feed.findViewHolderForAdapterPosition(1).itemView.performClick();
    Async.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
    ReadBrowserActivity read = Robolectric.buildActivity(ReadBrowserActivity.class,
        shadowOf(home).getNextStartedActivity()).setup().get();
    View screen = read.findViewById(android.R.id.content);
    // finishing at once is too fast to count (the reading button of initial.js)
    read.jsBridge.learnPlan();
    assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("欲速则不达,您的阅读速度超速啦"));
    assertEquals(0, SuperDataMan.getPref("day_complete_read_article", 0));
    ShadowDialog.getLatestDialog().dismiss();
    assertEquals("The Apple Tree", text(screen, R.id.titleText));
    ShadowWebView page = shadowOf(read.webView);
    assertTrue(page.getLastLoadDataWithBaseURL().data.contains("There is an apple tree in the garden."));
    Async.waitFor(() -> HistoryManager.getInstance().getLatest() != null);
    TataActicle seen = HistoryManager.getInstance().getLatest();
    assertEquals("The Apple Tree", seen.getTitle());
    assertEquals("read", seen.getType());

    // once the page is loaded its words of the chosen levels are marked: none of high school (the default)
    page.getWebViewClient().onPageFinished(read.webView, "file:///android_asset/");
    Async.waitFor(() -> "javascript:filterLevel('')".equals(page.getLastLoadedUrl()));

    // word level: add primary and junior school, drop high school
    screen.findViewById(R.id.igWordFilter).performClick();
    idleMainLooper();
    View levels = ((DialogFragment) read.getSupportFragmentManager().findFragmentByTag("ListenWordLevelDialog")).getView();
    RecyclerView rows = levels.findViewById(R.id.recyclerView);
    for (int row : new int[] {0, 1, 2}) {
      rows.findViewHolderForAdapterPosition(row).itemView.performClick();
      idleMainLooper();
    }
    levels.findViewById(R.id.tv_submit).performClick();
    idleMainLooper();
    assertEquals("PRIMARY,JUNTOR", SuperDataMan.getPref("learnwordlevel", ""));
    assertEquals("javascript:filterLevel('apple,run,good')", page.getLastLoadedUrl());

    // a tapped word: the catch-word script hands the word and its box to the bridge, its meaning pops up
    read.jsBridge.showTranslate("apple", "There is an apple tree in the garden.", "0.1", "0.1", "0.3", "0.15");
    Application app = RuntimeEnvironment.getApplication();
    Async.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
    PopupWindow popup = shadowOf(app).getLatestPopupWindow();
    assertEquals("apple", text(popup.getContentView(), R.id.word));
    assertTrue(text(popup.getContentView(), R.id.shiyi).contains("苹果"));
    popup.getContentView().findViewById(R.id.chakan).performClick();
    idleMainLooper();
    assertEquals(WordDefinitionActivity.class.getName(), shadowOf(read).getNextStartedActivity().getComponent().getClassName());
    assertEquals("javascript:window.catchWord.hideResult(); void 0", page.getLastLoadedUrl());
    // paragraphs are keyed as initial.js asks: the md5 of their trimmed text
    assertEquals(Md5Util.MD5("Hello there").toLowerCase(), read.jsBridge.md5(" Hello\tthere\n"));

    // the menu: font size, Chinese off and on, share
    screen.findViewById(R.id.more_btn).performClick();
    idleMainLooper();
    View menu = shadowOf(app).getLatestPopupWindow().getContentView();
    menu.findViewById(R.id.change_size).performClick();
    ListView sizes = ShadowDialog.getLatestDialog().findViewById(R.id.operateList);
    shadowOf(sizes).populateItems();
    assertEquals("中字号(已选择)", sizes.getItemAtPosition(2));
    sizes.performItemClick(sizes.getChildAt(0), 0, 0);
    assertEquals(3, SuperDataMan.getPref("config_font_size_type", 1));
    assertTrue(ShadowToast.showedToast("字体已调整为(特大字号)"));
    assertTrue(page.getLastLoadedUrl().contains("\"font-size\",\"30px\""));
    menu.findViewById(R.id.rl_open_chinese).performClick();
    assertEquals("javascript:$(\".china,chinese\").hide(); void 0", page.getLastLoadedUrl());
    menu.findViewById(R.id.rl_open_chinese).performClick();
    assertEquals("javascript:$(\".china,chinese\").show(); void 0", page.getLastLoadedUrl());
    menu.findViewById(R.id.share_article).performClick();
    assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    shadowOf(app).getLatestPopupWindow().dismiss();

    // read for a while, then finish: the page marks it done, the day counts it, and the clock-in card shows
    Thread.sleep(2100);
    read.jsBridge.learnPlan();
    idleMainLooper();
    assertTrue(page.getLastLoadedUrl().contains("已完成"));
    assertEquals(1, SuperDataMan.getPref("day_complete_read_article", 0));
    assertEquals("8001,", SuperDataMan.getPref("day_complete_read_ids", ""));
    View card = ((DialogFragment) read.getSupportFragmentManager().findFragmentByTag("DakaCompleteDailog")).getView();
    assertEquals("21", text(card, R.id.tv_learn_word));
    assertEquals("The Apple Tree", text(card, R.id.tv_title));
    assertTrue(text(card, R.id.title).startsWith("速度："));
    // sharing the card asks for a login first
    card.findViewById(R.id.tv_share).performClick();
    assertTrue(ShadowToast.showedToast("请先登录"));

    // a clocked-in user finishing it again: it counts once, the card shows the days, and shares the article's page
    User user = UserRegistration.register("13610100006", "阅读者", "secret1");
    Reply.await(l -> UserDataMan.getUserDataMan().setClockIn(user.getOpenId(), l));
    read.jsBridge.learnPlan();
    idleMainLooper();
    assertEquals(1, SuperDataMan.getPref("day_complete_read_article", 0));
    View again = ((DialogFragment) read.getSupportFragmentManager().findFragmentByTag("DakaCompleteDailog")).getView();
    Async.waitFor(() -> "1".equals(text(again, R.id.tv_learn_time)));
    again.findViewById(R.id.tv_share).performClick();
    shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.weixin).performClick();
    assertTrue(J29ShareTest.shared("WXAPI").contains(" title=The Apple Tree url=https://api.example/tataeraapi/lazyreadshare.html?id=8001 "));
  }

  @Test
  public void finishTappedAtOnceInAnArticleOpenedByIdWarnsOfTheSpeed() throws Exception {
    Tabhome home = J25DailySentenceTest.home();
    ReadBrowserActivity.open(8001L, home);
    Async.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
    ReadBrowserActivity read = Robolectric.buildActivity(ReadBrowserActivity.class,
        shadowOf(home).getNextStartedActivity()).setup().get();
    // the page's script calls the bridge on a thread of its own
    Thread page = new Thread(read.jsBridge::learnPlan);
    page.start();
    page.join();
    idleMainLooper();
    assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("欲速则不达,您的阅读速度超速啦"));
  }
}
