package com.pelterio.radishdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.cloud.SpeechRecognizer;
import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.rtranslate.ErrorActivity;
import com.tormevex.rtranslate.R;
import com.tormevex.rtranslate.TranslateActivity;
import com.tormevex.rtranslate.TranslateDataMan;
import com.tormevex.rtranslate.TranslateForwardHelper;
import com.tormevex.rtranslate.TranslateFragment;
import com.tormevex.rtranslate.WordLookupDialog;
import com.tormevex.rtranslate.WordLookupDialogUtil;
import com.tormevex.rtranslate.WordQuery;
import com.tormevex.rwordbook.WordBookSQLDataMan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * J15: the sentence translation screens and the word look-up pop-ups of com.tormevex.rtranslate. Nothing in the app
 * opens them, so they start from their own entry points: TranslateForwardHelper for the screens, the pop-ups' own
 * constructors, and TranslateFragment added to an activity.
 */
@RunWith(RobolectricTestRunner.class)
public class J15TranslateChatTest {
  private Tabhome home;

  @Before
  public void start() throws Exception {
    StubServer.ensureStarted();
    // the recorder's player plays the app's own sound, which the host can't decode
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    // the history outlives a test in the data man, so each starts from an emptied one, as its clear button does
    TranslateDataMan.getDataMan().deleteAllTranslate();
    home = Robolectric.buildActivity(Tabhome.class).setup().get();
  }

