package com.tormevex.rtranslate;

import static org.junit.Assert.assertEquals;

import com.pelterio.radishdict.Reply;
import com.pelterio.radishdict.stub.StubServer;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A word's example sentences, as the word cards (J20) and the word detail (J24) ask the server for them. */
@RunWith(RobolectricTestRunner.class)
public class TranslateServerTest {
  @Test
  public void wordExamplesComeWithTheirTranslations() throws Exception {
    StubServer.ensureStarted();
    Reply examples = Reply.await(l -> TranslateDataMan.getDataMan().queryWordDemo("book", l));
    TranslateWord first = ((List<TranslateWord>) examples.result).get(0);
    assertEquals("A good book is a good friend.", first.getSentence());
    assertEquals("好书如挚友。", first.getMeans());
  }
}
