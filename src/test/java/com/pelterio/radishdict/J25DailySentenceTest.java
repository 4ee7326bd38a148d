/*
 * One test drives the daily-sentence screen from the home tab. It covers playback and pause, the
 * speed cycle, the word pop-up, the share dialog, loading the next page, and the list of past
 * sentences with the network off and then on. The static helpers home, openDaily, page, text and
 * click are reachable from other test classes, and J26 and J29 build on home, openDaily and page.
 * The helpers build activities from Intents taken off Robolectric shadows, and they idle the main
 * looper so posted UI work is applied before assertions read views.
 */
package com.pelterio.radishdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.view.SwipeRecyclerView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J25: the daily-sentence player (audio, speed, word pop-up, share, paging) and the list of past sentences. */
@RunWith(RobolectricTestRunner.class)
public class J25DailySentenceTest {

  @Before
  public void server() throws Exception {
    StubServer.ensureStarted();
  }

  /** The home screen as the launcher opens it, with the storage permission the daily sentences ask for. */
  public static Tabhome home() {
    Application app = RuntimeEnvironment.getApplication();
    // The permission is granted on the application's shadow before any activity is built, so it
    // already holds when the screens check it.
    shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
    MainActivity main = Robolectric.buildActivity(MainActivity.class,
        new Intent(app, MainActivity.class).putExtra("startType", 1)).setup().get();
    // MainActivity, started with the "startType" extra set to 1, launches Tabhome; that launch is
    // taken from its shadow and built.
    Tabhome home = Robolectric.buildActivity(Tabhome.class, shadowOf(main).getNextStartedActivity()).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return home;
  }

  public static DailySentenceActivity openDaily(Tabhome home) {
    home.findViewById(R.id.rl_one_sentence).performClick();
    DailySentenceActivity daily = Robolectric.buildActivity(DailySentenceActivity.class,
        shadowOf(home).getNextStartedActivity()).setup().get();
    RecyclerView pager = daily.findViewById(R.id.recycler_view);
    // The first page holds seven sentences; the adapter reaches 14 once the next page is loaded.
    Async.waitFor(() -> pager.getAdapter().getItemCount() == 7);
    return daily;
  }

