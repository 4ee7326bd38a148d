/*
 * Drives the comment screens under Robolectric against the stub server. An article opened by id
 * leads, through its comment button, to CommentActivity, where text, voice and picture comments
 * are posted, liked, replied to and opened in CommentDetailActivity. A second test taps the row
 * above the comments, and a third reports and deletes follow-reads on FollowReadResultActivity.
 * Shared helpers send text, pick and crop a photo, read list rows past the header row, and wait
 * for a toast, then clear the toast record so that a later wait cannot match an earlier toast.
 */
package com.tormevex.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.Manifest;
import android.app.ProgressDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.pelterio.radishdict.FollowReadResultActivity;
import com.pelterio.radishdict.report.ReportActivity;
import com.pelterio.radishdict.report.ReportOtherActivity;
import com.tormevex.base.view.SwipeRecyclerView;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;
import org.robolectric.shadows.ShadowDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.speech.RecognitionManager;

import com.iflytek.cloud.SpeechRecognizer;

import com.pelterio.radishdict.Async;
import com.pelterio.radishdict.Reply;
import com.pelterio.radishdict.J25DailySentenceTest;
import com.pelterio.radishdict.Screens;
import com.pelterio.radishdict.Tabhome;
import com.pelterio.radishdict.read.ReadBrowserActivity;
import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.etool.cropper.TTCropperActivity;
import com.tormevex.user.UserRegistration;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** J28: comments on an article: list, post text, voice and a picture, reply, like, the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class J28CommentsTest {

  @Before
  public void setUp() throws Exception {
    StubServer.ensureStarted();
    // the media framework knows every sound as two seconds long
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
  }

  /**
   * Fills the reply box and taps send, then drains the main looper so that work the click posted
   * to the main thread has run before the caller asserts on it.
   */
  static void send(Activity screen, String text) {
    ((EditText) screen.findViewById(R.id.home_publish_reply_comment_edit)).setText(text);
    screen.findViewById(R.id.home_publish_reply_button).performClick();
    idleMainLooper();
  }

  /** The comment screen of an article, opened from the article's comment button. */
  static CommentActivity comments(Tabhome home, long articleId) {
    ReadBrowserActivity.open(articleId, home);
    // The article screen's start is waited for, then its intent is taken and built into a live
    // activity, because Robolectric only records started activities and does not create them.
    Async.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
    ReadBrowserActivity read = Robolectric.buildActivity(ReadBrowserActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    read.findViewById(com.pelterio.radishdict.R.id.commentBtn).performClick();
    // The comment button's intent is built into CommentActivity in the same way, so the returned
    // screen is already set up.
    CommentActivity screen = Robolectric.buildActivity(CommentActivity.class, shadowOf(read).getNextStartedActivity()).setup().get();
    return screen;
  }

  /** The comment at index i of the list (its rows start below the pull-to-refresh row). */
  static Comment row(ListView list, int i) {
    // With i = 0 this reads adapter position 1, and with i = 2 it reads position 3.
    return (Comment) list.getItemAtPosition(i + 1);
  }

  static View rowView(ListView list, int i) {
    // populateItems makes the shadow ListView create its child views. Child indexes count from the
    // first visible position, so when position 0 is first, comment 2 is child 3 and i = -1 gives
    // child 0, the row above the comments.
    shadowOf(list).populateItems();
    return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
  }

  /** Answers the gallery pick the screen started with a photo, and confirms the crop it asks for next. */
  static void pickPhoto(Activity screen) throws Exception {
    // The screen's photo button must already have started a gallery pick, which the test answers
    // itself with a 40 by 30 PNG written to the cache directory.
    Intent pick = shadowOf(screen).getNextStartedActivity();
    assertEquals(Intent.ACTION_PICK, pick.getAction());
    File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
    try (FileOutputStream out = new FileOutputStream(photo)) {
      Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // Delivering the pick result makes the screen start the crop activity. That activity is built
    // and confirmed with its 确定 button, and it must report RESULT_OK before its result, which
    // carries no data, is handed back to the screen.
    shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    Intent crop = shadowOf(screen).getNextStartedActivity();
    TTCropperActivity cropper = Robolectric.buildActivity(TTCropperActivity.class, crop).setup().get();
    Screens.click(cropper.getWindow().getDecorView(), "确定");
    assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
    shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
  }

  static void waitForToast(String text) {
    // The call polls until the toast text has been shown, then resets the record so that the next
    // wait for the same text cannot pass on this toast.
    Async.waitFor(() -> ShadowToast.showedToast(text));
    ShadowToast.reset();
  }

  @Test
  public void commentsArePostedAsTextVoiceAndPictureRepliedToLikedAndOpenInDetail() throws Exception {
    Tabhome home = J25DailySentenceTest.home();
    CommentActivity screen = comments(home, 8002L);
    ListView list = screen.findViewById(R.id.commentList);
    // The first list load ends in this toast, and waiting for it keeps it from being mistaken for
    // a later one.
    waitForToast("没有更多评论");
    assertEquals("A Book for Everyone", ((TextView) screen.findViewById(R.id.titleText)).getText().toString());

    // posting needs a user, and something to say
    send(screen, "I like this book.");
    // No user is logged in yet, so the first send is refused with a login prompt. After
    // registering, a text of only spaces is refused as empty.
    assertTrue(ShadowToast.showedToast("请先登录，再发表评论，谢谢！"));
    UserRegistration.register("13610100002", "评论者", "secret1");
    send(screen, "  ");
    assertTrue(ShadowToast.showedToast("评论为空"));

    // text
    send(screen, "I like this book.");
    waitForToast("发布成功");
    assertEquals("I like this book.", row(list, 0).getContent());

    // voice: hold to speak, let go, send
    screen.findViewById(R.id.home_publish_post_audio_btn).performClick();
    View hold = Screens.withText(screen.findViewById(R.id.home_publish_audio_recorder), "按住说话");
    // ACTION_DOWN on the hold button starts recording. Before ACTION_UP, the test writes a few
    // bytes to the recogniser's audio path and sets the recogniser's result, so releasing the
    // button finds both an audio file and recognised words.
    hold.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
    // what the microphone recorded and what the recogniser heard
    Files.write(new File(RecognitionManager.getInstance().getAudioPath()).toPath(), new byte[] {'R', 'I', 'F', 'F'});
    // The result holds the two pieces "great " and "book", which are joined into the comment's
    // translate text, checked below as "great book".
    SpeechRecognizer.setResult("{\"ws\":[{\"cw\":[{\"w\":\"great \"}]},{\"cw\":[{\"w\":\"book\"}]}]}");
    hold.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
    idleMainLooper();
    // Sent with an empty text, the post still succeeds because it carries the recorded clip.
    send(screen, "");
    waitForToast("发布成功");
    // Rows keep the posting order on this screen: 0 is the text comment, 1 the voice comment and 2
    // the picture comment. The clip was uploaded, so the speak URL points at the file server.
    assertTrue(row(list, 1).getSpeakUrl().startsWith("https://filesystem.example/filesystem/file.s?id="));
    assertEquals("great book", row(list, 1).getTranslateText());

    // a picture from the gallery, cropped
    screen.findViewById(R.id.home_publish_post_image_btn).performClick();
    screen.findViewById(R.id.home_publish_pop_photo_select).performClick();
    pickPhoto(screen);
    send(screen, "My copy of it.");
    waitForToast("发布成功");
    assertTrue(row(list, 2).getImgUrl().startsWith("https://filesystem.example/filesystem/file.s?id="));

    // coming back, the list comes from the server, newest first, each row as posted
    CommentActivity again = comments(home, 8002L);
    ListView listed = again.findViewById(R.id.commentList);
    // The adapter count includes the header row that row skips, so it is larger than the three
    // comments posted.
    Async.waitFor(() -> listed.getAdapter().getCount() == 5);
    // Loaded from the server, the order is reversed: 0 is the picture comment, 1 the voice comment
    // and 2 the text comment.
    assertEquals("My copy of it.", row(listed, 0).getContent());
    assertEquals(View.VISIBLE, rowView(listed, 0).findViewById(R.id.mainimage).getVisibility());
    assertEquals(View.VISIBLE, rowView(listed, 1).findViewById(R.id.playContainer).getVisibility());
    assertEquals("I like this book.", ((TextView) rowView(listed, 2).findViewById(R.id.commentItemContent)).getText().toString());

    // like the text comment, then take it back
    Comment liked = row(listed, 2);
    View zan = rowView(listed, 2).findViewById(R.id.zanimage);
    zan.performClick();
    // The like is confirmed through CommentDataMan's record for the comment id. rowView is called
    // again after each wait so that the count is read from the list's current child views, going
    // from 1 back to 0 after the second tap.
    Async.waitFor(() -> CommentDataMan.getCommentDataMan().isUps(String.valueOf(liked.getId())));
    assertEquals("1", ((TextView) rowView(listed, 2).findViewById(R.id.zanText)).getText().toString());
    Thread.sleep(900);
    rowView(listed, 2).findViewById(R.id.zanimage).performClick();
    Async.waitFor(() -> !CommentDataMan.getCommentDataMan().isUps(String.valueOf(liked.getId())));
    assertEquals("0", ((TextView) rowView(listed, 2).findViewById(R.id.zanText)).getText().toString());

    // reply to it: tapping its row starts the reply
    listed.performItemClick(rowView(listed, 2), 3, 3);
    idleMainLooper();
    EditText edit = again.findViewById(R.id.home_publish_reply_comment_edit);
    assertEquals("回复评论者 : ", edit.getText().toString());
    send(again, edit.getText() + "Thanks!");
    waitForToast("回复成功");

    // its detail screen: the comment, its reply, and a new answer to it
    CommentDetailActivity.open(liked.getId(), again);
    Async.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
    // The detail screen is started for the liked comment's id, and its intent is built the same
    // way as the other screens.
    CommentDetailActivity detail = Robolectric.buildActivity(CommentDetailActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
    ListView replies = detail.findViewById(R.id.commentList);
    assertEquals("I like this book.", ((TextView) detail.findViewById(R.id.content)).getText().toString());
    // Row 0 of the detail list is the reply just sent, with the prefix kept in its content.
    assertEquals("回复评论者 : Thanks!", row(replies, 0).getContent());
    send(detail, "Me too.");
    waitForToast("发布成功");
    // The comment is read straight from CommentDataMan. The new answer comes second among its
    // returned comments, after the earlier reply.
    Comment answered = (Comment) Reply.await(l -> CommentDataMan.getCommentDataMan().listDetailComment(liked.getId(), l)).result;
    assertEquals("Me too.", answered.getReturnComments().get(1).getContent());
  }

  @Test
  public void aTapOnTheRowAboveTheCommentsStartsNoReplyAndTheTextIsPostedAsAComment() {
    Tabhome home = J25DailySentenceTest.home();
    CommentActivity screen = comments(home, 8003L);
    ListView list = screen.findViewById(R.id.commentList);
    waitForToast("没有更多评论");
    UserRegistration.register("13610100005", "读者丙", "secret1");
    send(screen, "A good read.");
    waitForToast("发布成功");

    // rowView(list, -1) is child 0, the row at adapter position 0. Tapping it leaves no reply
    // prefix, so the next send is posted as a new comment, which the 发布成功 toast shows rather than
    // 回复成功.
    list.performItemClick(rowView(list, -1), 0, 0);
    idleMainLooper();
    send(screen, "Worth it.");
    waitForToast("发布成功");
  }

  /** A follow-read of a daily sentence as DailySentenceAdapter2 builds it for the logged-in user, posted. */
  static Comment followRead(String sentence, String read, int score) {
    // A user must be logged in, because the author id and nickname are read from getUser. The
    // comment targets source baike and target 7002, with content type 1, the sentence as both
    // content and title, the read text as translate text, and the score. The add is awaited, but
    // its outcome is not checked.
    User user = UserDataMan.getUserDataMan().getUser();
    Comment c = new Comment();
    c.setSource("baike");
    c.setTargetId("7002");
    c.setToTargetId("0");
    c.setContentType(1);
    c.setContent(sentence);
    c.setTargetTitle(sentence);
    c.setTranslateText(read);
    c.setScores(score);
    c.setFromId(String.valueOf(user.getUserId()));
    c.setFromLabel(user.getNickname());
    c.setCreateTime(System.currentTimeMillis());
    Reply.await(l -> CommentDataMan.getCommentDataMan().addComment(c, l));
    return c;
  }

  @Test
  public void followReadsAreReportedWithAReasonOrWithTextAndAPhotoAndTheirOwnerDeletesOne() throws Exception {
    Tabhome home = J25DailySentenceTest.home();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    UserRegistration.register("13610100003", "读者乙", "secret1");
    // Two users each post a follow-read of the same sentence. The first is logged out before the
    // second registers, so mine belongs to the user who stays logged in.
    followRead("Knowledge is power.", "knowledge is power", 100);
    UserDataMan.getUserDataMan().unLogin();
    UserRegistration.register("13610100004", "读者甲", "secret1");
    Comment mine = followRead("Knowledge is power.", "knowledge is", 67);

    com.pelterio.radishdict.ActivityLauncher.openFollowReadResult(home, mine.getContent(), mine);
    FollowReadResultActivity results = Robolectric.buildActivity(FollowReadResultActivity.class,
        shadowOf(home).getNextStartedActivity()).setup().get();
    RecyclerView rows = ((SwipeRecyclerView) results.findViewById(com.pelterio.radishdict.R.id.rv_result)).getRecyclerView();
    // Three rows are expected. Position 1 holds the current user's follow-read and position 2 the
    // other user's, and only those two are used below.
    Async.waitFor(() -> rows.getAdapter().getItemCount() == 3);
    // all three rows laid out, as on a taller screen
    rows.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
    rows.layout(0, 0, 320, 2000);
    View other = rows.findViewHolderForAdapterPosition(2).itemView;
    assertEquals("读者乙", ((TextView) other.findViewById(com.pelterio.radishdict.R.id.tv_name)).getText().toString());

    // with a reason: none picked is refused; a picked one is sent and remembered
    other.findViewById(com.pelterio.radishdict.R.id.report).performClick();
    Intent toReport = shadowOf(results).getNextStartedActivity();
    ReportActivity report = Robolectric.buildActivity(ReportActivity.class, toReport).setup().get();
    // Submitting with no reason picked is refused. Picking reason 0 and submitting succeeds and
    // finishes the screen.
    report.findViewById(com.pelterio.radishdict.R.id.submit).performClick();
    assertTrue(ShadowToast.showedToast("请选择举报原因"));
    RecyclerView reasons = report.findViewById(com.pelterio.radishdict.R.id.mListView);
    assertEquals(6, reasons.getAdapter().getItemCount());
    reasons.findViewHolderForAdapterPosition(0).itemView.performClick();
    report.findViewById(com.pelterio.radishdict.R.id.submit).performClick();
    waitForToast("举报成功");
    assertTrue(report.isFinishing());
    // A new ReportActivity built from the same intent shows its submit button as 已提交, so the
    // report is remembered for that comment.
    ReportActivity again = Robolectric.buildActivity(ReportActivity.class, toReport).setup().get();
    assertEquals("已提交", ((TextView) again.findViewById(com.pelterio.radishdict.R.id.submit)).getText().toString());

    // other reason: a text is needed; with a photo it is uploaded first
    View own = rows.findViewHolderForAdapterPosition(1).itemView;
    own.findViewById(com.pelterio.radishdict.R.id.report).performClick();
    report = Robolectric.buildActivity(ReportActivity.class, shadowOf(results).getNextStartedActivity()).setup().get();
    reasons = report.findViewById(com.pelterio.radishdict.R.id.mListView);
    // Reason 5, the last of the six, opens ReportOtherActivity instead of submitting, and that
    // screen refuses a submit without text.
    reasons.findViewHolderForAdapterPosition(5).itemView.performClick();
    ReportOtherActivity other2 = Robolectric.buildActivity(ReportOtherActivity.class, shadowOf(report).getNextStartedActivity()).setup().get();
    other2.findViewById(com.pelterio.radishdict.R.id.submit).performClick();
    assertTrue(ShadowToast.showedToast("请填写举报内容"));
    other2.findViewById(com.pelterio.radishdict.R.id.addBookImage).performClick();
    other2.findViewById(R.id.home_publish_pop_photo_select).performClick();
    pickPhoto(other2);
    assertEquals(View.VISIBLE, other2.findViewById(com.pelterio.radishdict.R.id.bookImage).getVisibility());
    // Picking a photo shows it and uploads it behind a ProgressDialog. Waiting for that dialog to
    // close makes sure the upload has finished before the text is set and the report is submitted.
    Async.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
    ((TextView) other2.findViewById(com.pelterio.radishdict.R.id.content)).setText("The score is not mine.");
    other2.findViewById(com.pelterio.radishdict.R.id.submit).performClick();
    waitForToast("举报成功");
    assertTrue(other2.isFinishing());

    // the owner deletes their own follow-read after confirming
    own.findViewById(com.pelterio.radishdict.R.id.delete).performClick();
    idleMainLooper();
    // The delete button on the user's own row opens a confirmation dialog fragment. Confirming
    // removes the row and leaves 2 in the adapter.
    View confirm = ((DialogFragment) results.getSupportFragmentManager().findFragmentByTag("showDeleteCommentDialog")).getView();
    assertTrue(Screens.texts(confirm).contains("确定要删除该阅读吗？"));
    Screens.click(confirm, "确定");
    waitForToast("删除成功");
    assertEquals(2, rows.getAdapter().getItemCount());
    List<Comment> left = (List<Comment>) Reply.await(l -> CommentDataMan.getCommentDataMan().listComment(7002L, "baike", 0, 20, l)).result;
    // On the server, target 7002 now holds only the other user's follow-read.
    assertEquals(1, left.size());
    assertEquals("读者乙", left.get(0).getFromLabel());
  }
}
