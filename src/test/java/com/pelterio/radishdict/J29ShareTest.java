/*
 * Shares a daily sentence, an article page, the achievement card picture and the app itself with
 * each share target. Each assertion checks the newest message logged under "WXAPI" or "Tencent",
 * or the toast shown. Because shared reads only the last log entry, every assertion checks the tap
 * just before it. The sentence is first shared logged out and then again after registering a user,
 * when the link gains user fields. A second test checks the thumbnail scaling in BitmapUtils.
 */
package com.pelterio.radishdict;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.read.ReadBrowserActivity;
import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.base.util.Md5Util;
import com.tormevex.comment.Comment;
import com.tormevex.user.User;
import com.tormevex.user.UserRegistration;

import java.util.List;

import app.share.BitmapUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * J29: a page, a picture and the app go through each share dialog to WeChat, QQ, Qzone and Weibo. None of them is
 * installed: the stand-ins log what the app handed them and say they could not share.
 */
@RunWith(RobolectricTestRunner.class)
public class J29ShareTest {

  @Before
  public void server() throws Exception {
    StubServer.ensureStarted();
  }

  /** What the stand-in of the tag (WXAPI, Tencent) was last handed. */
  public static String shared(String tag) {
    List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
    // Returns "" when nothing was logged under the tag, so the callers' contains and startsWith
    // checks fail as assertions. The last entry is the newest.
    return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
  }

  /** Taps a target of a share sheet or pop-up. */
  static void tap(View sheet, int target) {
    sheet.findViewById(target).performClick();
    // Idles so the click handler's posted work, and the logging it does, have run before the log
    // is read.
    idleMainLooper();
  }

  static View sentenceSheet(RecyclerView pager) {
    // A new sheet is opened for each target, so every tap works on the dialog that was just shown.
    J25DailySentenceTest.page(pager, 5).findViewById(R.id.share_it).performClick();
    idleMainLooper();
    return ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
  }