  public static View page(RecyclerView pager, int position) {
    // Only scrolls when the holder is not bound yet. idleFor then advances the paused main looper
    // three seconds, so the smooth scroll can finish and bind the holder.
    if (pager.findViewHolderForAdapterPosition(position) == null) {
      pager.smoothScrollToPosition(position);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
    return pager.findViewHolderForAdapterPosition(position).itemView;
  }

  static String text(View v, int id) {
    return ((TextView) v.findViewById(id)).getText().toString();
  }

  static void click(View v, int id) {
    v.findViewById(id).performClick();
    // Idles after the click so handlers that post their UI updates have run before the caller
    // asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void sentencesPlayChangeSpeedShowWordsPageOnAndListThePastOnes() {
    Tabhome home = home();
    DailySentenceActivity daily = openDaily(home);
    RecyclerView pager = daily.findViewById(R.id.recycler_view);

    // today's sentence is shown and its audio plays
    View today = page(pager, 0);
    assertEquals("Every day is a new beginning.", text(today, R.id.sentence_english));
    assertEquals("每一天都是新的开始。", text(today, R.id.sentence_chinese));
    // The shared AudioPlayerUtil player is checked by the URI of its current item, which contains
    // the sentence's first word.
    assertTrue(AudioPlayerUtil.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString().contains("Every"));
    assertTrue(AudioPlayerUtil.getPlayer().getPlayWhenReady());
    assertEquals(View.GONE, today.findViewById(R.id.is_pause).getVisibility());
    // Toggling playback shows the pause marker and clears playWhenReady.
    click(today, R.id.change_play_status);
    assertEquals(View.VISIBLE, today.findViewById(R.id.is_pause).getVisibility());
    assertFalse(AudioPlayerUtil.getPlayer().getPlayWhenReady());

    // speed: normal, fast, slow; the choice is kept
    assertEquals("常速", text(today, R.id.speed));
    // Each click moves the speed one step: normal to fast (1.5x), then fast to slow.
    click(today, R.id.speed_set_up);
    assertEquals("快速", text(today, R.id.speed));
    assertEquals(1.5f, AudioPlayerUtil.getPlayer().getPlaybackParameters().speed, 0.01f);
    click(today, R.id.speed_set_up);
    assertEquals("慢速", text(today, R.id.speed));
    // The preference is read with a default of 1. The assertion passes only if the slow choice was
    // actually written as 0.
    assertEquals(0, SuperDataMan.getPref("radishdictdaily_sentence_speed_index", 1));

    // a word of a sentence pops up with its meaning and leads to its full entry
    View sixth = page(pager, 5);
    J06LookUpWordTest.tapWord((TextView) sixth.findViewById(R.id.sentence_english), "book");
    Application app = RuntimeEnvironment.getApplication();
    // The pop-up appears only after the word has been looked up, hence the wait.
    Async.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
    PopupWindow popup = shadowOf(app).getLatestPopupWindow();
    assertEquals("book", text(popup.getContentView(), R.id.word));
    assertTrue(text(popup.getContentView(), R.id.shiyi).contains("书"));
    popup.getContentView().findViewById(R.id.chakan).performClick();
    // The pop-up's button starts WordDefinitionActivity with the word as the "queryWord" extra.
    Intent entry = shadowOf(daily).getNextStartedActivity();
    assertEquals(WordDefinitionActivity.class.getName(), entry.getComponent().getClassName());
    assertEquals("book", entry.getStringExtra("queryWord"));

    // sharing a sentence opens the share sheet (J29 follows it on)
    click(sixth, R.id.share_it);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    // Dismissed so the dialog does not stay open for the rest of the test.
    ShadowDialog.getLatestDialog().dismiss();

    // the last sentence of a page brings the next page
    page(pager, 6);
    // Reaching position 6, the last of the first seven, loads seven more, which makes 14.
    Async.waitFor(() -> pager.getAdapter().getItemCount() == 14);
    // Position 8 is the second sentence of the new page.
    assertEquals("Hello, my name is Tom.", ((DailySentenceAdapter2) pager.getAdapter()).getArticle(8).getTitle());

    // the past sentences, first without a network: the cached ones stay with a notice; a pull loads them anew
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // The current network info is kept so it can be restored after the offline part.
    NetworkInfo online = cm.getActiveNetworkInfo();
    // With no active network the app sees itself as offline.
    shadowOf(cm).setActiveNetworkInfo(null);
    daily.findViewById(R.id.show_all).performClick();
    BeforeDailySentenceActivity past = Robolectric.buildActivity(BeforeDailySentenceActivity.class,
        shadowOf(daily).getNextStartedActivity()).setup().get();
    SwipeRecyclerView list = past.findViewById(R.id.sentences);
    RecyclerView rows = list.getRecyclerView();
    assertTrue(ShadowToast.showedToast("网络连接失败"));
    assertEquals(View.VISIBLE, list.getVisibility());
    // Offline, the list still shows the seven rows it already had.
    assertEquals(7, rows.getAdapter().getItemCount());
    shadowOf(cm).setActiveNetworkInfo(online);
    // The wait below relies on this call starting the reload that a pull would start.
    list.setRefreshing(true);
    Async.waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null
        && "Every day is a new beginning.".equals(text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.content)));
    assertEquals(7, rows.getAdapter().getItemCount());
    // Scrolling far past the end brings the next page, which makes 14 rows.
    rows.scrollBy(0, 100_000);
    Async.waitFor(() -> rows.getAdapter().getItemCount() == 14);
    rows.scrollToPosition(8);
    shadowOf(Looper.getMainLooper()).idle();
    rows.findViewHolderForAdapterPosition(8).itemView.performClick();
    Intent old = shadowOf(past).getNextStartedActivity();
    assertEquals(DailySentenceActivity.class.getName(), old.getComponent().getClassName());
    assertEquals(1, old.getIntExtra("pageNum", -1));
    // Position 8 maps to the second page, since 8 = 7 × 1 + 1, giving pageNum 1 and index 1 (both
    // zero-based).
    assertEquals(1, old.getIntExtra("index", -1));
  }
}
