/*
 * Robolectric tests that call the DictQueryDbMan singleton directly, one rule per test. An
 * authoritative book saved again for the same two keys replaces its word list but keeps each
 * word's review level. A look-up result is stored once per word whatever its case, and the last
 * save wins. The query history keeps one row per word. Unselecting an online dictionary hides it
 * only from the selected list that DictOrderManager builds.
 */
package com.pelterio.radishdict;

import static org.junit.Assert.assertEquals;

import com.pelterio.radishdict.data.LocalWord;
import com.pelterio.radishdict.data.OnlineDict;
import com.pelterio.radishdict.data.Word;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the dictionary tables of wordbook.db: authoritative books, the look-up cache, the query history, online dictionaries. */
@RunWith(RobolectricTestRunner.class)
public class DictQueryDbManTest {
    private final DictQueryDbMan db = DictQueryDbMan.getInstance();

    @Test
    public void anAuthoritativeBooksNewDownloadKeepsEachWordsReviewLevel() {
        db.saveTataWordBookDetails(new ArrayList<>(Arrays.asList(word(1, "apple", "n. 苹果"), word(2, "book", "n. 书"))), 7, 88);
        db.updateReviewLevels(7, "1");
        // The second save keeps only apple, and the level that updateReviewLevels gave it survives
        // the new download instead of being reset.
        db.saveTataWordBookDetails(new ArrayList<>(Arrays.asList(word(1, "apple", "n. 苹果"))), 7, 88);
        List<Word> tata = db.getTataWords(7, 88);
        assertEquals(1, tata.size());
        assertEquals(1, (int) tata.get(0).getReviewLevel());
    }

    @Test
    public void lookUpCachedOncePerWordWhateverItsCase() {
        db.saveDictResult("Apple", "{\"word\":\"Apple\",\"usPhonetic\":\"x\"}");
        // Same word in another case: the later save replaces the first, so looking up APPLE gives
        // ˈæpl and not x.
        db.saveDictResult("apple", "{\"word\":\"apple\",\"usPhonetic\":\"ˈæpl\"}");

        assertEquals("ˈæpl", db.getDictResult("APPLE").getUsPhonetic());
        // A word never saved gives null, not an empty result.
        assertEquals(null, db.getDictResult("pear"));
    }

    @Test
    public void queryHistoryKeptOncePerWord() {
        db.addLocalQueryHistoryDetailed("apple", "", "", "萝卜中英词典", "萝卜中英词典");
        db.addLocalQueryHistoryDetailed("book", "", "", "萝卜中英词典", "萝卜中英词典");
        // Repeating apple adds no third row, and book stays first in the list.
        db.addLocalQueryHistoryDetailed("apple", "", "", "萝卜中英词典", "萝卜中英词典");

        List<LocalWord> history = db.getLocalWordHistory();
        assertEquals(2, history.size());
        assertEquals("book", history.get(0).getLocalWord());
    }

    @Test
    public void onlyTheSelectedOnlineDictionariesAreOffered() {
        // getSortedDicts(false) lists every dictionary, three here, and getSortedDicts(true) lists
        // only the selected ones; unselecting the second leaves 有道词典 and 剑桥词典, in that order.
        List<OnlineDict> dicts = DictOrderManager.getSortedDicts(false);
        db.setDictSelected(dicts.get(1).getId(), false);
        assertEquals(Arrays.asList("有道词典", "剑桥词典"), names(DictOrderManager.getSortedDicts(true)));
        assertEquals(3, DictOrderManager.getSortedDicts(false).size());
    }

    /**
     * Fills the remaining Word fields with fixed values (empty phonetics, zero counts, creation
     * time 1), so words differ only in id, text and meaning.
     */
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
