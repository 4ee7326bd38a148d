/*
 * Keeps the dictionary app's local SQLite data through one lazily created singleton: dictionary
 * lookup results and their counts, per-word cached handler results, online dictionary entries,
 * local query history, the user's own word books, and the separate tata word books. Every read and
 * write goes through the helper from getDbHelper(), and rows come back as String arrays that the
 * parse methods read by column position. The bulk writers add one to the shared DbContext.count
 * before their work and subtract one after it. Review scheduling uses REVIEW_INTERVALS: each call
 * to the review-level updaters raises a word's level by one and sets its next review date. Once a
 * word passes the last interval, it is reported as understood through DictDataMan.
 */
package com.pelterio.radishdict;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.pelterio.radishdict.data.DictHandlerResultBean;
import com.pelterio.radishdict.data.DictQueryWordBean;
import com.pelterio.radishdict.data.LocalWord;
import com.pelterio.radishdict.data.OnlineDict;
import com.pelterio.radishdict.data.Word;
import com.pelterio.radishdict.data.WordBook;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.rwordbook.DbContext;
import com.tormevex.user.UserDataMan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictQueryDbMan extends BaseDataMan {
    public static final String TAG = "DictQuerySQLDataMan";
    /**
     * Created on first use by getInstance. Shared by all callers, so pageSize is shared as well.
     */
    private static DictQueryDbMan instance = null;
    /**
     * Number of days until the next review, indexed by the current review level (0 to 4). The
     * array length, 5, is also the level at which scheduling stops and a word counts as finished.
     */
    private static int[] REVIEW_INTERVALS = new int[]{0, 1, 3, 6, 14};
    /**
     * Number of rows per page in getQueryResultsPage. Defaults to 20 and can be changed with
     * setPageSize.
     */
    private int pageSize = 20;

    /**
     * Synchronized so that only one instance is built and the query_result table check runs once,
     * before the first caller gets the instance.
     */
    public static synchronized DictQueryDbMan getInstance() {
        if (instance == null) {
            instance = new DictQueryDbMan();
            instance.ensureQueryResultTable();
        }
        return instance;
    }

    private DictQueryDbMan() {
    }

    @WorkerThread
    private void ensureQueryResultTable() {
        try {
            getDbHelper().queryList("select _id from query_result limit 1", new String[0]);
        } catch (Exception e) {
            e.printStackTrace();
            getDbHelper().execSQL(
                    "create table query_result(_id INTEGER auto_increment,word varchar(200),translation " +
                            "varchar(200),contentJson text,query_num INTEGER,primary key(_id));");
        }
    }

    /**
     * 取出并删除已保存的查询次数，没有记录时返回0
     */
    private int popQueryNum(String word, String translation) {
        List<String[]> dataList = getDbHelper().queryList("select query_num from query_result where word = ? and translation = ?",
                new String[]{word, translation});
        try {
            // Reading index 0 of an empty list throws, and the catch below turns that into 0. This
            // is how the "no earlier lookup" case is handled.
            int queryNum = Integer.parseInt(dataList.get(0)[0]);
            getDbHelper().executeSQL("delete from query_result where word = ? and translation = ?",
                    new String[]{word, translation});
            return queryNum;
        } catch (Exception e) {
            return 0;
        }
    }

    @WorkerThread
    public void saveDictResult(String word, String json) {
        getDbHelper().executeSQL("delete from dict_handler_result where word = ? COLLATE NOCASE", new String[]{word});
        getDbHelper().executeSQL("insert into dict_handler_result (word,json) values (?,?)", new String[]{word, json});
    }

    /**
     * Matches the word case-insensitively and returns null when nothing is cached. Otherwise it
     * turns the first row's JSON back into a bean with the shared Gson from ETMan.
     */
    public DictHandlerResultBean getDictResult(String word) {
        List<String[]> dataList = getDbHelper().queryList("select json from dict_handler_result where word = ? COLLATE NOCASE",
                new String[]{word});
        if (dataList.isEmpty()) {
            return null;
        }
        return ETMan.getMananger().getGson().fromJson(dataList.get(0)[0], DictHandlerResultBean.class);
    }

    /**
     * 查询结果保存
     */
    @WorkerThread
    public void saveQueryResult(DictQueryWordBean dictQueryEntity) {

        String query = dictQueryEntity.getQuery();
        String transaltion = dictQueryEntity.getTranslation().toString();
        // The whole bean is stored as JSON. parseQueryBean prefers this column and only falls back
        // to the word and translation columns when it is empty.
        String contentJson = new Gson().toJson(dictQueryEntity);
        int queryNum = popQueryNum(query, transaltion);
        queryNum++;
        getDbHelper().executeSQL("insert into query_result(word,translation ,contentJson, query_num) values" +
                "(?,?,?,?)", new String[]{query, transaltion, contentJson, Integer.toString(queryNum)});
    }

    @WorkerThread
    public void saveTataWordBookDetails(List<Word> wordList, long userId, int wordBookId) {
        DbContext.count.addAndGet(1);
        // Read before the delete below, so the stored review level and next review date can be
        // copied onto the matching incoming words.
        List<Word> originList = getTataWords(userId, wordBookId);
        for (Word originWord : originList) {
            for (Word word : wordList) {
                if (word.getId().equals(originWord.getId())) {
                    word.setNextReviewDate(originWord.getNextReviewDate());
                    word.setReviewLevel(originWord.getReviewLevel());
                    break;
                }
            }
        }

        // Removes only this user's rows for this book; other books and users are untouched.
        getDbHelper().executeSQL("delete from tata_word_book_detail where userId = ? and wordBookId = ?",
                new String[]{"" + userId, "" + wordBookId});
        long now = System.currentTimeMillis();

        SQLiteStatement statement = getDbHelper().getDb().compileStatement("insert into tata_word_book_detail " +
                "(wordId,viewNum,wordMeaning,word,isunderstand,wordBookId,enPhonetic,usPhonetic,gmtCreate," +
                "userId,nextReviewDate,reviewLevel) values (?,?,?,?,?,?,?,?,?,?,?,?)");

        for (Word word : wordList) {

            statement.bindLong(1, word.getId());
            statement.bindLong(2, word.getViewNum());
            statement.bindString(3, word.getWordMeaning());
            statement.bindString(4, word.getWord());
            statement.bindLong(5, word.getIsunderstand());
            statement.bindLong(6, wordBookId);
            statement.bindString(7, word.getEnPhonetic());
            statement.bindString(8, word.getUsPhonetic());
            statement.bindLong(9, word.getGmtCreate());
            statement.bindLong(10, userId);
            // Words with no schedule are due right away (now), and words with no level start at 0.
            // This matches the defaults used by saveWordBookDetails and saveWordToBook.
            if (word.getNextReviewDate() != null){
                statement.bindLong(11, word.getNextReviewDate());
            }else {
                statement.bindLong(11, now);
            }

            if (word.getReviewLevel() != null) {
                statement.bindLong(12, word.getReviewLevel());
            }else {
                statement.bindLong(12, 0);
            }

            statement.executeInsert();
        }


        DbContext.count.addAndGet(-1);
    }

    /**
     * Affects every later getQueryResultsPage call, since the instance is shared.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Logs isunderstand and reviewLevel for each tata row of the logged-in user. The user id is
     * joined into the SQL text rather than bound.
     */
    public void showAll() {
        List<String[]> rows = getDbHelper().queryList("select isunderstand,reviewLevel from tata_word_book_detail where userId = " + UserDataMan.getUserDataMan().getUser().getUserId(), new String[0]);

        for (String[] row : rows) {
            Log.d("DictQueryLog", "showAll: " + Arrays.toString(row));
        }
    }

    @WorkerThread
    public synchronized void saveWordBooks(List<WordBook> wordBooks, long userId) {
        DbContext.count.addAndGet(1);
        SQLiteDatabase db = getDbHelper().getDb();
        SQLiteStatement stmt = db.compileStatement("delete from word_book where userId = ?");
        stmt.bindLong(1, userId);
        stmt.executeUpdateDelete();

        stmt = db.compileStatement("insert into word_book" +
                "(wordBookName,cover,wordBookId,status,userId,wordCount,gmtCreate) values (?,?,?,?,?,?,?)");
        for (WordBook wordBook : wordBooks) {
            stmt.bindString(1, wordBook.getWordBookName());
            stmt.bindString(2, wordBook.getCover());
            // The book's id is stored in wordBookId; wordCount comes from getWordNum.
            stmt.bindLong(3, wordBook.getId());
            stmt.bindLong(4, wordBook.getStatus());
            stmt.bindLong(5, userId);
            stmt.bindLong(6, wordBook.getWordNum());
            stmt.bindLong(7, wordBook.getGmtCreate());
            stmt.executeInsert();
        }
        DbContext.count.addAndGet(-1);
    }

    @WorkerThread
    public synchronized void saveWordBookDetails(List<Word> wordList, int wordbookId) {
        DbContext.count.addAndGet(1);
        List<Word> originList = getWordsInBook(wordbookId);
        for (Word originWord : originList) {
            for (Word word : wordList) {
                if (word.getId().equals(originWord.getId())) {
                    word.setReviewLevel(originWord.getReviewLevel());
                    word.setNextReviewDate(originWord.getNextReviewDate());
                }
            }
        }

        SQLiteDatabase db = getDbHelper().getDb();
        // Deletes every row of the book regardless of user, since word_book_detail rows carry no
        // userId.
        String sql = "delete from word_book_detail where wordBookId = " + wordbookId;
        getDbHelper().execSQL(sql);
        SQLiteStatement stmt = db.compileStatement("insert into word_book_detail " +
                "(wordId,viewNum,wordMeaning,word,isunderstand,wordBookId,enPhonetic,usPhonetic,gmtCreate,reviewLevel,nextReviewDate) values " +
                "(?,?,?,?,?,?,?,?,?,?,?)");

        long now = System.currentTimeMillis();

        for (Word word : wordList) {
            stmt.bindLong(1, word.getId());
            stmt.bindLong(2, word.getViewNum());
            stmt.bindString(3, word.getWordMeaning());
            stmt.bindString(4, word.getWord());
            stmt.bindLong(5, word.getIsunderstand());
            stmt.bindLong(6, wordbookId);
            stmt.bindString(7, word.getEnPhonetic());
            stmt.bindString(8, word.getUsPhonetic());
            stmt.bindLong(9, word.getGmtCreate());

            if (word.getReviewLevel() != null) {
                stmt.bindLong(10, word.getReviewLevel());
            } else {
                stmt.bindLong(10, 0);
            }

            if (word.getNextReviewDate() != null) {
                stmt.bindLong(11, word.getNextReviewDate());
            } else {
                stmt.bindLong(11, now);
            }

            stmt.executeInsert();
        }

        DbContext.count.addAndGet(-1);
    }

    /**
     * For each tata word in this book, checks whether the same word (case-insensitive) is marked
     * understood in any of the user's own word books. If so, isunderstand is set to 1 on the tata
     * rows with that wordId for this user. Those rows can belong to any tata book, since the
     * update doesn't filter by book.
     */
    public void markTataWordsUnderstood(long userId, final int wordBookId) {

        DbContext.count.addAndGet(1);
        List<Word> failWords = getTataWords(userId, wordBookId);

        SQLiteStatement statement = getDbHelper().getDb().compileStatement("update tata_word_book_detail set isunderstand = ? " +
                "where wordId = ? and userId = ?");
        // The user id is bound once. SQLiteStatement keeps its bindings between executions, so
        // only the value and the word id are rebound in the loop.
        statement.bindLong(3, userId);

        for (Word word : failWords) {

            List<String[]> dataList = getDbHelper().queryList("select b.isunderstand from word_book a join word_book_detail b " +
                    "on a.wordBookId = b.wordBookId where " +
                    "a.userId = ? and word = ? COLLATE NOCASE and b.isunderstand = 1 limit 1",
                    new String[]{userId + "", word.getWord()});

            if (!dataList.isEmpty()) {
                statement.bindLong(1, 1);
                statement.bindLong(2, word.getId());
                statement.executeUpdateDelete();
            }
        }

        DbContext.count.addAndGet(-1);
    }

    /**
     * 设置词典是否启用用于查询
     */
    public void setDictSelected(int id, boolean isSelected) {
        getDbHelper().executeSQL("update online_dict set selected = ? where _id = ?",
                new String[]{isSelected ? "1" : "0", id + ""});
    }

    public void updateOnlineDict(@NonNull OnlineDict dict) {
        getDbHelper().executeSQL("update online_dict set dictName = ? , dictUrl = ? where _id = ?",
                new String[]{dict.getDictName(), dict.getDictUrl(), dict.getId() + ""});
    }

    @WorkerThread
    public void updateTataUnderstand(long userId, String wordIds, int understand) {
        DbContext.count.addAndGet(1);
        String sql = "update tata_word_book_detail" +
                " set isunderstand = ? " + (understand == 0 ? ",reviewLevel = 0 " : "") +
                " where wordId = ? and userId = ?";
        SQLiteStatement statement = getDbHelper().getDb().compileStatement(sql);

        String[] wordIdList = wordIds.split(",");
        statement.bindLong(1, understand);
        statement.bindLong(3, userId);
        for (String id : wordIdList) {
            statement.bindLong(2, Integer.parseInt(id));
            statement.executeUpdateDelete();
        }
        DbContext.count.addAndGet(-1);
    }

    @WorkerThread
    public void updateWordBookUnderstand(long userId, String wordIds, int understand) {
        DbContext.count.addAndGet(1);
        String sql = "select wordBookId from word_book where userId = " + userId;
        List<String[]> dataList = getDbHelper().queryList(sql, new String[0]);
        sql = "update word_book_detail" +
                " set isunderstand = ? " + (understand == 0 ? ",reviewLevel = 0 " : "") +
                " where wordBookId = ? and wordId = ?";
        SQLiteStatement statement = getDbHelper().getDb().compileStatement(sql);

        String[] wordIdList = wordIds.split(",");
        statement.bindLong(1, understand);
        for (String[] data : dataList) {
            statement.bindLong(2, Long.parseLong(data[0]));
            for (String id : wordIdList) {
                statement.bindLong(3, Integer.parseInt(id));

                statement.executeUpdateDelete();
            }
        }
        DbContext.count.addAndGet(-1);
    }

    @WorkerThread
    public void updateReviewLevels(long userId, String wordIds) {
        DbContext.count.addAndGet(1);
        SQLiteDatabase db = getDbHelper().getDb();
        SQLiteStatement statement = db.compileStatement("update tata_word_book_detail set reviewLevel = ?," +
                " nextReviewDate = ? where wordId = ? and " +
                "userId = ?");
        StringBuilder wordId2 = new StringBuilder();

        String[] wordIdList = wordIds.split(",");
        for (String id : wordIdList) {
            // Stays 0 when the word has passed the last interval, so finished words are stored
            // with nextReviewDate 0.
            long nextReviewTime = 0;
            List<String[]> dataList = getDbHelper().queryList("select max(reviewLevel) from tata_word_book_detail where wordId = ?" +
                            " and userId = ?",
                    new String[]{id, userId + ""});

            if (!dataList.isEmpty() && dataList.get(0)[0] != null) {

                int reviewLevel = Integer.parseInt(dataList.get(0)[0]);

                // Worked example: a stored level of 2 gives 3 days, so TimeUtil.getDateEndTime(now
                // + 3 days) is stored and the level becomes 3. A stored level of 5 or more gets
                // time 0 and is collected for the understood report below.
                if (reviewLevel >= REVIEW_INTERVALS.length) {
                    //已经是最后一步了，无需设置下次复习时间
                    wordId2.append(id).append(",");
                } else {
                    //设置下次复习时间
                    nextReviewTime = TimeUtil.getDateEndTime(System.currentTimeMillis() +
                            REVIEW_INTERVALS[reviewLevel] * TimeUtil.oneDayTime);

                }
                reviewLevel += 1;
                statement.bindLong(1, reviewLevel);
                statement.bindLong(2, nextReviewTime);
                statement.bindLong(3, Integer.parseInt(id));
                statement.bindLong(4, userId);
                statement.executeUpdateDelete();
            }

        }
        // Drops the trailing comma and sends the finished ids to DictDataMan as understood (1).
        // The listener is empty, so the outcome doesn't affect the local rows.
        if (wordId2.length() != 0) {
            wordId2.deleteCharAt(wordId2.length() - 1);
            DictDataMan.getInstance().updateWordUnderstand(wordId2.toString(), 1, new HttpModuleHandleListener() {
                @Override
                public void onComplete(Object o, Object o1) {

                }

                @Override
                public void onFail(Object o, String s) {

                }
            });
        }
        DbContext.count.addAndGet(-1);
    }

    @WorkerThread
    public void updateWordBookReviewLevels(long userId, String wordIds) {
        DbContext.count.addAndGet(1);
        SQLiteDatabase db = getDbHelper().getDb();
        SQLiteStatement statement = db.compileStatement("update word_book_detail set reviewLevel = ?," +
                " nextReviewDate = ? where wordId = ? and " +
                "wordBookId = ?");
        String sql = "select max(reviewLevel) from word_book_detail where wordId = ?" +
                " and wordBookId in (" +
                "select wordBookId from word_book where userId = ?" + ")";
        // Groups finished word ids by book id, so that each book is reported to DictDataMan with
        // its own comma-separated list.
        Map<Integer, StringBuffer> wordId2 = new HashMap<>();
        String[] wordIdList = wordIds.split(",");
        for (String id : wordIdList) {
            long nextReviewTime = 0;
            List<String[]> dataList = getDbHelper().queryList(sql, new String[]{id, userId + ""});

            if (!dataList.isEmpty() && dataList.get(0)[0] != null) {
                int reviewLevel = Integer.parseInt(dataList.get(0)[0]);
                if (reviewLevel < REVIEW_INTERVALS.length) {
                    nextReviewTime = TimeUtil.getDateEndTime(System.currentTimeMillis() +
                            REVIEW_INTERVALS[reviewLevel] * TimeUtil.oneDayTime);
                }

                statement.bindLong(1, reviewLevel + 1);
                statement.bindLong(2, nextReviewTime);
                statement.bindLong(3, Integer.parseInt(id));

                // The user's book list is read again for each id, and the word's update is run
                // against every book in it.
                List<String[]> bookList = getDbHelper().queryList("select wordBookId from word_book where userId = ?",
                        new String[]{userId + ""});

                for (String[] data : bookList) {
                    int wordbookId = Integer.parseInt(data[0]);
                    statement.bindLong(4, wordbookId);
                    int changed = statement.executeUpdateDelete();

                    // Only books where the update actually changed a row get the id. A word
                    // missing from a book is therefore not reported for that book.
                    if (changed > 0 && reviewLevel >= REVIEW_INTERVALS.length) {
                        //已经是最后一步了，无需设置下次复习时间
                        if (wordId2.get(wordbookId) == null) {
                            wordId2.put(wordbookId, new StringBuffer());
                        }
                        wordId2.get(wordbookId).append(id).append(",");
                    }
                }
            }


        }
        if (wordId2.size() != 0) {
            for (Map.Entry<Integer, StringBuffer> entry : wordId2.entrySet()) {
                entry.getValue().deleteCharAt(entry.getValue().length() - 1);
                DictDataMan.getInstance().updateWordBookWordUnderstand(entry.getKey() + "", entry.getValue().toString(), 1, new HttpModuleHandleListener() {
                    @Override
                    public void onComplete(Object o, Object o1) {

                    }

                    @Override
                    public void onFail(Object o, String s) {

                    }
                });
            }

        }
        DbContext.count.addAndGet(-1);
    }

    @WorkerThread
    public void moveWordBookDetails(String wordIds, String newWordBookId, String oldWordBookId) {
        DbContext.count.addAndGet(1);
        try {
            String[] wordList = wordIds.split(",");
            SQLiteStatement stmt1 = getDbHelper().getDb().compileStatement("delete from word_book_detail where word = ? COLLATE NOCASE " +
                    "and wordBookId = ?");
            SQLiteStatement stmt2 = getDbHelper().getDb().compileStatement("update word_book_detail set wordBookId = ? where" +
                    " word = ? COLLATE NOCASE" +
                    " and wordBookId = ?");
            stmt1.bindLong(2, Integer.parseInt(newWordBookId));
            stmt2.bindLong(1, Integer.parseInt(newWordBookId));
            stmt2.bindLong(3, Integer.parseInt(oldWordBookId));
            for (String word : wordList) {
                stmt1.bindString(1, word);
                stmt1.executeUpdateDelete();
                stmt2.bindString(2, word);
                stmt2.executeUpdateDelete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbContext.count.addAndGet(-1);
        }
    }

    @WorkerThread
    public void deleteWordBookDetails(List<Integer> wordIds, long userId) {
        DbContext.count.addAndGet(1);
        String sql = "select wordBookId from word_book where userId = " + userId;
        List<String[]> bookList = getDbHelper().queryList(sql, new String[0]);
        SQLiteStatement statement = getDbHelper().getDb().compileStatement("delete from word_book_detail where wordId = ? and " +
                "wordBookId = ?");

        for (String[] oneBook : bookList) {
            statement.bindLong(2, Integer.parseInt(oneBook[0]));
            for (int swordId : wordIds) {
                statement.bindLong(1, swordId);
                statement.executeUpdateDelete();
            }
        }
        DbContext.count.addAndGet(-1);
    }

    /**
     * Returns the first case-insensitive match in the book, or -1 when the word is not there.
     */
    public int getWordId(int wordBookId, String word) {
        List<String[]> dataList = getDbHelper().queryList("select wordId from word_book_detail where wordBookId = ? and word = ? COLLATE NOCASE",
                new String[]{"" + wordBookId, word});
        if (dataList.isEmpty()) {
            return -1;
        }
        return Integer.parseInt(dataList.get(0)[0]);
    }

    /**
     * Unlike getWordId, this matches the word with its exact case and searches all tata rows, of
     * any user or book. It returns -1 when nothing matches.
     */
    public int getTataWordId(String word) {
        List<String[]> dataList = getDbHelper().queryList("select wordId from tata_word_book_detail where word = ?",
                new String[]{word});
        if (dataList.isEmpty()) {
            return -1;
        }
        return Integer.parseInt(dataList.get(0)[0]);
    }

    /**
     * 获取词语所在单词本id
     */
    public int getWordBookIdForWord(String word, long userId) {
        List<String[]> dataList = getDbHelper().queryList("select a.wordBookId from word_book a join word_book_detail b on a.wordBookId = b.wordBookId where " +
                "a.userId = ? and b.word = ? COLLATE NOCASE", new String[]{userId + "", word});
        if (dataList.isEmpty()) {
            return -1;
        }
        return Integer.parseInt(dataList.get(0)[0]);
    }

    /**
     * True if the user has at least one tata row for this book; the limit of 1 keeps the check to
     * a single row.
     */
    public boolean isWordInTataBook(long userId, int wordbookId) {
        List<String[]> dataList = getDbHelper().queryList("select * from tata_word_book_detail where userId = ?" +
                " and wordBookId = ? limit 1", new String[]{userId + "", wordbookId + ""});
        return dataList.size() > 0;
    }

    /**
     * 判断用户是否把该单词加入单词本
     */
    public boolean isWordInUserBooks(String word, long userId) {

        List<String[]> dataList = getDbHelper().queryList("select * from word_book a join word_book_detail b on a.wordBookId = b.wordBookId where " +
                "a.userId = ? and b.word = ? COLLATE NOCASE", new String[]{userId + "", word});

        return dataList.size() > 0;
    }

    @WorkerThread
    public boolean isWordInBook(String word, int wordBookId) {
        List<String[]> dataList = getDbHelper().queryList("select * from word_book_detail where word = ? COLLATE NOCASE " +
                "and wordBookId = ?", new String[]{word, wordBookId + ""});

        return dataList.size() > 0;
    }

    /**
     * Inserts a single book row. Unlike saveWordBooks, it doesn't remove the user's other books
     * first.
     */
    public void insertWordBook(WordBook book, long userId) {
        String sql = "insert into word_book" +
                "(wordBookName,cover,wordBookId,status,userId,wordCount,gmtCreate) values (?,?,?,?,?,?,?)";
        getDbHelper().executeSQL(sql, new String[]{book.getWordBookName(), book.getCover(), book.getId() + "", book.getStatus() + "", userId + "",
                book.getWordNum() + "", book.getGmtCreate() + ""});

    }

    @WorkerThread
    public void updateWordCount(int wordBookId, int count) {
        List<String[]> dataList = getDbHelper().queryList("select wordCount from word_book where wordBookId = ?", new String[]{wordBookId + ""});
        if (dataList.isEmpty()) {
            return;
        }
        count = Integer.parseInt(dataList.get(0)[0]) + count;
        getDbHelper().executeSQL("update word_book set wordCount = ? where wordBookId = ?", new String[]{count + "", wordBookId + ""});
    }

    /**
     * A word new to the book is inserted with reviewLevel 0 and nextReviewDate now. A word already
     * there only gets viewNum, isunderstand and gmtCreate updated, so its meaning, phonetics and
     * review progress stay as they were.
     */
    public void saveWordToBook(Word word, int wordBookId) {
        List<String[]> dataList = getDbHelper().queryList("select viewNum from word_book_detail where wordId = ? and wordBookId = ?",
                new String[]{word.getId() + "", wordBookId + ""});
        if (dataList.isEmpty()) {
            String sql = "insert into word_book_detail (wordId,viewNum,wordMeaning,word,isunderstand,wordBookId,enPhonetic,usPhonetic,gmtCreate,reviewLevel,nextReviewDate) values " +
                    "(?,?,?,?,?,?,?,?,?,?,?)";
            String[] params = new String[]{word.getId() + "", word.getViewNum() + "", word.getWordMeaning(), word.getWord(),
                    word.getIsunderstand() + "", wordBookId + "", word.getEnPhonetic(), word.getUsPhonetic(),
                    word.getGmtCreate() + "", "0", System.currentTimeMillis() + ""
            };
            getDbHelper().executeSQL(sql,params);
        } else {
            String sql = "update word_book_detail set viewNum = ? , isunderstand = ? , gmtCreate = ? where wordId = ? and wordBookId = ?";
            String[] params = new String[]{word.getViewNum() + "", word.getIsunderstand() + "", word.getGmtCreate() + "",
                    word.getId() + "", wordBookId + ""};
            getDbHelper().executeSQL(sql, params);
        }

    }

    /**
     * Empties query_result, which also resets every word's stored lookup count to 0 for
     * popQueryNum.
     */
    public void clearQueryResults() {
        getDbHelper().execSQL("delete from query_result");
        ArrayList<DictQueryWordBean> list = new ArrayList<>();
    }

    /**
     * 取出查询结果
     */
    @WorkerThread
    public List<DictQueryWordBean> getQueryResults() {
        List<String[]> listMap = getDbHelper().queryList("select _id,word,translation ,contentJson,query_num from query_result order by _id desc", new String[0]);
        List<DictQueryWordBean> list = new ArrayList<>();

        for (String[] hashMap : listMap) {
            try {
                DictQueryWordBean bean = parseQueryBean(hashMap);
                bean.setQuery_num(Integer.parseInt(hashMap[4]));
                list.add(bean);
            } catch (Exception e) {

            }
        }

        return list;
    }

    /**
     * Reads the columns of a select * from online_dict by position: _id, name, URL, selected,
     * createTime, createUserId, dictType. A stored 1 means selected; any other value means not
     * selected.
     */
    private OnlineDict parseOnlineDict(String[] map) {

        OnlineDict onlineDict = new OnlineDict();
        onlineDict.setId(Integer.parseInt(map[0]));
        onlineDict.setDictName(map[1]);
        onlineDict.setDictUrl(map[2]);
        onlineDict.setSelected(Integer.parseInt(map[3]) == 1);
        onlineDict.setCreateTime(Long.parseLong(map[4]));
        onlineDict.setCreateUserId(Long.parseLong(map[5]));
        onlineDict.setDictType(Integer.parseInt(map[6]));

        return onlineDict;
    }

    private DictQueryWordBean parseQueryBean(String[] hashMap) {
        DictQueryWordBean bean;
        String contentJsonStr = hashMap[3];
        // An empty contentJson falls back to a bean built from the word column and a one-item
        // translation list. That item is the list text that saveQueryResult stored.
        if (!TextUtils.equals(contentJsonStr, "")) {
            bean = new Gson().fromJson(contentJsonStr, DictQueryWordBean.class);
        } else {
            bean = new DictQueryWordBean();
            bean.setQuery(hashMap[1]);
            List<String> list = new ArrayList<>();
            list.add(hashMap[2]);
            bean.setTranslation(list);
        }
        return bean;
    }

    /**
     * 获取许多在线词典（包含系统和用户自定义）
     */
    public List<OnlineDict> getOnlineDicts(Long userId) {
        List<OnlineDict> onlineDicts = new ArrayList<>();

        List<String[]> listMap = getDbHelper().queryList("select * from online_dict where createUserId = ?", new String[]{"-1"});
        try {
            for (String[] hashMap : listMap) {
                onlineDicts.add(parseOnlineDict(hashMap));
            }
            if (userId == null) {
                return onlineDicts;
            }
        } catch (Exception e) {
            return onlineDicts;
        }
        listMap = getDbHelper().queryList("select * from online_dict where createUserId = ?",
                new String[]{userId + ""});
        try {
            for (String[] hashMap : listMap) {
                onlineDicts.add(parseOnlineDict(hashMap));
            }
        } catch (Exception e) {

        }
        return onlineDicts;
    }

    /**
     * 添加一个自定义在线词典
     *
     * @return 自定义在线词典成功以后，再次查出该词典信息
     */
    public OnlineDict addOnlineDict(@NonNull OnlineDict dict) {
        long now = System.currentTimeMillis();
        getDbHelper().executeSQL("insert into online_dict (dictName,dictUrl,selected,createTime,createUserId,dictType) values (?,?,?,?,?,?)",
                new String[]{dict.getDictName(), dict.getDictUrl(), "1", now + "", dict.getCreateUserId() + "", 1 + ""});

        List<String[]> listMap = getDbHelper().queryList("select * from online_dict where createUserId = ? order by createTime desc limit 1",
                new String[]{dict.getCreateUserId() + ""});
        if (listMap.isEmpty()) {
            return null;
        }
        return parseOnlineDict(listMap.get(0));
    }

    @WorkerThread
    public void deleteOnlineDict(int id) {
        // The id is joined into the SQL text, so this only ever deletes a single row by _id.
        String sql = "delete from online_dict where _id = " + id;
        getDbHelper().execSQL(sql);
    }

    @WorkerThread
    public void deleteWordBook(int wordBookId) {
        // Removes the book row only; its word_book_detail rows are not touched here.
        String sql = "delete from word_book where wordBookId = " + wordBookId;
        getDbHelper().execSQL(sql);
    }

    /**
     * Newest first by _id. Columns are read by position: 1 is the word, 4 and 5 are the source
     * dictionary's English and Chinese names.
     */
    public List<LocalWord> getLocalWordHistory() {

        List<String[]> dataList = getDbHelper().queryList("select * from local_word_query_history order by _id desc", new String[0]);
        List<LocalWord> words = new ArrayList<>();
        for (String[] item : dataList) {
            LocalWord word = new LocalWord();
            word.setLocalWord(item[1]);
            word.setFromDictEnName(item[4]);
            word.setFromDictChName(item[5]);
            words.add(word);
        }
        return words;
    }

    /**
     * 获取词典查询结果（分页）
     *
     * @param page 从1开始
     * @return 该页面的所有词语查询
     */
    @WorkerThread
    public List<DictQueryWordBean> getQueryResultsPage(int page) {
        List<DictQueryWordBean> allResults = getQueryResults();
        List<DictQueryWordBean> results = new ArrayList<>();
        for (int i = 0; i < allResults.size(); i++) {
            if ((i / pageSize + 1) != page) {
                continue;
            }
            results.add(allResults.get(i));
        }

        return results;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Expects columns in the order _id, wordId, viewNum, wordMeaning, word, isunderstand,
     * wordBookId, usPhonetic, enPhonetic, gmtCreate, nextReviewDate, reviewLevel. Callers using
     * select * rely on the table's own columns being in that order. A parse failure stops at that
     * field, leaving the later numeric fields at the Word defaults.
     */
    private Word parseWord(String[] data) {

        Word word = new Word();
        word.setWordMeaning(data[3]);
        word.setWord(data[4]);
        word.setUsPhonetic(data[7]);
        word.setEnPhonetic(data[8]);
        try {
            if (data[1] != null)
                word.setId(Integer.valueOf(data[1]));
            word.setViewNum(Integer.valueOf(data[2]));
            if (data[5] != null)
                word.setIsunderstand(Integer.valueOf(data[5]));
            word.setWordBookId(Integer.valueOf(data[6]));
            word.setGmtCreate(Long.parseLong(data[9]));
            word.setNextReviewDate(Long.parseLong(data[10]));
            word.setReviewLevel(Integer.parseInt(data[11]));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return word;
    }

    public List<Word> getTataWords(long userId, int wordbookId) {

        List<String[]> dataList = getDbHelper().queryList("select _id,wordId,viewNum,wordMeaning,word,isunderstand,wordBookId,usPhonetic,enPhonetic,gmtCreate,nextReviewDate,reviewLevel" +
                " from tata_word_book_detail where userId = ? and wordBookId = ?", new String[]{userId + "", wordbookId + ""});
        List<Word> words = new ArrayList<>();
        for (String[] item : dataList) {
            Word word = parseWord(item);
            word.setTataWordBook(true);
            words.add(word);
        }
        return words;
    }

    /**
     * When understand is 0, the flag picks between words never reviewed (reviewLevel 0) and words
     * in the review cycle (levels 1 to 5). With any other understand value the flag is ignored.
     */
    public List<Word> getTataWordsByUnderstand(long userId, int wordbookId, int understand, boolean nextReviewDate) {
        String sql = "select _id,wordId,viewNum,wordMeaning,word,isunderstand,wordBookId,usPhonetic,enPhonetic,gmtCreate,nextReviewDate,reviewLevel" +
                " from tata_word_book_detail where userId = ? and wordBookId = ? and isunderstand = ?";
        if (understand == 0) {
            sql += nextReviewDate ? " and reviewLevel = 0" : " and reviewLevel > 0 and reviewLevel <= " + REVIEW_INTERVALS.length;
        }
        List<String[]> dataList = getDbHelper().queryList(sql, new String[]{userId + "", wordbookId + "", understand + ""});

        List<Word> words = new ArrayList<>();
        for (String[] item : dataList) {
            Word word = parseWord(item);
            word.setTataWordBook(true);
            words.add(word);
        }
        return words;
    }

    /**
     * 获取某个用户的所有生词本的全部单词
     */
    @WorkerThread
    public List<Word> getAllWordsOfUser(String userId) {
        DbContext.count.addAndGet(1);
        List<Word> wordList = new ArrayList<>();
        List<String[]> bookList = getDbHelper().queryList("select wordBookId,wordBookName from word_book where userId = ?", new String[]{userId});
        List<Word> words = new ArrayList<>();
        for (String[] book : bookList) {
            List<String[]> dataList = getDbHelper().queryList("select * from word_book_detail where wordBookId = ?", new String[]{book[0]});
            for (String[] item : dataList) {
                Word word = parseWord(item);
                word.setTataWordBook(false);
                wordList.add(word);
            }
        }
        DbContext.count.addAndGet(-1);
        return wordList;
    }

    /**
     * Logs a millisecond time in the device's default time zone as year-month-day
     * hours:minutes:seconds.
     */
    private void printTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Log.d("TimeDebug", "print: " + formatter.format(calendar.getTime()));
    }

    /**
     * 获取单词本里的所有单词
     */
    public List<Word> getWordsInBook(int wordBookId) {
        List<String[]> dataList = getDbHelper().queryList("select * from word_book_detail where wordBookId = ?", new String[]{wordBookId + ""});
        List<Word> wordList = new ArrayList<>();
        for (String[] item : dataList) {
            Word word = parseWord(item);
            word.setTataWordBook(false);
            wordList.add(word);
        }
        return wordList;
    }

    /**
     * 获取单词本
     */
    public List<WordBook> getWordBooks(String userId) {
        List<String[]> dataList = getDbHelper().queryList("select * from word_book where userId = ? order by gmtCreate", new String[]{userId});
        List<WordBook> wordBookList = new ArrayList<>();
        for (String[] item : dataList) {
            WordBook book = new WordBook();
            book.setWordBookName(item[1]);
            book.setCover(item[2]);
            book.setId(Integer.valueOf(item[3]));
            book.setStatus(Integer.valueOf(item[4]));
            book.setUserId(Integer.valueOf(item[5]));
            book.setWordNum(Integer.valueOf(item[6]));
            book.setGmtCreate(Long.valueOf(item[7]));
            wordBookList.add(book);
        }
        return wordBookList;
    }

    /**
     * 获取某个单词本的复习单词
     *
     * @param isReviewTimeZero 是否复习等级为0
     */
    public List<Word> getWordsByLevel(int wordBookId, int understand, boolean isReviewTimeZero) {

        String sql = "select * from word_book_detail where wordBookId = ? and isunderstand = ?";
        if (understand == 0) {
            sql += isReviewTimeZero ? " and reviewLevel = 0" : " and reviewLevel > 0 and reviewLevel <= " + REVIEW_INTERVALS.length;
        }
        List<String[]> dataList = getDbHelper().queryList(sql, new String[]{wordBookId + "", understand + ""});
        List<Word> wordList = new ArrayList<>();

        for (String[] item : dataList) {
            Word word = parseWord(item);
            word.setTataWordBook(false);
            wordList.add(word);
        }
        return wordList;

    }

    /**
     * 保存查词历史
     *
     * @param word           单词
     * @param fromDictEnName 从某个在线词典搜到
     */
    public boolean addLocalQueryHistory(String word, String fromDictEnName) {
        if (hasLocalQueryHistory(word))
            return true;
        String sql = "insert into local_word_query_history (word,fromDictEnName) values (?,?)";
        getDbHelper().executeSQL(sql, new String[]{word, fromDictEnName});
        if (hasLocalQueryHistory(word))
            return true;
        return false;
    }

    /**
     * 保存查词历史
     *
     * @param word           单词
     * @param fromDictEnName 从某个在线词典搜到
     */
    public boolean addLocalQueryHistoryDetailed(String word, String wordTranslate, String wordmeaning,
                                                String whichDict, String fromDictEnName) {
        if (hasLocalQueryHistory(word))
            return true;
        // The arguments map to columns in this order: wordTranslate goes to wordMeaning,
        // wordmeaning to dictVersion, whichDict to fromDictChName, and fromDictEnName to
        // fromDictEnName.
        String sql = "insert into local_word_query_history (word,wordMeaning,dictVersion,fromDictChName,fromDictEnName) values (?,?,?,?,?)";
        getDbHelper().executeSQL(sql, new String[]{word, wordTranslate, wordmeaning, whichDict, fromDictEnName});
        if (hasLocalQueryHistory(word))
            return true;
        return false;
    }

    /**
     * 判断是否有过查询该单词
     */
    public boolean hasLocalQueryHistory(String word) {
        String sql = "select * from local_word_query_history where word = ?";
        List<String[]> dataList = getDbHelper().queryList(sql, new String[]{word});
        if (dataList.size() > 0)
            return true;
        return false;
    }

    @WorkerThread
    public void clearLocalQueryHistory() {
        getDbHelper().execSQL("delete from local_word_query_history");
    }
}
