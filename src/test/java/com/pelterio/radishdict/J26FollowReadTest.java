package com.pelterio.radishdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.speech.RecognitionManager;

import com.iflytek.cloud.SpeechRecognizer;
import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.base.view.SwipeRecyclerView;
import com.tormevex.comment.Comment;
import com.tormevex.comment.CommentDataMan;
import com.tormevex.user.UserRegistration;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** J26: follow-read a daily sentence (record, score, upload, results, achievement card) and a word's example. */
@RunWith(RobolectricTestRunner.class)
public class J26FollowReadTest {
  private final TimeZone zone = TimeZone.getDefault();

  @Before
  public void setUp() throws Exception {
    StubServer.ensureStarted();
    // the media framework knows every sound as two seconds long
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
  }

  @After
  public void restoreZone() {
    TimeZone.setDefault(zone);
  }

  /** What the user says: the recogniser's result (iFlytek's JSON), and a recording at the path the app gave it. */
  static void say(String... words) throws IOException {
    StringBuilder ws = new StringBuilder();
    for (String w : words) ws.append(ws.length() == 0 ? "" : ",").append("{\"cw\":[{\"w\":\"").append(w).append(" \"}]}");
    SpeechRecognizer.setResult("{\"ws\":[" + ws + "]}");
    Files.write(Paths.get(RecognitionManager.getInstance().getAudioPath()), new byte[] {'R', 'I', 'F', 'F'});
  }

  static void idle(long seconds) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
  }

  static String text(View v, int id) {
    return ((TextView) v.findViewById(id)).getText().toString();
  }

  @Test
  public void followReadingASentenceScoresUploadsListsAndSharesItAndAWordExampleIsScoredToo() throws Exception {
    Tabhome home = J25DailySentenceTest.home();
    // follow-read asks for a logged-in user first
    View follow = home.findViewById(R.id.tv_follow_up);
    follow.performClick();
    assertTrue(ShadowToast.showedToast("请先登录"));
    assertEquals("com.tormevex.user.LoginActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    UserRegistration.register("13610100001", "跟读者", "secret1");
    follow.performClick();
    Intent intent = shadowOf(home).getNextStartedActivity();
    assertEquals(DailySentenceActivity.MODE_SECONDARY, intent.getIntExtra("mode", -1));

    // the sentence plays, then recording starts by itself
    DailySentenceActivity daily = Robolectric.buildActivity(DailySentenceActivity.class, intent).setup().get();
    RecyclerView pager = daily.findViewById(R.id.recycler_view);
    Async.waitFor(() -> pager.getAdapter().getItemCount() == 7);
    View today = pager.findViewHolderForAdapterPosition(0).itemView;
    Async.waitFor(() -> {
      idle(1);
      return today.findViewById(R.id.item2).getVisibility() == View.VISIBLE;
    });
    // stopping at once is refused
    today.findViewById(R.id.end_read).performClick();
    assertTrue(ShadowToast.showedToast("你点太快啦~"));
    say("every", "day", "is", "a", "new", "beginning");
    Thread.sleep(1100);
    today.findViewById(R.id.end_read).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.VISIBLE, today.findViewById(R.id.item3).getVisibility());

    // the recording is uploaded and posted as a comment with its score
    Comment[] posted = new Comment[1];
    Async.waitFor(() -> {
      List<Comment> list = (List<Comment>) Reply.await(l ->
          CommentDataMan.getCommentDataMan().listComment(7001L, "baike", 0, 20, l)).result;
      posted[0] = list.isEmpty() ? null : list.get(0);
      return posted[0] != null;
    });
    assertEquals(100, posted[0].getScores());
    assertTrue(posted[0].getSpeakUrl().startsWith("https://upload.example/filesystem/file.s?id="));
    assertEquals("every day is a new beginning", posted[0].getTranslateText().trim());

    // the results: the user's own score on top, then the readers' list; the reading time is a length,
    // the same in a time zone half an hour off UTC
    TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    Thread.sleep(1100);
    today.findViewById(R.id.chakanpingfen).performClick();
    FollowReadResultActivity results = Robolectric.buildActivity(FollowReadResultActivity.class,
        shadowOf(daily).getNextStartedActivity()).setup().get();
    RecyclerView rows = ((SwipeRecyclerView) results.findViewById(R.id.rv_result)).getRecyclerView();
    Async.waitFor(() -> rows.getAdapter().getItemCount() == 2);
    shadowOf(Looper.getMainLooper()).idle();
    View mine = rows.findViewHolderForAdapterPosition(0).itemView;
    assertEquals("跟读者", text(mine, R.id.tv_user_name));
    assertEquals("100分", text(mine, R.id.tv_read_mark));
    assertEquals("00:01", text(mine, R.id.tv_read_time));
    assertEquals("every day is a new beginning", text(rows.findViewHolderForAdapterPosition(1).itemView, R.id.tv_comment).trim());

    // the achievement card, and its share sheet
    mine.findViewById(R.id.tv_share_achivement).performClick();
    ShareAchievementActivity card = Robolectric.buildActivity(ShareAchievementActivity.class,
        shadowOf(results).getNextStartedActivity()).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("获得分数 100 分，朗读时长 0 分 1 秒", text(card.findViewById(android.R.id.content), R.id.tv_score));
    assertEquals("Every day is a new beginning.", text(card.findViewById(android.R.id.content), R.id.tv_sentence_eng));
    card.findViewById(R.id.tv_share_achivement).performClick();
    assertTrue(ShadowDialog.getLatestDialog().isShowing());

    // a word's example sentence, read as the offline dictionary page's follow-read button opens it
    String example = "Where there is a will, there is a way.";
    ActivityLauncher.openFollowRead(home, example);
    FollowReadActivity word = Robolectric.buildActivity(FollowReadActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    idle(3);
    // the example played, so the microphone is asked for; the user allows it and recording starts
    assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(word).getLastRequestedPermission().requestedPermissions[0]);
    word.onRequestPermissionsResult(100, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
    assertEquals("点击停止跟读", text(word.findViewById(android.R.id.content), R.id.tv_hint));
    say("where", "there", "is", "a", "will");
    word.findViewById(R.id.bt_follow_read).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("56分", text(word.findViewById(android.R.id.content), R.id.tv_score));
    word.findViewById(R.id.ll_play_my_read_content).performClick();
    assertEquals(RecognitionManager.getInstance().getAudioPath(),
        AudioPlayerUtil.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());

    // nothing said: the recogniser says so and no score is shown
    SpeechRecognizer.setResult(null);
    word.findViewById(R.id.bt_follow_read).performClick();
    word.onRequestPermissionsResult(100, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
    word.findViewById(R.id.bt_follow_read).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您好像没有说话哦"));
    assertEquals(View.GONE, word.findViewById(R.id.tv_score).getVisibility());
  }
}
