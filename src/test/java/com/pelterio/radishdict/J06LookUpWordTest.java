/*
 * Drives the word definition screen and the screens it opens. Every activity the tests build goes
 * into the static opened list, so closeOpened() can tear them all down after each test; other test
 * classes reuse open, openHome, next, tapWord and closeLast on the same list. lookUp() asks
 * ActivityLauncher to open a word, catches the intent the home screen started, builds that screen
 * from it and waits until a meaning shows. Tests then read tabs through the pager adapter's
 * fragments and follow each started intent with next(), so a start must already be queued when
 * next() is called.
 */
package com.pelterio.radishdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.user.User;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J06: a word looked up shows the definition the server computed, its tabs, audio, voices, pop-up, settings, report. */
@RunWith(RobolectricTestRunner.class)
public class J06LookUpWordTest {
  /** Screens opened, closed after the test: they listen on the app's event bus. */
  static final List<ActivityController<?>> opened = new ArrayList<>();
  private Tabhome home;

  @Before
  public void start() throws Exception {
    StubServer.ensureStarted();
    home = open(Tabhome.class, null);
  }

  @After
  public void close() {
    closeOpened();
  }

  /** Closes the screen opened last (back to the one below). */
  static void closeLast() {
    // Removing from the end keeps the list in the order of the back stack; with an empty list this
    // throws IndexOutOfBoundsException.
    opened.remove(opened.size() - 1).pause().stop().destroy();
  }

  static void closeOpened() {
    // Closes the screens in the order they were opened, then empties the list so that no screen
    // carries over into the next test.
    for (ActivityController<?> screen : opened) screen.pause().stop().destroy();
    opened.clear();
  }

  static <T extends Activity> T open(Class<T> type, Intent intent) {
    ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
    opened.add(screen);
    return screen.get();
  }

  /** The home screen, opened as the launcher opens it, with nothing started from it yet. */
  static Tabhome openHome() {
    Tabhome home = open(Tabhome.class, null);
    // Clears the starts made while the home screen came up, so the first getNextStartedActivity()
    // in a test sees only what the test caused.
    shadowOf(home).clearNextStartedActivities();
    return home;
  }

  /** Taps a word of a text whose words the app made clickable. */
  static void tapWord(TextView view, String word) {
    Spannable text = (Spannable) view.getText();
    // Uses the first occurrence of word; the selection is set to the word's range, then onClick
    // runs on the first ClickableSpan that covers the word's start offset, e.g. offset 7 for
    // "book" in "by the book".
    int start = text.toString().indexOf(word);
    Selection.setSelection(text, start, start + word.length());
    text.getSpans(start, start, ClickableSpan.class)[0].onClick(view);
  }

