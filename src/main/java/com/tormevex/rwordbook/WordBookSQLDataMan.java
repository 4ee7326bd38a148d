/*
 * Keeps the user's word book in a wordbook table of the system database reached through
 * getSystemDbContext. The singleton is created on first use and checks for the table once,
 * creating it if the probe fails. Saving, deleting and lookups lower-case the word, and
 * saveWordbook skips a word that is already present. Each row holds the word, an insert time in
 * milliseconds and the whole WordBook as Gson JSON. The list methods rebuild WordBook objects from
 * that JSON and take the time from the time column.
 */
package com.tormevex.rwordbook;

import com.tormevex.base.ETMan;
import com.tormevex.base.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class WordBookSQLDataMan extends DbSupport {

    private static WordBookSQLDataMan dbDataManager;

    public static WordBookSQLDataMan getDbDataManager() {
        if (dbDataManager == null) {
            dbDataManager = new WordBookSQLDataMan();
            // The table check runs only once, when the single instance is first built.
            dbDataManager.checkWordBook();
        }
        return dbDataManager;
    }

    private WordBookSQLDataMan() {
    }

    public void checkWordBook()
    {
        try {
            // Any exception from this probe leads to the create statement below, not only a
            // missing table.
            getSystemDbContext().queryList("select id from wordbook limit 1", new String[0]);
        } catch (Exception e) {
            // table missing, create it
            getSystemDbContext().execSQL("create table wordbook(id bigint auto_increment,word varchar(200),time bigint(20),content text, primary key(id));");
        }
    }

    /**
     * 删除所有数据
     */
    public void deleteAllWord()
    {
        getSystemDbContext().executeSQL("delete from wordbook", new String[0]);
    }
    /**
     * 删除单词
     */
    public void deleteWordBook(String word)
    {
        word = word.toLowerCase();
        getSystemDbContext().executeSQL("delete from wordbook  where word = ?", new String[]{word});
    }

    /**
     * Expects a row in the column order id, time, word, content, as selected by the list queries:
     * index 3 is the JSON and index 1 the time. If the time does not parse, the time stored in the
     * JSON is kept.
     */
    public WordBook getWordBook(String[] str)
    {
        String a = str[3];
        WordBook wordBook = ETMan.getMananger().getGson().fromJson(a, WordBook.class);
        try
        {
            wordBook.setTime(Long.parseLong(str[1]));
        }
        catch (NumberFormatException e)
        {
        }
        return wordBook;
    }

    public boolean isExistWordBook(String word)
    {
        word = word.toLowerCase();
        List<String[]> datas = getSystemDbContext().queryList("select id,content from wordbook where word = ?", new String[]{word});
        if (datas != null && datas.size() > 0)
        {
            return true;
        }
        return false;
    }

    public List<WordBook> listWord(int from, int pagesize)
    {
        // Rows come newest first, and from is a zero-based row offset, so from 20 with pagesize 20
        // returns rows 21 to 40. A row that fails to convert is skipped, so a page can hold fewer
        // than pagesize entries.
        final List<String[]> datas = getSystemDbContext().queryList("select id,time,word,content from wordbook order by id desc limit " + from + "," + pagesize, new String[0]);
        List<WordBook> wordBooks = new ArrayList<WordBook>();
        for(String[] str:datas)
        {
            try
            {
                WordBook wordBook = getWordBook(str);
                wordBooks.add(wordBook);
            }
            catch (Exception e)
            {
            }
        }
        return wordBooks;
    }

    public List<WordBook> listWordByDay(int from, int pagesize)
    {
        final List<String[]> datas = getSystemDbContext().queryList("select id,time,word,content from wordbook order by id desc limit " + from + "," + pagesize, new String[0]);
        List<WordBook> wordBooks = new ArrayList<WordBook>();
        // Before the first entry of each new day, a special WordBook whose word is the day string
        // is added. Rows on days A, A, B give header A, two entries, header B, one entry. Since
        // old starts empty on each call, every non-empty page begins with a header.
        String old = "";
        for(String[] str:datas)
        {
            try
            {
                WordBook wordBook = getWordBook(str);
                String d = TimeUtil.getDate(wordBook.getTime());
                if (!old.equalsIgnoreCase(d)) {
                    // day header entry
                    WordBook nb = new WordBook();
                    nb.setWord(d);
                    nb.setSpecial(true);
                    wordBooks.add(nb);
                    old = d;
                }

                wordBooks.add(wordBook);
            }
            catch (Exception e)
            {
            }
        }
        return wordBooks;
    }

    /**
     * 获取生词本数量
     */
    public int listWordSize()
    {
        int size = 0;
        final List<String[]> datas = getSystemDbContext().queryList("select count(*) from wordbook ", new String[0]);
        if(datas != null && datas.size()>0)
        {
            String[] str = datas.get(0);
            try
            {
                // count(*) comes back as text; a value that fails to parse counts as 0, and so
                // does an empty result.
                size = Integer.parseInt(str[0]);
            }
            catch (NumberFormatException e)
            {
                size = 0;
            }
        }
        return size;
    }

    public void saveWordbook(WordBook wordbook)
    {
        // Lower-casing before the existence check makes Apple and apple the same entry.
        wordbook.setWord(wordbook.getWord().toLowerCase());
        if(isExistWordBook(wordbook.getWord()))
        {
            return;
        }
        WordBookDataMan.getWordBookDataMan().transferWords();
        String content = ETMan.getMananger().getGson().toJson(wordbook);
        // The time column gets the current clock, not the WordBook's own time, and getWordBook
        // later puts this column value over the one in the JSON.
        getSystemDbContext().executeSQL("insert into wordbook(word,time ,content) values(?,?,?)", new String[]{wordbook.getWord(), System.currentTimeMillis()+"",content});
    }


}
