/*
 * Logs in a new user whose word book holds three words, makes one overdue and one due tomorrow,
 * then builds the home screen and checks that it posts a single review reminder counting only the
 * overdue word. tap() fires the reminder's PendingIntent, idles the main looper and waits for the
 * home screen to start a screen. The test taps the same reminder twice, once logged in and once
 * logged out. All of setup runs before the home screen is built, so the counted rows are already
 * in place.
 */
package com.pelterio.radishdict;

import static com.pelterio.radishdict.J16WordBookTabTest.word;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

/** J03: the home screen counts the words due for review, posts the reminder, and its tap opens the review. */
@RunWith(RobolectricTestRunner.class)
public class J03WordReviewReminderTest {
  private User user;
  private ActivityController<Tabhome> home;

  @Before
  public void logInWithOneWordDue() throws Exception {
    StubServer.ensureStarted();
    user = J16WordBookTabTest.logInNewUser("remind");
    // The new book's id comes back as the reply's result and is reused for every word added below.
    int book = (Integer) Reply.await(l -> DictDataMan.getInstance().initWordBook(l)).result;
    for (String w : new String[] {"apple", "pear", "plum"}) {
      Reply.await(l -> DictDataMan.getInstance().addWordToBook(word(w, "n. " + w), book, l));
    }
    // Runs before the updates below, which can only change rows that already exist for these
    // words.
    J16WordBookTabTest.syncTables(user);
    // "apple" was reviewed two days ago and is due; "pear" is due tomorrow; "plum" was never learnt
    long day = 86400000L;
    // nextReviewDate holds epoch milliseconds, passed as a string bind argument: now minus 2 ×
    // 86,400,000 ms puts "apple" two days past due, while "plum" keeps its unlearnt row untouched.
    DictQueryDbMan.getInstance().getDbHelper().executeSQL("update word_book_detail set reviewLevel = 1, nextReviewDate = ? where word = ?",
        new String[] {"" + (System.currentTimeMillis() - 2 * day), "apple"});
    DictQueryDbMan.getInstance().getDbHelper().executeSQL("update word_book_detail set reviewLevel = 2, nextReviewDate = ? where word = ?",
        new String[] {"" + (System.currentTimeMillis() + day), "pear"});
  }

  @After
  public void close() {
    // home is still null if a failure comes before the activity is built, so the check keeps
    // teardown from throwing.
    if (home != null) home.pause().stop().destroy();
  }

  private static ShadowNotificationManager notifications() {
    return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
  }

  /** The user taps the reminder: its PendingIntent sends the broadcast the home screen listens for. */
  private Intent tap(Notification reminder) throws Exception {
    J16WordBookTabTest.nextTap();
    reminder.contentIntent.send();
    shadowOf(Looper.getMainLooper()).idle();
    // The broadcast is handled asynchronously, so the test waits until a start is queued, then
    // takes it off the queue so the next tap sees only its own start.
    Async.waitFor(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
    return shadowOf(home.get()).getNextStartedActivity();
  }

  @Test
  public void reminderOfTheDueWordOpensItsReview() throws Exception {
    home = Robolectric.buildActivity(Tabhome.class).setup();
    // Exactly one notification is expected: "pear", due tomorrow, and "plum", never learnt, must
    // neither add a reminder nor raise the count past 1.
    Async.waitFor(() -> notifications().getAllNotifications().size() == 1);
    Notification reminder = notifications().getAllNotifications().get(0);
    assertEquals("WordReview", reminder.getChannelId());
    assertEquals("您今天有未复习的1个单词哦，坚持记忆才能进步！", shadowOf(reminder).getContentText().toString());

    Intent review = tap(reminder);
    assertEquals(WordReviewActivity.class.getName(), review.getComponent().getClassName());
    assertEquals(1, review.getIntExtra("type", 0));
    // reviewWords is a static list filled by the tap; its only word being "apple" shows that just
    // the overdue word was handed to the review.
    assertEquals("apple", ActivityLauncher.reviewWords.get(0).getWord());
    assertEquals(1, ActivityLauncher.reviewWords.size());

    // a reminder tapped after logging out opens the calendar instead
    UserDataMan.getUserDataMan().unLogin();
    // The same reminder object is tapped again with only the login state changed, so the screen is
    // chosen when the tap arrives, not when the reminder was posted.
    assertEquals(ClockInActivity.class.getName(), tap(reminder).getComponent().getClassName());
  }
}
