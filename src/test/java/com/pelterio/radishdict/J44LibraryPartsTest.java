/*
 * Calls shared library code the way its callers do, with StubServer started before every test.
 * Several checks turn on the "isShowAgreement" preference: until a test saves it as false, the
 * reward ads and redirects make no request. Server effects are read back through UpdateApi logs
 * and kept values, polled with Async.waitFor because replies arrive later. The tree test checks
 * red-black rules and in-order output after shuffled inserts and deletes. The popup, string-pool,
 * cookie and JSON tests feed fixed inputs and compare exact outputs.
 */
package com.pelterio.radishdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;

import com.pelterio.radishdict.stub.StubServer;
import com.pelterio.radishdict.stub.UpdateApi;
import com.pelterio.radishdict.tree.KeyValueTree;
import com.pelterio.radishdict.tree.RedBlackNode;
import com.pelterio.radishdict.tree.SortedTree;
import com.pelterio.radishdict.tree.WordEntry;
import com.pelterio.radishdict.tree.WordIndex;
import com.solvano.popmodule.ArrowDrawable;
import com.solvano.popmodule.ArrowPopup;
import com.ss.android.socialbase.appdownloader.binary.stringpool.ByteSource;
import com.ss.android.socialbase.appdownloader.binary.stringpool.StringPool;
import com.tormevex.base.AdMgr;
import com.tormevex.base.SlotConfig;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.MonitorDataMan;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.user.LoginDataMan;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyPath;
import org.robolectric.shadows.ShadowPath;

import app.ads.ReadingStats;
import app.ads.RewardAdController;
import app.ads.RewardVideoHelper;
import app.ads.RewardVideoLoader;
import app.hosts.DomainRedirector;

/** J44: the library parts the app offers its callers, called as those callers would. */
@RunWith(RobolectricTestRunner.class)
public class J44LibraryPartsTest {

  /**
   * ensureStarted is called before every test because any of them may send requests.
   */
  @Before
  public void server() throws Exception {
    StubServer.ensureStarted();
  }

  /**
   * setup takes Tabhome through create, start and resume; idling the main looper lets startup work
   * posted there run before the test continues.
   */
  private static Tabhome home() {
    Tabhome home = Robolectric.buildActivity(Tabhome.class).setup().get();
    idleMainLooper();
    return home;
  }