  private static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  /** The screen the app started from another, opened. */
  static <T extends Activity> T next(Activity from, Class<T> type) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    // Fails the test when a different screen was started; when none was, the intent is null and
    // this line throws.
    assertEquals(type.getName(), intent.getComponent().getClassName());
    return open(type, intent);
  }

  private WordDefinitionActivity lookUp(String word) {
    // Clearing first keeps an earlier start from being taken for this word's screen.
    shadowOf(home).clearNextStartedActivities();
    ActivityLauncher.openWordDefinition(word, home);
    WordDefinitionActivity screen = next(home, WordDefinitionActivity.class);
    // The definition arrives asynchronously, and a non-empty meaning is the sign that the screen
    // is filled.
    Async.waitFor(() -> text(screen, R.id.tv_word_meaning).length() > 0);
    return screen;
  }

  private static View tab(WordDefinitionActivity screen, int index) {
    ViewPager pager = screen.findViewById(R.id.word_dict_content);
    // The page is taken from the adapter's fragments rather than the pager's children, so index is
    // the page's position in the adapter.
    return ((FragmentListPagerAdapter) pager.getAdapter()).getItem(index).getView();
  }

  @Test
  public void wordShowsItsDefinitionTabsAndTools() {
    WordDefinitionActivity books = lookUp("books");
    assertEquals("books", text(books, R.id.word_text));
    assertEquals("美[bʊk]", text(books, R.id.american_phonetic));
    assertEquals("英[bʊk]", text(books, R.id.british_phonetic));
    // The meaning shows one part of speech per line.
    assertEquals("n.书;本子\nv.预订;登记", text(books, R.id.tv_word_meaning));
    // no dictionary chosen yet: phrases and the online dictionaries
    assertEquals(List.of("book a room", "订房间", "by the book", "按规矩"), Screens.texts(tab(books, 0)));
    assertEquals(List.of("管理在线词典", "有道词典", "必应词典", "剑桥词典"), Screens.texts(tab(books, 1)));

    books.findViewById(R.id.ll_american_sound).performClick();
    // The American sound button plays the voice URL with type=2 for the word as typed, "books",
    // read from the shared player's current media item.
    assertEquals("http://dict.youdao.com/dictvoice?audio=books&type=2",
        AudioPlayerUtil.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
    books.findViewById(R.id.copy_btn).performClick();
    ClipboardManager clipboard = (ClipboardManager) books.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("books", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

    // a word tapped in a tab shows its meaning in a pop-up; "more" looks it up on this screen
    RecyclerView phrases = tab(books, 0).findViewById(R.id.phraseList);
    // Child 1 of the phrase list is "by the book"; tapping "book" in it opens the meaning pop-up
    // asynchronously.
    tapWord(phrases.getChildAt(1).findViewById(R.id.english), "book");
    Async.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    assertEquals("book", ((TextView) popup.getContentView().findViewById(R.id.word)).getText().toString());
    assertTrue(((TextView) popup.getContentView().findViewById(R.id.shiyi)).getText().toString().startsWith("n. 书；本子"));
    popup.getContentView().findViewById(R.id.chakan).performClick();
    // The "more" button reuses this screen: the same activity's word changes to "book" and no new
    // screen is started.
    Async.waitFor(() -> text(books, R.id.word_text).equals("book"));

    books.findViewById(R.id.ll_world_sound).performClick();
    WorldVoiceActivity voices = next(books, WorldVoiceActivity.class);
    Async.waitFor(() -> text(voices, R.id.voice_count).equals("有1个用户贡献了此发音"));
    assertTrue(Screens.texts(voices.findViewById(R.id.voice_list)).contains("美国"));

    books.findViewById(R.id.error_correction).performClick();
    ErrorActivity report = next(books, ErrorActivity.class);
    assertEquals("book", text(report, R.id.word));
    report.findViewById(R.id.okBtn).performClick();
    // Submitting with nothing chosen and no text only shows a toast and keeps the screen open.
    assertEquals("请选中需要改进的内容或者输入反馈意见！", ShadowToast.getTextOfLatestToast());
    ((RecyclerView) report.findViewById(R.id.errorList)).getChildAt(1).findViewById(R.id.text).performClick();
    ((EditText) report.findViewById(R.id.content)).setText("例句少了");
    // With row 1 of the error list chosen and text entered, submitting finishes the screen and
    // shows a thank-you toast.
    report.findViewById(R.id.okBtn).performClick();
    Async.waitFor(report::isFinishing);
    assertEquals("感谢反馈!", ShadowToast.getTextOfLatestToast());

    // settings: the screen kept on; a large font reopens the screen on the word
    books.findViewById(R.id.setting).performClick();
    SettingsDialog settings = (SettingsDialog) ShadowDialog.getLatestDialog();
    settings.findViewById(R.id.cb_keep_screen_on).performClick();
    settings.findViewById(R.id.tv_ok).performClick();
    assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
    // Keep-screen-on is checked as a bit in the window's flags.
    assertTrue((books.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    books.findViewById(R.id.setting).performClick();
    settings = (SettingsDialog) ShadowDialog.getLatestDialog();
    settings.findViewById(R.id.rb_font_large).performClick();
    settings.findViewById(R.id.tv_ok).performClick();
    // A large font is not applied in place: the screen finishes and starts again on the current
    // word, "book", passed as queryWord.
    assertTrue(books.isFinishing());
    assertEquals("book", shadowOf(books).getNextStartedActivity().getStringExtra("queryWord"));
  }

  @Test
  public void collectingAWordShowsItAdded() {
    // A newly logged-in user has collected nothing, so the screen first shows the add-to-word-book
    // label.
    User user = J16WordBookTabTest.logInNewUser("lookup");
    WordDefinitionActivity good = lookUp("good");
    assertEquals("加入生词本", text(good, R.id.tv_is_collect));
    good.findViewById(R.id.setting).performClick();
    SettingsDialog settings = (SettingsDialog) ShadowDialog.getLatestDialog();
    settings.findViewById(R.id.cb_add_to_default).performClick();
    settings.findViewById(R.id.tv_ok).performClick();
    // the screen makes the new user's default word book first
    Async.waitFor(() -> DictDataMan.getInstance().loadDefaultWordBook("" + user.getUserId()) != null);
    good.findViewById(R.id.add_word_book).performClick();
    Async.waitFor(() -> text(good, R.id.tv_is_collect).equals("已添加"));
  }

  @Test
  public void aWordNobodyHoldsShowsAloneAndCannotBeCollected() {
    shadowOf(home).clearNextStartedActivities();
    // Opened directly rather than through lookUp(), which waits for a non-empty meaning, while
    // this word's meaning view is hidden instead.
    ActivityLauncher.openWordDefinition("zzxq", home);
    WordDefinitionActivity unknown = next(home, WordDefinitionActivity.class);
    // An unknown word leaves the meaning view INVISIBLE, while the sound row checked below is
    // GONE.
    Async.waitFor(() -> unknown.findViewById(R.id.tv_word_meaning).getVisibility() == View.INVISIBLE);
    assertEquals("zzxq", text(unknown, R.id.word_text));
    assertEquals(View.GONE, unknown.findViewById(R.id.ll_american_sound).getVisibility());
    unknown.findViewById(R.id.add_word_book).performClick();
    // Collecting a word with no definition only shows a toast.
    assertEquals("很抱歉，没有查询到该单词", ShadowToast.getTextOfLatestToast());
  }

  private static List<Class<?>> tabs(WordDefinitionActivity screen) {
    List<Class<?>> out = new ArrayList<>();
    ViewPager pager = screen.findViewById(R.id.word_dict_content);
    // Classes are collected in adapter order, so the lists compared below check both which tabs
    // exist and their order.
    for (Object page : ((FragmentListPagerAdapter) pager.getAdapter()).getFragments()) out.add(page.getClass());
    return out;
  }

  @Test
  public void oneTabPerDictionaryChosenInTheDictionaryScreen() throws Exception {
    // Installs and loads the offline dictionary before the lookup, so the word screen adds the web
    // and English-English tabs ahead of the phrases.
    J07OfflineSearchTest.useDictionary();
    WordDefinitionActivity book = lookUp("book");
    assertEquals(List.of(WordWebFragment.class, EeExplainFragment.class, PhraseFragment.class, CommonExampleFragment.class,
        SynonymAntonymFragment.class, WordSimpleTransFragment.class, OnlineDictFragment.class), tabs(book));
    // Here tab 1 is EeExplainFragment, which fills asynchronously.
    Async.waitFor(() -> Screens.texts(tab(book, 1)).contains("1.  a written work published in printed form"));
    // the offline dictionary's own entry
    WebView mdx = tab(book, 0).findViewById(R.id.webcontent);
    // The offline entry reaches the WebView through loadDataWithBaseURL, so the check reads the
    // data of the last such call.
    assertTrue(shadowOf(mdx).getLastLoadDataWithBaseURL().data.contains("<b>book</b> [bʊk] <i>n.</i> 书；书籍"));

    // English-English unticked in the dictionary screen the word screen opens: its tab goes
    book.findViewById(R.id.dict_book_content_btn).performClick();
    OfflineDictionaryActivity dictionaries = next(book, OfflineDictionaryActivity.class);
    RecyclerView rows = dictionaries.findViewById(R.id.rv_dictionary);
    Async.waitFor(() -> rows.getChildCount() > 0);
    // Tapping the select icon in row 1 unticks English-English in the list.
    rows.getChildAt(1).findViewById(R.id.iv_select).performClick();
    // Destroys the dictionary screen and returns to the word screen, whose tab list no longer
    // holds EeExplainFragment.
    closeLast();
    assertEquals(List.of(WordWebFragment.class, PhraseFragment.class, CommonExampleFragment.class, SynonymAntonymFragment.class,
        WordSimpleTransFragment.class, OnlineDictFragment.class), tabs(book));

    // a word the offline dictionary does not hold: its not-found text, not the nearest entry ("hello")
    View goodMdx = tab(lookUp("good"), 0);
    assertEquals(View.VISIBLE, goodMdx.findViewById(R.id.ll_empty).getVisibility());
    // The WebView gets the not-found text as its whole data, not the entry nearest to the word.
    assertEquals("词典中没有找到匹配的单词", shadowOf((WebView) goodMdx.findViewById(R.id.webcontent)).getLastLoadDataWithBaseURL().data);
  }
}
