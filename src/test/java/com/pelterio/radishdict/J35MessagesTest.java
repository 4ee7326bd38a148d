/*
 * Checks the message center: a logged-out home screen leads to an empty list, then after a new
 * registration a fresh home screen pulls two messages into the local database, and a second pull
 * through MsgDataMan stores none twice. The list screen is opened from the mine page and laid out
 * by hand before its rows are read. Opening the reading notice starts ReadBrowserActivity and
 * marks only that message read; deleting the other through the long-press dialog leaves one, which
 * a further pull does not add back.
 */
package com.pelterio.radishdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelterio.radishdict.read.ReadBrowserActivity;
import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.msg.Msg;
import com.tormevex.msg.MsgDataMan;
import com.tormevex.msg.MsgListActivity;
import com.tormevex.msg.MsgSQLDataMan;
import com.tormevex.user.UserRegistration;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J35: messages pulled when the home screen resumes, stored, and listed from the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class J35MessagesTest {

  @Before
  public void server() throws Exception {
    StubServer.ensureStarted();
  }

  /** Opens the messages from the mine tab; the list once drawn. */
  private static MsgListActivity openMessages(Tabhome home) {
    home.findViewById(R.id.rl_tab_mine).performClick();
    idleMainLooper();
    ((FragmentListPagerAdapter) home.viewPager.getAdapter()).getItem(3).getView().findViewById(R.id.msgBtn).performClick();
    Intent open = shadowOf(home).getNextStartedActivity();
    assertEquals(MsgListActivity.class.getName(), open.getComponent().getClassName());
    MsgListActivity screen = Robolectric.buildActivity(MsgListActivity.class, open).setup().get();
    // The list is laid out once here so callers can read its rows at once.
    layout(screen);
    return screen;
  }

  private static ListView layout(MsgListActivity screen) {
    ListView list = screen.findViewById(R.id.xListView);
    // Exact 480 by 800 specs give the ListView room to create its row views; without layout it has
    // no children to read.
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 800);
    return list;
  }

  @Test
  public void messagesPulledAtResumeListedReadAndDeleted() {
    // logged out nothing is kept for anyone: the list says it is empty
    Tabhome first = Robolectric.buildActivity(Tabhome.class).setup().get();
    MsgListActivity empty = openMessages(first);
    // The empty text is set once the list's load ends, so the test waits for it.
    Async.waitFor(() -> "当前列表没有内容".equals(((TextView) empty.findViewById(R.id.desc)).getText().toString()));
    assertEquals(View.VISIBLE, empty.findViewById(R.id.noListViewBtn).getVisibility());
    // No children even after layout shows no rows were loaded.
    assertEquals(0, layout(empty).getChildCount());

    // The number is 135 followed by eight zero-padded digits of nanoTime, so each run registers a
    // new account.
    UserRegistration.register("135" + String.format("%08d", System.nanoTime() % 100000000), "收信人", "secret1");
    Tabhome home = Robolectric.buildActivity(Tabhome.class).setup().get();
    // The wait ends when exactly two messages are stored after the new home screen comes up.
    Async.waitFor(() -> MsgSQLDataMan.getDbDataManager().listMsg(0, 400).size() == 2);
    // a later pull (the list screen makes one) stores none of them twice
    assertEquals(0, Reply.await(l -> MsgDataMan.getDataMan().receiveMsgsFromUI("read,person", l)).result);

    MsgListActivity messages = openMessages(home);
    ListView list = layout(messages);
    List<String> shown = Screens.texts(list);
    assertTrue(shown.toString(), shown.contains("精选阅读更新了《The Apple Tree》，快去看看吧。"));
    assertTrue(shown.toString(), shown.contains("每天打卡复习单词，坚持就有收获。"));
    assertTrue(shown.contains("阅读"));
    assertEquals(View.GONE, messages.findViewById(R.id.noListViewBtn).getVisibility());

    // the article's notice opens the article and is then read
    View article = null;
    // Keeps the row whose texts include the reading label; when several match, the last one wins.
    for (int i = 0; i < list.getChildCount(); i++) {
      if (Screens.texts(list.getChildAt(i)).contains("阅读")) article = list.getChildAt(i);
    }
    // The row's tip icon is visible before the message is opened.
    assertEquals(View.VISIBLE, article.findViewById(R.id.tipIcon).getVisibility());
    article.performClick();
    // peekNextStartedActivity polls without taking the intent off the queue, leaving it for the
    // get that follows.
    Async.waitFor(() -> shadowOf(messages).peekNextStartedActivity() != null);
    Intent read = shadowOf(messages).getNextStartedActivity();
    assertEquals(ReadBrowserActivity.class.getName(), read.getComponent().getClassName());
    assertEquals("The Apple Tree", read.getStringExtra("title"));
    for (Msg m : MsgSQLDataMan.getDbDataManager().listMsg(0, 400)) {
      // Only the message from the read source is marked read; every other one stays unread.
      assertEquals("read".equals(m.getSource()), m.isReaded());
    }

    // a long press deletes the other one
    int other = list.getChildAt(0) == article ? 1 : 0;
    // The long-press listener is called directly, with position and id both set to the row's
    // index.
    list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(other), other, other);
    Screens.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
    idleMainLooper();
    List<Msg> left = MsgSQLDataMan.getDbDataManager().listMsg(0, 400);
    assertEquals(1, left.size());
    assertEquals("read", left.get(0).getSource());
    // The list is laid out again so the deleted row's text is checked against the current rows.
    assertFalse(Screens.texts(layout(messages)).contains("每天打卡复习单词，坚持就有收获。"));
    // the next pull does not bring it back
    assertEquals(0, Reply.await(l -> MsgDataMan.getDataMan().receiveMsgsFromUI("read,person", l)).result);
    assertEquals(1, MsgSQLDataMan.getDbDataManager().listMsg(0, 400).size());
  }
}
