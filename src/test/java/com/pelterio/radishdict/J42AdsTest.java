package com.pelterio.radishdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelterio.radishdict.stub.StubServer;
import com.pelterio.radishdict.stub.UpdateApi;
import com.tormevex.base.SlotConfig;
import com.tormevex.base.WebActivity;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataNative;
import com.tormevex.user.LoginActivity;
import com.youdao.sdk.splash.YoudaoSplashAdV2;
import com.youdao.sdk.splash.YoudaoSplashMediaViewV2;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J42: the promotion boxes the server lists, the corner badge to FuliActivity, and the ads that fill nothing. */
@RunWith(RobolectricTestRunner.class)
public class J42AdsTest {
  private static final String AD_FAILED = "radishdict-ad-interstitial-error";

  @Before
  public void server() throws Exception {
    StubServer.ensureStarted();
  }

  private static Tabhome start() {
    Tabhome home = Robolectric.buildActivity(Tabhome.class).setup().get();
    idleMainLooper();
    return home;
  }

  private static InterstitialDialogFragment promo(Tabhome home, int index) {
    Async.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("customInterstitialFragment" + index) != null);
    InterstitialDialogFragment f = (InterstitialDialogFragment) home.getSupportFragmentManager()
        .findFragmentByTag("customInterstitialFragment" + index);
    assertTrue(f.getDialog().isShowing());
    return f;
  }

  private static void clickPromo(Tabhome home, int index, String title) {
    InterstitialDialogFragment f = promo(home, index);
    assertEquals(title, ((TextView) f.getView().findViewById(R.id.tv_title)).getText().toString());
    f.getView().findViewById(R.id.mainimage).performClick();
    idleMainLooper();
  }

  /** Taps the button of the window showing that text. */
  private static void tap(String window, String text) {
    Screens.click(Screens.window(window), text);
  }

  private static Intent next(Tabhome home) {
    return shadowOf(home).getNextStartedActivity();
  }

  @Test
  public void promosGoWhereTheirTypeSendsAndTheBadgeOpensFuli() {
    SuperDataMan.savePref("isShowAgreement", false);
    int adFailures = UpdateApi.logs(AD_FAILED).size();
    Tabhome home = start();

    // the promo's picture comes from the server
    ImageView picture = promo(home, 0).getView().findViewById(R.id.mainimage);
    Async.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
    clickPromo(home, 0, "每日词汇挑战赛");
    Intent web = next(home);
    assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
    assertEquals("https://www.app.example/promo/challenge.html", web.getStringExtra("url"));
    // the badge entry only shows the corner badge
    assertEquals(View.VISIBLE, home.findViewById(R.id.rl_fuli).getVisibility());

    assertEquals(0, home.viewPager.getCurrentItem());
    clickPromo(home, 2, "新书上架");
    assertEquals(1, home.viewPager.getCurrentItem());

    clickPromo(home, 3, "开通会员");
    assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());

    clickPromo(home, 4, "加入学习群");
    assertTrue(next(home).getData().toString().endsWith("%26k%3Dradishdictgroup01"));

    clickPromo(home, 5, "添加学习助手");
    tap("萝卜词典福利群", "取消");

    // no storage permission yet: the app asks for it first
    clickPromo(home, 6, "扫码进群");
    assertTrue(Screens.window("存储权限不可用") != null);

    clickPromo(home, 7, "QQ 福利群");
    tap("萝卜词典福利群", "一键加入");
    assertTrue(next(home).getData().toString().endsWith("%26k%3Dradishdictgroup02"));

    // the members' promo is not for this user, the other channel's is not served: the house ad is asked for and fills nothing
    Async.waitFor(() -> UpdateApi.logs(AD_FAILED).size() > adFailures);
    for (int i = 8; i < 10; i++) assertNull(home.getSupportFragmentManager().findFragmentByTag("customInterstitialFragment" + i));
    assertFalse(home.isFinishing());

    // the corner badge opens the welfare page; a logged-out user is sent to log in, and the page closes once that is done
    home.findViewById(R.id.ig_fuli).performClick();
    Intent fuliIntent = next(home);
    assertEquals(FuliActivity.class.getName(), fuliIntent.getComponent().getClassName());
    assertEquals("https://assets.example/promo/fuli-vip.png", fuliIntent.getStringExtra("imgUrl"));
    ActivityController<FuliActivity> fuliPage = Robolectric.buildActivity(FuliActivity.class, fuliIntent).setup();
    fuliPage.get().findViewById(R.id.tv_join).performClick();
    assertEquals(LoginActivity.class.getName(), shadowOf(fuliPage.get()).getNextStartedActivity().getComponent().getClassName());
    EventBus.getDefault().post("bottom_right_fuli_vip");
    idleMainLooper();
    assertTrue(fuliPage.get().isFinishing());

    // the same day again: the promos were shown (once a day, once ever), the badge stays; the rating offer comes instead of the update
    Tabhome again = start();
    Async.waitFor(() -> again.findViewById(R.id.rl_fuli).getVisibility() == View.VISIBLE);
    assertNull(again.getSupportFragmentManager().findFragmentByTag("customInterstitialFragment0"));
    Async.waitFor(() -> Screens.window("给萝卜词典评个分吧") != null);
    tap("给萝卜词典评个分吧", "去评分");
    assertEquals("market://details?id=com.pelterio.radishdict", next(again).getData().toString());
  }

  /** A house-ad answer handed to the listener the app gave the ad SDK (the stand-in never fills). */
  private static void fill(InterstitialAdManager ads, String redirect, String depth) throws Exception {
    Object tataNative = field(ads, "tataNative");
    NativeResponse response = new NativeResponse();
    Map<String, Object> extras = (Map<String, Object>) field(response, "extras");
    extras.put("redirect", redirect);
    extras.put("depth", depth);
    extras.put("appId", "1101");
    extras.put("posId", "2202");
    extras.put("backAdUnitId", "radishdict-interstitial-backup");
    ((TataNative.TataNativeNetworkListener) field(tataNative, "listener")).onNativeLoad(response);
    idleMainLooper();
  }

  private static Object field(Object o, String name) throws Exception {
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  @Test
  public void qqAndTtInterstitialsFailIntoTheBackupAndTheDailyCapStopsThem() throws Exception {
    Tabhome home = start();
    SuperDataMan.savePref("isShowAgreement", false);
    int adFailures = UpdateApi.logs(AD_FAILED).size();
    InterstitialAdManager ads = new InterstitialAdManager();
    String counted = "interstital_" + TimeUtil.getToday() + "_" + SlotConfig.INTERSTITIAL_SLOT_KEY3;

    ads.loadNative(home.findViewById(R.id.rl_tab_dict), home, SlotConfig.INTERSTITIAL_SLOT_KEY3);
    fill(ads, "qq", "2");
    Async.waitFor(() -> SuperDataMan.getPref(counted, 0) == 1);
    // GDT fills nothing: the backup unit is asked for, and fills nothing either
    Async.waitFor(() -> UpdateApi.logs(AD_FAILED).size() == adFailures + 1);
    fill(ads, "tt", "2");
    Async.waitFor(() -> SuperDataMan.getPref(counted, 0) == 2);
    Async.waitFor(() -> UpdateApi.logs(AD_FAILED).size() == adFailures + 2);
    // two a day: the third is not loaded, nor counted
    fill(ads, "qq", "2");
    idleMainLooper();
    assertEquals(2, SuperDataMan.getPref(counted, 0));
    assertFalse(home.isFinishing());
  }

  @Test
  public void adRequestsWaitForTheAgreementAndNativeAndSplashAdsFillNothing() {
    int adFailures = UpdateApi.logs(AD_FAILED).size();
    Tabhome home = start();
    InterstitialAdManager ads = new InterstitialAdManager();
    ads.loadNative(home.findViewById(R.id.rl_tab_dict), home, SlotConfig.INTERSTITIAL_SLOT_KEY3);
    ads.requestAd(home);
    idleMainLooper();
    SuperDataMan.savePref("isShowAgreement", false);
    ads.requestAd(home);
    Async.waitFor(() -> UpdateApi.logs(AD_FAILED).size() == adFailures + 1);

    // express ads: the containers are hidden when none comes
    FrameLayout first = new FrameLayout(home), second = new FrameLayout(home);
    NativeAdPool.showAd(home, first, "dict", "3303", 300, 200);
    NativeExpressAdHelper.load(home, new FrameLayout[] {second}, "dict", "3304", 300, 120);
    idleMainLooper();
    assertEquals(View.GONE, first.getVisibility());
    assertEquals(View.GONE, second.getVisibility());

    // splash: with no ad the media view shows nothing
    YoudaoSplashMediaViewV2 media = new YoudaoSplashMediaViewV2(home);
    media.show((YoudaoSplashAdV2) null, 0);
    media.release();
    assertNull(media.splashAd);
    assertEquals(adFailures + 1, UpdateApi.logs(AD_FAILED).size());
  }
}
