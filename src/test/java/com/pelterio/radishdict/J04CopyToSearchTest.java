/*
 * Opens the home screen, sets the clipboard as another app would, and checks which screen the home
 * screen starts in response. copy() returns the next started intent, so null means nothing opened.
 * toggleCopyToSearch() flips the setting through the Mine tab and the take-word settings screen,
 * and is called twice: once to turn it on, once to turn it off. The cases depend on their order,
 * since each toggle changes what every later copy sees.
 */
package com.pelterio.radishdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.pelterio.radishdict.stub.StubServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J04: with the take-word setting's copy-to-search on, copied text opens the pop-up dictionary. */
@RunWith(RobolectricTestRunner.class)
public class J04CopyToSearchTest {
  private Tabhome home;

  @Before
  public void start() throws Exception {
    StubServer.ensureStarted();
    home = J06LookUpWordTest.openHome();
  }

  @After
  public void close() {
    J06LookUpWordTest.closeOpened();
  }

  /** Copies text as another app would; returns what Tabhome opened, or null. */
  private Intent copy(String text) {
    ((ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
    // Clipboard listeners run on the main looper, so it is idled before the started activity is
    // read.
    shadowOf(Looper.getMainLooper()).idle();
    return shadowOf(home).getNextStartedActivity();
  }

  /** Mine tab, take-word settings, the copy-to-search switch. */
  private void toggleCopyToSearch() {
    home.findViewById(R.id.rl_tab_mine).performClick();
    home.findViewById(R.id.takeWord).performClick();
    // next() asserts that the settings screen was the one started, then opens it and registers it
    // to be closed after the test.
    TakeWordSettingActivity screen = J06LookUpWordTest.next(home, TakeWordSettingActivity.class);
    screen.findViewById(R.id.copyContentSearch).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void copiedWordOrSentenceOpensThePopUpDictionaryWhileTheSettingIsOn() {
    // The setting is still off here, so nothing opens.
    assertNull(copy("apple"));

    toggleCopyToSearch();
    // " apple " arrives trimmed and in word mode, while the text with a comma and spaces below
    // goes in sentence mode; all-blank text opens nothing.
    Intent word = copy(" apple ");
    assertEquals(PopWindowDictActivity.class.getName(), word.getComponent().getClassName());
    assertEquals("apple", word.getStringExtra("EXTRA_QUERY"));
    assertEquals(PopWindowDictActivity.MODE_WORD, word.getIntExtra("mode", -1));
    Intent sentence = copy("Hello, my name is Tom.");
    assertEquals("Hello, my name is Tom.", sentence.getStringExtra("EXTRA_QUERY"));
    assertEquals(PopWindowDictActivity.MODE_SENTENCE, sentence.getIntExtra("mode", -1));
    assertNull(copy("   "));

    // while the pop-up dictionary is in front (its copy button copies too), no other one opens
    ActivityController<PopWindowDictActivity> pop = Robolectric.buildActivity(PopWindowDictActivity.class, word).setup();
    assertNull(copy("book"));
    pop.pause().stop().destroy();

    // The second toggle turns the setting off again, so the copy below must open nothing.
    toggleCopyToSearch();
    assertNull(copy("book"));
  }
}
