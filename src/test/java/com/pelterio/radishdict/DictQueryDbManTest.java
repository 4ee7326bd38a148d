package com.pelterio.radishdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelterio.radishdict.data.LocalWord;
import com.pelterio.radishdict.data.OnlineDict;
import com.pelterio.radishdict.data.Word;
import com.pelterio.radishdict.data.WordBook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dictionary tables of wordbook.db: word books, the look-up cache, the query history, the online dictionaries. */
@RunWith(RobolectricTestRunner.class)
public class DictQueryDbManTest {
    private final DictQueryDbMan db = DictQueryDbMan.getInstance();

    @Test
    public void wordBookCreatedAndItsWordsStored() {
        WordBook book = new WordBook();
        book.setId(501);
        book.setWordBookName("考研词汇");
        book.setCover("");
        book.setStatus(0);
        book.setWordNum(0);
        book.setGmtCreate(1L);
        db.insertWordBook(book, 7);
        db.saveWordToBook(word(1001, "radish", "n. 萝卜"), 501);
        db.updateWordCount(501, 1);

        List<WordBook> books = db.getWordBooks("7");
        assertEquals("考研词汇", books.get(0).getWordBookName());
        assertEquals(1, (int) books.get(0).getWordNum());
        Word stored = db.getWordsInBook(501).get(0);
        assertEquals("n. 萝卜", stored.getWordMeaning());
        assertEquals(0, (int) stored.getReviewLevel());
        assertTrue(db.isWordInUserBooks("Radish", 7));

        // an authoritative book's words: a new download replaces them and keeps each word's review schedule
        db.saveTataWordBookDetails(new ArrayList<>(Arrays.asList(word(1, "apple", "n. 苹果"), word(2, "book", "n. 书"))), 7, 88);
        db.updateReviewLevels(7, "1");
        db.saveTataWordBookDetails(new ArrayList<>(Arrays.asList(word(1, "apple", "n. 苹果"))), 7, 88);
        List<Word> tata = db.getTataWords(7, 88);
        assertEquals(1, tata.size());
        assertEquals(1, (int) tata.get(0).getReviewLevel());
    }

    @Test
    public void lookUpCachedOncePerWordWhateverItsCase() {
        db.saveDictResult("Apple", "{\"word\":\"Apple\",\"usPhonetic\":\"x\"}");
        db.saveDictResult("apple", "{\"word\":\"apple\",\"usPhonetic\":\"ˈæpl\"}");

        assertEquals("ˈæpl", db.getDictResult("APPLE").getUsPhonetic());
        assertEquals(null, db.getDictResult("pear"));
    }

    @Test
    public void queryHistoryKeptOncePerWordAndCleared() {
        db.addLocalQueryHistory("apple", "萝卜中英词典");
        db.addLocalQueryHistory("book", "萝卜中英词典");
        db.addLocalQueryHistory("apple", "萝卜中英词典");

        List<LocalWord> history = db.getLocalWordHistory();
        assertEquals(2, history.size());
        assertEquals("book", history.get(0).getLocalWord());
        db.clearLocalQueryHistory();
        assertTrue(db.getLocalWordHistory().isEmpty());
    }

    @Test
    public void onlineDictionariesSeededThenInTheUsersOrder() {
        List<OnlineDict> dicts = DictOrderManager.getSortedDicts(false);
        assertEquals(Arrays.asList("有道词典", "必应词典", "剑桥词典"), names(dicts));
        assertTrue(dicts.get(0).getDictUrl().contains("{w}"));

        DictOrderManager.saveSortedIdArray(dicts.get(2).getId(), dicts.get(0).getId(), dicts.get(1).getId());
        db.setDictSelected(dicts.get(1).getId(), false);
        assertEquals(Arrays.asList("剑桥词典", "有道词典", "必应词典"), names(DictOrderManager.getSortedDicts(false)));
        assertEquals(Arrays.asList("剑桥词典", "有道词典"), names(DictOrderManager.getSortedDicts(true)));
        assertFalse(names(DictOrderManager.getSortedDicts(true)).contains("必应词典"));
    }

    private static Word word(int id, String text, String meaning) {
        Word w = new Word();
        w.setId(id);
        w.setWord(text);
        w.setWordMeaning(meaning);
        w.setUsPhonetic("");
        w.setEnPhonetic("");
        w.setViewNum(0);
        w.setIsunderstand(0);
        w.setGmtCreate(1L);
        return w;
    }

    private static List<String> names(List<OnlineDict> dicts) {
        List<String> names = new ArrayList<>();
        for (OnlineDict d : dicts) names.add(d.getDictName());
        return names;
    }
}