  /** The translations a translate list shows: input, result, input, result ... */
  private static List<String> rows(ListView list) {
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 4000);
    List<String> out = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      if (row.findViewById(R.id.commentItemContent) == null) continue;
      out.add(((TextView) row.findViewById(R.id.commentItemContent)).getText().toString());
      out.add(((TextView) row.findViewById(R.id.translateText)).getText().toString());
    }
    return out;
  }

  /** Types a line, or holds the record button while the recogniser hears it, and sends it. */
  private static void send(View input, String typed, String heard) {
    if (typed != null) ((EditText) input.findViewById(R.id.commentText)).setText(typed);
    if (heard != null) {
      input.findViewById(R.id.audioBtn).performClick();
      SpeechRecognizer.setResult("{\"ws\":[{\"cw\":[{\"w\":\"" + heard + "\"}]}]}");
      View record = ((ViewGroup) input.findViewById(R.id.audioRecorder)).getChildAt(1); // 按住说话
      record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
      record.dispatchTouchEvent(MotionEvent.obtain(0, 800, MotionEvent.ACTION_UP, 1, 1, 0));
      shadowOf(Looper.getMainLooper()).idle();
    }
    input.findViewById(R.id.replyBtn).performClick();
  }

  @Test
  public void translateScreenTranslatesTypedAndSpokenLines() {
    TranslateForwardHelper.toTranslateActivity(home, "Knowledge is power.");
    Intent intent = shadowOf(home).getNextStartedActivity();
    assertEquals("Knowledge is power.", intent.getStringExtra("translateLine"));
    TranslateActivity screen = Robolectric.buildActivity(TranslateActivity.class, intent).setup().get();
    ListView list = screen.findViewById(R.id.commentList);
    View input = screen.findViewById(R.id.comment_view);
    // the first use translates a sample, then the line it was opened with
    Async.waitFor(() -> TranslateDataMan.getDataMan().listTranslate().size() == 2);

    send(input, "", null);
    assertEquals("你暂未输入任何文字或语音", ShadowToast.getTextOfLatestToast());

    send(input, "good", null);
    Async.waitFor(() -> TranslateDataMan.getDataMan().listTranslate().size() == 3);
    input.findViewById(R.id.languageToggle).performClick();
    send(input, null, "你好");
    Async.waitFor(() -> TranslateDataMan.getDataMan().listTranslate().size() == 4);
    List<String> rows = rows(list);
    assertTrue(rows.subList(0, 4).containsAll(Arrays.asList("hello", "你好", "Knowledge is power.", "知识就是力量。")));
    assertEquals(Arrays.asList("good", "好的", "你好", "hello"), rows.subList(4, 8));
  }

  private static WordQuery tapped(String word, String sentence) {
    WordQuery query = new WordQuery();
    query.setWord(word);
    query.setSentence(sentence);
    return query;
  }

  /** The pop-up window holding the given view, once its look-up has come back. */
  private static View popup(int id) {
    View popup = Screens.window(id);
    Async.waitFor(() -> popup.findViewById(R.id.waitLabel).getVisibility() == View.GONE);
    return popup;
  }

  @Test
  public void lookUpPopupsShowTheWordAndOpenTheLineTranslationAndTheErrorReport() throws Exception {
    View anchor = home.findViewById(android.R.id.content);
    new WordLookupDialog(home, tapped("run", "I run every day."), "book7", "chapter3").showShare(anchor, 0, 0, 0);
    View popup = popup(R.id.wordMeans);
    assertEquals(Arrays.asList("run", "关闭", "英[rʌn]", "v. 跑；经营；运行;\nn. 跑步；一段时间;\n", "更多释义", "整句翻译", "报错"),
        Screens.texts(popup));
    boolean kept = WordBookSQLDataMan.getDbDataManager().isExistWordBook("run");
    popup.findViewById(R.id.favorWordBtn).performClick();
    assertEquals(!kept, WordBookSQLDataMan.getDbDataManager().isExistWordBook("run"));
    popup.findViewById(R.id.lineLookupBtn).performClick();
    Intent line = shadowOf(home).getNextStartedActivity();
    assertEquals(TranslateActivity.class.getName(), line.getComponent().getClassName());
    assertEquals("I run every day.", line.getStringExtra("translateLine"));

    popup.findViewById(R.id.errorBtn).performClick();
    ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    assertEquals(Arrays.asList("报错反馈", "run", "提交"), Screens.texts(error.findViewById(android.R.id.content)));
    // a report with nothing written is not sent
    error.findViewById(R.id.sendBtn).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("请填写您的建议", ShadowToast.getTextOfLatestToast());
    ((EditText) error.findViewById(R.id.fankuiEditText)).setText("少了名词的释义");
    Thread.sleep(1000); // a second tap within a second is not taken
    error.findViewById(R.id.sendBtn).performClick();
    Async.waitFor(error::isFinishing);
    assertEquals("感谢反馈!", ShadowToast.getTextOfLatestToast());

    new WordLookupDialogUtil(tapped("apple", "An apple a day."), 100, 200, home, anchor, 40, 10, "book7", "chapter4").show();
    popup = popup(R.id.subtitle);
    assertEquals(Arrays.asList("apple", "英[ˈæpl]", "n. 苹果；苹果树;\n", "更多释义", "整句翻译", "报错", "关闭"), Screens.texts(popup));
    popup.findViewById(R.id.errorBtn).performClick();
    Intent report = shadowOf(home).getNextStartedActivity();
    assertEquals(Arrays.asList("apple", "book7", "chapter4"), Arrays.asList(report.getStringExtra("wordString"),
        report.getStringExtra("bookId"), report.getStringExtra("chapterId")));
  }

  @Test
  public void translateFragmentTranslatesSpeechInTheActivityItIsAddedTo() {
    TranslateFragment fragment = new TranslateFragment();
    home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    ListView list = fragment.getView().findViewById(R.id.commentList);
    // a first use posts a sample line, whose answer clears the input: it comes back before the user speaks
    Async.waitFor(() -> rows(list).containsAll(Arrays.asList("hello", "你好")));
    send(fragment.getView().findViewById(R.id.comment_view), null, "Time is money.");
    Async.waitFor(() -> rows(list).containsAll(Arrays.asList("Time is money.", "时间就是金钱。")));
  }
}
