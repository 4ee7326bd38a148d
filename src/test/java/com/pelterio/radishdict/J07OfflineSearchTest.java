package com.pelterio.radishdict;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.pelterio.radishdict.data.Dict;
import com.pelterio.radishdict.dict.cache.DictCache;
import com.pelterio.radishdict.download.DictDownloader;
import com.pelterio.radishdict.stub.StubServer;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J07: the offline translator searches the first offline dictionary and keeps a query history. */
@RunWith(RobolectricTestRunner.class)
public class J07OfflineSearchTest {
  private Tabhome home;

  @Before
  public void start() throws Exception {
    StubServer.ensureStarted();
    useDictionary();
    home = J06LookUpWordTest.openHome();
  }

  @After
  public void close() {
    J06LookUpWordTest.closeOpened();
  }

  /** The server's dictionary file in the dictionary folder, as its download would leave it. */
  static void installDictionary() throws Exception {
    File file = new File(DictDownloader.CACHE_DIR, "萝卜中英词典#1.mdx");
    file.getParentFile().mkdirs();
    try (InputStream in = new URL("https://files.example/dict/download?file=offline-dict.mdx").openStream()) {
      Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
  }

  /** The dictionary installed and taken into use with the server's list, as the dictionary tab does. */
  static void useDictionary() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_AUDIO");
    installDictionary();
    DictStringUtils.refreshDicts((List<Dict>) Reply.await(l -> DictDataMan.getInstance().listOfflineDicts(l)).result, true);
    DictCache.load();
  }

  /** The headword at the top of the word list. */
  private static String top(RecyclerView list) {
    int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
    return ((TextView) list.findViewHolderForAdapterPosition(first).itemView.findViewById(R.id.tv_word)).getText().toString();
  }

  @Test
  public void typedWordJumpsToItsHeadwordAndLookedUpWordsAreKept() {
    ActivityLauncher.openMdxDict(home, 0);
    MdxDictActivity screen = J06LookUpWordTest.next(home, MdxDictActivity.class);
    // the history outlives a test: cleared first
    screen.findViewById(R.id.clear_search_recoding_btn).performClick();
    Async.waitFor(() -> screen.findViewById(R.id.no_history_text_show).getVisibility() == View.VISIBLE);

    EditText input = screen.findViewById(R.id.ed_input);
    RecyclerView words = screen.findViewById(R.id.rv_words);
    input.setText("dict");
    assertEquals(View.VISIBLE, words.getVisibility());
    assertEquals("拍照翻译", ((TextView) screen.findViewById(R.id.left_function_text)).getText().toString());
    Async.waitFor(() -> top(words).equals("dictionary"));
    input.setText("BOOK");
    Async.waitFor(() -> top(words).equals("book"));

    words.findViewHolderForAdapterPosition(1).itemView.performClick();
    Intent definition = shadowOf(screen).getNextStartedActivity();
    assertEquals(WordDefinitionActivity.class.getName(), definition.getComponent().getClassName());
    assertEquals("book", definition.getStringExtra("queryWord"));

    // back on this screen, the input cleared: the word looked up is in the history, and opens again from there
    J06LookUpWordTest.opened.get(1).pause().resume();
    screen.findViewById(R.id.input_clear_btn).performClick();
    RecyclerView history = screen.findViewById(R.id.rv_history);
    Async.waitFor(() -> history.getAdapter().getItemCount() == 1);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.VISIBLE, history.getVisibility());
    assertEquals(List.of("book", "萝卜中英词典"), Screens.texts(history.getChildAt(0)));
    history.getChildAt(0).performClick();
    assertEquals("book", shadowOf(screen).getNextStartedActivity().getStringExtra("queryWord"));
    // with the input empty the left button clears the history
    screen.findViewById(R.id.ll_left_function).performClick();
    Async.waitFor(() -> screen.findViewById(R.id.no_history_text_show).getVisibility() == View.VISIBLE);
    assertEquals(View.GONE, history.getVisibility());
  }
}