  @Test
  public void sentencesArticlesTheAchievementCardAndTheAppAreHandedToEachTargetWhichCannotShare() {
    Tabhome home = J25DailySentenceTest.home();
    Application app = RuntimeEnvironment.getApplication();

    // a daily sentence's page, before logging in: the link names the sentence and the device
    DailySentenceActivity daily = J25DailySentenceTest.openDaily(home);
    RecyclerView pager = daily.findViewById(R.id.recycler_view);
    tap(sentenceSheet(pager), R.id.weixin);
    String wx = shared("WXAPI");
    // Logged out, the link names sentence id 7006 and the product.
    assertTrue(wx, wx.startsWith("WeChat is not installed, not shared: session title=A good book is a good friend. "
        + "url=https://share.example/listenshare.html?id=7006&type=listen&product=radishdict"));
    // Logged out, the link carries no digest, and the thumbnail handed over is not empty.
    assertTrue(wx, !wx.contains("digest=") && !wx.endsWith(" thumb=0 bytes"));
    tap(sentenceSheet(pager), R.id.circle_of_friends);
    // The friends-circle target is logged as " timeline " instead of " session ".
    assertTrue(shared("WXAPI").contains(" timeline title=A good book is a good friend. "));
    tap(sentenceSheet(pager), R.id.qq_friend);
    assertTrue(shared("Tencent").contains(" req_type=1 targetUrl=https://share.example/listenshare.html?id=7006&"));
    // The failure toast comes from the QQ tap just before it.
    assertTrue(ShadowToast.showedToast("分享失败"));
    tap(sentenceSheet(pager), R.id.qq_zone);
    // The Qzone share carries cflag=1 and the sentence's picture URL.
    assertTrue(shared("Tencent").contains(" cflag=1 imageUrl=https://assets.example/pic/daily-7006.png "));
    tap(sentenceSheet(pager), R.id.weibo);
    assertTrue(ShadowToast.showedToast("需要客户端的支持，请确保已安装微博客户端"));
    // logged in, the link also names the user, with its digest
    User user = UserRegistration.register("13610100005", "分享者", "secret1");
    tap(sentenceSheet(pager), R.id.weixin);
    // After registration the link adds the user's open id and login type. The digest is the MD5 of
    // "7006-audio-" followed by the open id.
    assertTrue(shared("WXAPI").contains("&uId=" + user.getOpenId() + "&lType=" + user.getLoginType()
        + "&digest=" + Md5Util.MD5("7006-audio-" + user.getOpenId()) + "&title=A good book is a good friend."));

    // an article's page from its menu
    ReadBrowserActivity.open(8003L, home);
    // open starts the screen asynchronously; peek leaves the Intent in the queue for the next
    // line.
    Async.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
    ReadBrowserActivity read = Robolectric.buildActivity(ReadBrowserActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    read.findViewById(R.id.more_btn).performClick();
    idleMainLooper();
    // The menu is a pop-up, and its share item opens a second pop-up, read as the latest one.
    tap(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.share_article);
    View popup = shadowOf(app).getLatestPopupWindow().getContentView();
    tap(popup, R.id.weixin);
    assertTrue(shared("WXAPI").contains(" session title=Say Hello url=https://www.app.example/dict/dic.html "));
    tap(popup, R.id.qqkongjian);
    assertTrue(shared("Tencent").contains(" imageUrl=https://assets.example/pic/hello.png targetUrl=https://www.app.example/dict/dic.html title=Say Hello"));
    // The same Weibo toast was shown for the sentence earlier, so toasts are reset to make the
    // check below match only the article's tap.
    ShadowToast.reset();
    tap(popup, R.id.sina);
    assertTrue(ShadowToast.showedToast("需要客户端的支持，请确保已安装微博客户端"));

    // the follow-read achievement card: a picture
    Comment score = new Comment();
    score.setFromLabel("分享者");
    score.setScores(88);
    score.setSpeakTime(3000);
    score.setTargetTitle("Knowledge is power.");
    score.setTargetSubtitle("知识就是力量。");
    // The comment is built here and passed directly, so the card's data does not depend on any
    // server.
    ActivityLauncher.openShareAchievement(home, score.getTargetTitle(), score);
    ShareAchievementActivity card = Robolectric.buildActivity(ShareAchievementActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    idleMainLooper();
    card.findViewById(R.id.tv_share_achivement).performClick();
    Dialog sheet = ShadowDialog.getLatestDialog();
    View cardView = card.findViewById(R.id.cv_head);
    tap(sheet.findViewById(android.R.id.content), R.id.ll_wx_circle);
    // The picture's size is the laid-out width and height of cv_head, so the card is drawn at that
    // view's size.
    assertTrue(shared("WXAPI").contains(" timeline title=萝卜词典 image=" + cardView.getWidth() + "x" + cardView.getHeight() + " "));
    // The sheet is opened again for the second target.
    card.findViewById(R.id.tv_share_achivement).performClick();
    tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.ll_qq);
    // QQ receives a local file path for the picture, ending in radishdict_share.jpg.
    assertTrue(shared("Tencent").contains(" imageLocalUrl=") && shared("Tencent").contains("/radishdict/data/img/radishdict_share.jpg "));

    // the app, from the mine tab
    home.findViewById(R.id.rl_tab_mine).performClick();
    idleMainLooper();
    home.findViewById(R.id.shareBtn).performClick();
    idleMainLooper();
    View appPopup = shadowOf(app).getLatestPopupWindow().getContentView();
    tap(appPopup, R.id.pengyouquan);
    assertTrue(shared("WXAPI").contains(" timeline title=萝卜词典 url=https://www.app-share.example/pages/dict.html "));
    tap(appPopup, R.id.qq);
    assertTrue(shared("Tencent").contains(" imageUrl=https://img.app-share.example/img/icon.png req_type=1 "
        + "targetUrl=https://www.app-share.example/pages/dict.html title=萝卜词典"));
  }

  @Test
  public void aSquarePictureIsScaledDownForItsThumbnailToo() {
    // 1000 / 100 gives a sample size of 10, which a decoder may round down to 8
    Bitmap thumbnail = BitmapUtils.decodeScaledBitmap(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888), 100, 100);
    // 125 is 1000 / 8, so the check accepts a sample size of 8 or any larger one.
    assertTrue(thumbnail.getWidth() <= 125);
  }
}