  @Test
  public void rewardVideosAreGatedByAgreementDailyCountAndReading() {
    Tabhome home = home();
    List<String> events = new ArrayList<>();
    RewardAdController ads = new RewardAdController(home, SlotConfig.REWARD_VIDEO_SLOT_KEY);
    ads.init(home);
    // Every callback but isRecordable appends its own event name, so the list shows exactly which
    // callbacks fired and in what order.
    ads.setEventListener(new RewardAdController.AdEventListener() {
      public void onShown() { events.add("shown"); }
      public void onClosed2() { events.add("closed"); }
      public void onRewardEarned() { events.add("reward"); }
      public void onFailed() { events.add("failed"); }
      public boolean isRecordable() { return true; }
      public void onOtherType() { events.add("other"); }
      public void onDirectShow() { events.add("direct"); }
    });
    // nothing is asked before the agreement is accepted
    ads.loadAd();
    idleMainLooper();
    // With the agreement flag still set, loadAd reaches no callback.
    assertEquals(List.of(), events);
    SuperDataMan.savePref("isShowAgreement", false);
    ads.loadAd();
    idleMainLooper();
    assertTrue(ads.hasLoadFailed());
    assertFalse(ads.isAdReady());
    ads.showAd(home);
    // Nothing fills, so by the time showAd returns the listener has reported failure twice.
    assertEquals(List.of("failed", "failed"), events);

    // the Youdao and Pangle videos fill nothing either
    String ttFailed = UserConfig.product + "-ttad-rewardvideo-error";
    // The current count is taken so the wait below looks for exactly one new Pangle failure log.
    int before = UpdateApi.logs(ttFailed).size();
    RewardVideoHelper.showRewardVideo(home, null, "reward-slot", null, () -> events.add("youdao failed"), null);
    RewardVideoLoader.loadRewardVideo(home, null, "5001", "945000001", null, null, null);
    idleMainLooper();
    // Index 2 because the two "failed" entries already sit at 0 and 1.
    assertEquals("youdao failed", events.get(2));
    Async.waitFor(() -> UpdateApi.logs(ttFailed).size() == before + 1);

    // a daily count per slot; an empty limit means 1000, an unreadable one 1
    String slot = SlotConfig.REWARD_VIDEO_SLOT_KEY;
    // canShowReward compares today's count for the slot with the limit: at count 0 a limit of "2"
    // allows, after one increment "1" blocks but "2" still allows, after two "2" blocks. At count
    // 2 the empty limit still allows, while "two" blocks.
    assertTrue(RewardVideoHelper.canShowReward(slot, "2"));
    RewardVideoHelper.incrementDailyCount(slot);
    // Polled rather than checked once, since the incremented count may be stored later.
    Async.waitFor(() -> !RewardVideoHelper.canShowReward(slot, "1"));
    assertTrue(RewardVideoHelper.canShowReward(slot, "2"));
    RewardVideoHelper.incrementDailyCount(slot);
    Async.waitFor(() -> !RewardVideoHelper.canShowReward(slot, "2"));
    assertTrue(RewardVideoHelper.canShowReward(slot, ""));
    assertFalse(RewardVideoHelper.canShowReward(slot, "two"));

    // reading: an ad every third chapter once a reader of more than 3 days has read 3 chapters today, at most 3 a day
    assertTrue(ReadingStats.resetIfNewDay(home));
    assertFalse(ReadingStats.resetIfNewDay(home));
    // The repeated "7_1" and the empty id are not counted, leaving three distinct chapters.
    for (String chapter : new String[] {"7_1", "7_2", "7_1", "", "7_3"}) ReadingStats.recordTodayChapter(chapter);
    assertEquals(3, ReadingStats.getTodayChapterCount());
    // With no active days recorded the reader is too new; after three incrementActiveDay calls
    // chapter 3 qualifies, while chapter 4 is not a multiple of three.
    assertFalse(ReadingStats.shouldShowAd(7L, 3));
    for (int i = 0; i < 3; i++) ReadingStats.incrementActiveDay();
    assertTrue(ReadingStats.shouldShowAd(7L, 3));
    assertFalse(ReadingStats.shouldShowAd(7L, 4));
    ReadingStats.recordChapterRead("7_3");
    // Once "7_3" is recorded as read, the same call no longer shows an ad.
    assertFalse(ReadingStats.shouldShowAd(7L, 3));
    for (int i = 0; i < 3; i++) ReadingStats.incrementRewardVideoNum();
    // Three reward videos today reach the daily cap, so even chapter 6, a multiple of three, is
    // refused.
    assertFalse(ReadingStats.shouldShowAd(7L, 6));
    assertFalse(ReadingStats.isReadLimitReached());
    // The read limit is not yet reached, and adding 11 to today's browser time reaches it.
    ReadingStats.addTodayBrowserTime(11);
    assertTrue(ReadingStats.isReadLimitReached());
  }

  @Test
  public void hostRedirectsComeFromTheConfigHostOnceAgreed() {
    // Before the agreement flag is cleared nothing is fetched: the stored list stays empty and
    // getHost2 falls back to DEFAULT_HOST.
    DomainRedirector redirector = DomainRedirector.getInstance();
    redirector.refreshRedirects();
    idleMainLooper();
    assertEquals("", SuperDataMan.getPref("domain_redirect_urls", ""));
    assertEquals(DomainRedirector.DEFAULT_HOST, redirector.getHost2());

    SuperDataMan.savePref("isShowAgreement", false);
    redirector.refreshRedirects();
    // Once a list is stored, getHost2 returns the host from the config the server serves.
    Async.waitFor(() -> !SuperDataMan.getPref("domain_redirect_urls", "").isEmpty());
    assertEquals("api.service.example", redirector.getHost2());
  }

  /** Checks the red-black rules below node and returns its black height. */
  private static <T> int blackHeight(RedBlackNode<T> node) {
    // Null children count as black leaves of height 1, so a black node with two null children
    // returns 2.
    if (node == null) return 1;
    // A red node may only have black or null children.
    if (!node.black) {
      assertTrue((node.left == null || node.left.black) && (node.right == null || node.right.black));
    }
    int left = blackHeight(node.left);
    // Both subtrees must have the same black height; the node adds one only if it is black.
    assertEquals(left, blackHeight(node.right));
    return left + (node.black ? 1 : 0);
  }

  private static <T> RedBlackNode<T> root(RedBlackNode<T> node) {
    while (node.parent != null) node = node.parent;
    assertTrue(node.black);
    blackHeight(node);
    return node;
  }

  private static <T> void inOrder(RedBlackNode<T> node, List<T> out) {
    if (node == null) return;
    // Left, node, right: values come out in ascending order.
    inOrder(node.left, out);
    out.add(node.value);
    inOrder(node.right, out);
  }

