/*
 * Checks the credit list screen against the coins earned by one new user. The test registers a
 * fresh phone number, clocks in twice and posts one feedback, each time waiting on the server
 * reply. It then opens the credit screen from the home activity and reads the list's texts once
 * three items have arrived. The expected order is feedback (2 coins), clock-in (5 coins) and then
 * registration (20 coins). The second clock-in adds no fourth item.
 */
package com.pelterio.radishdict;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.ebase.basic.FeedDataMan;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserRegistration;
import com.tormevex.usercredit.CreditActivityLauncher;
import com.tormevex.usercredit.UserCreditItemActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J36: the user's credit list, newest first, as the server counts the coins of what the user did. */
@RunWith(RobolectricTestRunner.class)
public class J36CreditListTest {

  @Before
  public void server() throws Exception {
    // Each test starts or reuses the stub server before any call goes to the network.
    StubServer.ensureStarted();
  }

  /** The rows the list shows once it holds this many items. */
  private static List<String> rows(ListView list, int count) {
    // Waiting on the adapter count first keeps the layout from running before the server's items
    // are bound.
    Async.waitFor(() -> list.getAdapter().getCount() == count);
    // A ListView only creates child rows while it is measured and laid out, so the 480x800 pass is
    // what gives Screens.texts views to read.
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 800);
    // The texts of every row come back in one flat list, so several positions in it belong to the
    // same item.
    return Screens.texts(list);
  }

  @Test
  public void coinsOfRegisteringClockingInAndFeedbackListedNewestFirst() {
    Tabhome home = Robolectric.buildActivity(Tabhome.class).setup().get();
    UserDataMan users = UserDataMan.getUserDataMan();
    // nanoTime modulo 100000000 is padded to eight digits: 4567 becomes "00004567", giving the
    // 11-digit "13600004567". Each run so registers a number the server has not seen.
    String openId = UserRegistration.register("136" + String.format("%08d", System.nanoTime() % 100000000), "积分者", "secret1").getOpenId();
    // Reply.await blocks until the listener is called, so each action is recorded before the next
    // one starts.
    Reply.await(l -> users.setClockIn(openId, l));
    // a second clock-in the same day earns nothing
    Reply.await(l -> users.setClockIn(openId, l));
    Reply.await(l -> FeedDataMan.getFeedDataMan().addFeed("萝卜词典-例句很有用----来源于反馈", l));

    CreditActivityLauncher.launch(home);
    // The credit screen is built from the intent the launcher started on home, so it receives the
    // same extras.
    UserCreditItemActivity screen = Robolectric.buildActivity(UserCreditItemActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    // Three items are expected: the feedback, the first clock-in and the registration.
    List<String> rows = rows((ListView) screen.findViewById(R.id.credit_list), 3);
    assertEquals("建议激励", rows.get(0));
    // The feedback is the newest item and earns 2 coins.
    assertEquals("获取金币2枚  ", rows.get(2));
    // The clock-in earns 5 coins.
    assertEquals("获取金币5枚  ", rows.get(5));
    // The registration is the oldest item and earns 20 coins.
    assertEquals("获取金币20枚  ", rows.get(8));
  }
}
