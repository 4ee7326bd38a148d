package com.tormevex.rtranslate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.pelterio.radishdict.Reply;
import com.pelterio.radishdict.stub.StubServer;
import com.telviria.request.OcrDictQueryWordBean;
import com.telviria.request.RequestDataMan;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Translations and word look-ups the server computes, as the translate and camera screens get them. */
@RunWith(RobolectricTestRunner.class)
public class TranslateServerTest {
  @Before
  public void server() throws Exception {
    StubServer.ensureStarted();
  }

  @Test
  public void translationReturnedFromTheServer() {
    Reply known = Reply.await(l -> RequestDataMan.getRequestDataMan().getTranslationResult("Knowledge is power.", "英语", "简体中文", l));
    assertEquals("知识就是力量。", known.result);
    Reply wordByWord = Reply.await(l -> RequestDataMan.getRequestDataMan().getTranslationResult("good book", "英语", "简体中文", l));
    assertEquals("好的 书", wordByWord.result);

    Reply chat = Reply.await(l -> TranslateDataMan.getDataMan().queryLine("你好", l));
    assertEquals("hello", ((WordQuery) chat.result).getMean());

    Reply examples = Reply.await(l -> TranslateDataMan.getDataMan().queryWordDemo("book", l));
    TranslateWord first = ((List<TranslateWord>) examples.result).get(0);
    assertEquals("A good book is a good friend.", first.getSentence());
    assertEquals("好书如挚友。", first.getMeans());
  }

  @Test
  public void wordLookedUpWithPhoneticsAndDecodedMeanings() {
    Reply query = Reply.await(l -> SpeakDataMan.getSpeakDataMan().query("apple", l));
    WordQuery apple = (WordQuery) ((Map<?, ?>) query.result).get("wordResult");
    assertEquals("n. 苹果；苹果树;\n", apple.getMean());
    assertEquals("英[ˈæpl]", apple.getSpell());
    assertEquals("美[ˈæpl]", apple.getUsSpell());
    Reply unknown = Reply.await(l -> SpeakDataMan.getSpeakDataMan().query("zzxq", l));
    assertEquals("暂无", ((WordQuery) ((Map<?, ?>) unknown.result).get("wordResult")).getMean());

    // the camera screen's dictionary: the server encodes the texts with EncryptUtil, the app decodes them
    Reply dict = Reply.await(l -> RequestDataMan.getRequestDataMan().getOnlineDictResult("book", "英语", "简体中文", l));
    OcrDictQueryWordBean book = (OcrDictQueryWordBean) dict.result;
    assertEquals("v.", book.getMeaningList().get(1).getPart());
    assertEquals("预订", book.getMeaningList().get(1).getMeans().get(0));
    assertEquals("book a room", book.getPhraseList().get(0).getPrePhrase());
    assertNotNull(book.getSynonymList());
  }
}