  @Test
  public void wordIndexTreesStayOrderedAndBalanced() {
    List<Integer> numbers = new ArrayList<>();
    for (int i = 0; i < 300; i++) numbers.add(i);
    // A fixed seed gives a mixed insertion order that is the same on every run.
    Collections.shuffle(numbers, new Random(42));

    // the dictionary's headword index: case and marks are ignored, a repeated headword gathers its entries
    WordIndex index = new WordIndex();
    // Padding to three digits makes string order match numeric order, such as w009 before w010.
    for (int i : numbers) index.addWord(String.format("w%03d", i), i);
    index.addWord("Rock-n-Roll", 300);
    index.addWord("rocknroll", 301);
    // Both spellings fold to one key, so a third form finds a single node whose indices hold 300
    // and 301 in insertion order.
    assertEquals(Arrays.asList(300, 301), index.lookup(new WordEntry("ROCK N ROLL", null)).value.indices);
    assertEquals("w150", index.floor(new WordEntry("w149x", null)).value.word);
    assertEquals("w299", index.floor(new WordEntry("zebra", null)).value.word);
    assertNull(index.lookup(new WordEntry("w300", null)));
    // Every third number from 0 is removed, 100 entries, leaving 200 w-words plus the rock entry:
    // 201.
    for (int i = 0; i < 300; i += 3) index.delete(new WordEntry(String.format("w%03d", i), null));
    root(index.getRoot());
    List<WordEntry> keys = index.keys();
    assertEquals(201, keys.size());
    // The rock entry sorts before all w-words and w000 was deleted, so w001 is second.
    assertEquals("w001", keys.get(1).word);
    for (int i = 1; i < keys.size(); i++) assertTrue(keys.get(i - 1).compareTo(keys.get(i)) < 0);

    SortedTree<Integer> set = new SortedTree<>();
    for (int i : numbers) set.add(i);
    // A duplicate add leaves the size at 300.
    set.add(7);
    assertEquals(300, set.getSize());
    for (int i = 0; i < 300; i += 2) {
      assertTrue(set.contains(i));
      // removeFound deletes the node the preceding contains call found, so the two must be called
      // in this order; removing the 150 even numbers leaves 150.
      set.removeFound();
    }
    assertFalse(set.contains(0));
    assertEquals(150, set.getSize());
    // With 8 gone, ceiling(8) is the next key, 9, and floor(8) the previous, 7.
    assertEquals(Integer.valueOf(9), set.ceiling(8).value);
    assertEquals(Integer.valueOf(7), set.floor(8).value);
    List<Integer> left = new ArrayList<>();
    // root climbs from the floor node, so the walk covers all 150 remaining values, the largest,
    // 299, last.
    inOrder(root(set.floor(8)), left);
    assertEquals(150, left.size());
    assertEquals(Integer.valueOf(299), left.get(149));

    KeyValueTree<String, Integer> map = new KeyValueTree<>();
    for (int i : numbers) map.put("k" + i, i);
    // put on an existing key keeps the first value, so k1 stays 1.
    map.put("k1", -1);
    assertEquals(Integer.valueOf(1), map.get("k1"));
    map.remove("k1", null);
    assertTrue(map.containsKey("k2"));
    // Deletes the entry containsKey just found; with k1 removed too, 298 remain.
    map.removeFound();
    assertNull(map.get("k2"));
    assertNull(map.get("missing"));
    ArrayList<String> names = new ArrayList<>();
    ArrayList<Integer> values = new ArrayList<>();
    // Names come out in string order: with k1 and k2 gone, "k0" is followed by "k10", so the
    // second value is 10.
    map.collectAll(names, values);
    assertEquals(298, map.getSize());
    assertEquals(298, names.size());
    assertEquals("k0", names.get(0));
    assertEquals(Integer.valueOf(10), values.get(1));
  }

  @Test
  public void arrowPopupPointsAtItsWordFromBelowOrAbove() {
    Tabhome home = home();
    View decor = home.getWindow().getDecorView();
    View content = LayoutInflater.from(home).inflate(R.layout.dialog_word_query, null);
    // The rect is the word's bounds near the top of the decor, so the popup sits below it and pads
    // the content's top for the arrow.
    ArrowPopup popup = new ArrowPopup(decor, content, new Rect(100, 40, 300, 80));
    popup.setDimBackground(true).setArrowOffset(10).setArrowColor(Color.parseColor("#CC1F1D1C")).show();
    idleMainLooper();
    assertTrue(popup.isShowing());
    assertTrue(content.getPaddingTop() > 0);
    assertEquals(0, content.getPaddingBottom());
    // While not dismissable, dismiss is ignored and only dismissNow closes the popup.
    popup.setDismissable(false);
    popup.dismiss();
    assertTrue(popup.isShowing());
    popup.dismissNow();
    assertFalse(popup.isShowing());

    // a word at the bottom: the popup goes above it, the arrow under the box
    View low = LayoutInflater.from(home).inflate(R.layout.dialog_word_query, null);
    int bottom = decor.getHeight();
    // A word at the very bottom leaves no room below, so the popup opens above it and the padding
    // moves to the bottom.
    ArrowPopup above = new ArrowPopup(decor, low, new Rect(100, bottom - 40, 300, bottom)).show();
    idleMainLooper();
    assertTrue(above.isShowing());
    assertTrue(low.getPaddingBottom() > 0);
    assertEquals(0, low.getPaddingTop());
    above.dismiss();
    assertFalse(above.isShowing());
  }

  @Test
  public void arrowPopupDrawsTheArrowAsWideAsItIsSet() {
    Tabhome home = home();
    View content = LayoutInflater.from(home).inflate(R.layout.dialog_word_query, null);
    new ArrowPopup(home.getWindow().getDecorView(), content, new Rect(100, 40, 300, 80)).setArrowWidth(40);
    List<ShadowPath.Point> drawn = new ArrayList<>();
    // Instead of rasterising, the canvas collects the points of each path through Robolectric's
    // legacy Path shadow.
    Canvas canvas = new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)) {
      @Override
      public void drawPath(Path path, Paint paint) {
        drawn.addAll(((ShadowLegacyPath) Shadow.extract(path)).getPoints());
      }
    };
    // The popup's arrow drawing happens in the content's background, which needs bounds before
    // draw.
    content.getBackground().setBounds(0, 0, 300, 200);
    content.getBackground().draw(canvas);
    // the arrow is drawn last: a base corner, the tip, the other base corner 40 dp from the first
    int n = drawn.size();
    // Last three points are base, tip, base; their x distance must equal 40 dp in pixels, within
    // half a pixel.
    assertEquals(drawn.toString(), ArrowDrawable.dpToPx(home, 40), drawn.get(n - 1).getX() - drawn.get(n - 3).getX(), 0.5);
  }

  /** A binary-XML string pool chunk holding these strings (UTF-16). */
  private static byte[] stringPool(String... strings) {
    // String data is laid out first: per string a u16 char count, UTF-16 chars and a u16 zero,
    // offsets taken relative to the start of the data; the 1024-byte buffer bounds the total.
    ByteBuffer data = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
    int[] offsets = new int[strings.length];
    for (int i = 0; i < strings.length; i++) {
      offsets[i] = data.position();
      data.putShort((short) strings[i].length());
      for (char c : strings[i].toCharArray()) data.putChar(c);
      data.putShort((short) 0);
    }
    while (data.position() % 4 != 0) data.put((byte) 0);
    // Header of 0x1C bytes plus one int offset per string; for three strings the data starts at 28
    // + 12 = 40.
    int stringsStart = 0x1C + 4 * strings.length;
    ByteBuffer chunk = ByteBuffer.allocate(stringsStart + data.position()).order(ByteOrder.LITTLE_ENDIAN);
    // In little-endian order: chunk type 1 with header size 0x1C packed in one int, total size,
    // string count, style count 0, flags 0 for UTF-16, data start, styles start 0.
    chunk.putInt(0x001C0001).putInt(chunk.capacity()).putInt(strings.length).putInt(0).putInt(0).putInt(stringsStart).putInt(0);
    for (int offset : offsets) chunk.putInt(offset);
    chunk.put(data.array(), 0, data.position());
    return chunk.array();
  }

  @Test
  public void stringPoolReadsTheStringsOfABinaryXml() throws IOException {
    StringPool pool = StringPool.read(new ByteSource(new ByteArrayInputStream(stringPool("萝卜词典", "package", ""))));
    assertEquals("萝卜词典", pool.getString(0));
    assertEquals("package", pool.getString(1));
    assertEquals("", pool.getString(2));
    // An index past the string count gives null, not an exception.
    assertNull(pool.getString(3));
    byte[] notAPool = stringPool("x");
    // Changing the first byte changes the chunk type, so read must throw IOException.
    notAPool[0] = 3;
    try {
      StringPool.read(new ByteSource(new ByteArrayInputStream(notAPool)));
      fail();
    } catch (IOException expected) {
    }
  }

  @Test
  public void behaviourLogsReachTheServerUnderTheProductsKey() {
    Context context = RuntimeEnvironment.getApplication();
    // The server files each log under the product prefix joined to the suffix passed in.
    String key = UserConfig.product + "-j44-search";
    BehaviourLogUtils.sendBehaviourLog(context, "-j44-search", "萝卜 词典");
    BehaviourLogUtils.sendBehaviourLog(context, "-j44-search");
    BehaviourLogUtils.sendBehaviourLog(context, "-j44-search", "查词", BehaviourLogUtils.getValueMap().putValue("word", "radish"));
    // no context or no values: nothing is sent
    BehaviourLogUtils.sendBehaviourLog(null, "-j44-search", "萝卜");
    BehaviourLogUtils.sendBehaviourLog(context, "-j44-search", (Map<String, String>) null);
    // Only the three calls with a context and values reach the server; the null-context and
    // null-map calls send nothing.
    Async.waitFor(() -> UpdateApi.logs(key).size() == 3);
    List<String> got = new ArrayList<>();
    for (Map<String, Object> log : UpdateApi.logs(key)) got.add(log.get("method") + "/" + log.get("keyName") + "/" + log.get("statValue"));
    // Sorted because the three requests may arrive in any order.
    Collections.sort(got);
    // The expected lines show the text form sent with the product key, the two-argument form sent
    // by addEngAppLogAsync with no value, and the value-map form sent with its third argument as
    // the key name.
    assertEquals(Arrays.asList("addEngAppLog/" + key + "/萝卜 词典", "addEngAppLog/查词/null", "addEngAppLogAsync/" + key + "/null"), got);

    // kept values go to UKeepHandler; offline they are dropped
    MonitorDataMan.getDataMan().transfer("daily sentence", "j44share");
    // UpdateApi files kept values under the key twice followed by the value, as in
    // "j44share-j44share-daily sentence".
    Async.waitFor(() -> "daily sentence".equals(UpdateApi.kept("j44share-j44share-daily sentence")));
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo online = cm.getActiveNetworkInfo();
    // Removing the active network makes the next two calls run offline; it is restored before
    // idling, so those calls have already taken the offline path.
    shadowOf(cm).setActiveNetworkInfo(null);
    MonitorDataMan.getDataMan().transfer("offline", "j44share");
    // offline the ad slots are not asked for either
    Reply offline = new Reply();
    AdMgr.getAdMgr().loadAdConfigsFromServer(offline);
    shadowOf(cm).setActiveNetworkInfo(online);
    idleMainLooper();
    // Offline, loadAdConfigsFromServer answers neither with a result nor with a failure, and no
    // splash slots are stored.
    assertNull(offline.result);
    assertNull(offline.failure);
    assertEquals(List.of(), AdMgr.getAdMgr().getSplash());
    Reply slots = Reply.await(l -> AdMgr.getAdMgr().loadAdConfigsFromServer(l));
    assertNull(slots.failure);
    // The offline value was dropped, not queued: it never reaches the server even after the
    // network returns.
    assertNull(UpdateApi.kept("j44share-j44share-offline"));
    assertEquals(Arrays.asList(1), AdMgr.getAdMgr().getSplash());
    // the slots are kept for this product and version only
    String version = UserConfig.verCode;
    // A different verCode finds no stored slots; the finally block restores it so later code sees
    // the real version.
    UserConfig.verCode = version + "1";
    try {
      assertEquals(List.of(), AdMgr.getAdMgr().getSplash());
    } finally {
      UserConfig.verCode = version;
    }
  }

  @Test
  public void jsonDataAndCookiesAnswerTheirCallers() {
    String url = com.tormevex.appupdate.URLS.TATAERAAPI_URL + "h=" + UserConfig.APP_UPDATE_HANDLER;
    Reply update = Reply.await(l -> LoginDataMan.getLoginDataMan().getJsonDatas(url, l));
    assertTrue(((String) ((Map<?, ?>) update.result).get("result")).contains("\"verCode\""));
    Reply missing = Reply.await(l -> LoginDataMan.getLoginDataMan().getJsonDatas(url.replace(UserConfig.APP_UPDATE_HANDLER, "NoSuchHandler"), l));
    // An unknown handler still answers the listener, but with no "result" entry.
    assertNull(((Map<?, ?>) missing.result).get("result"));

    Header[] headers = {new BasicHeader("Content-Type", "text/html"), new BasicHeader("Set-Cookie", "sid=a1b2c3; Path=/; HttpOnly")};
    // The named cookie's value is taken from the Set-Cookie header up to the ";", and a name not
    // present gives null.
    assertEquals("a1b2c3", LoginDataMan.getLoginDataMan().parseCookie(headers, "sid"));
    assertNull(LoginDataMan.getLoginDataMan().parseCookie(headers, "token"));
  }
}
