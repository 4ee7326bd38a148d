package com.pelterio.radishdict;

import com.tormevex.rwordbook.DbContext;
import com.tormevex.rwordbook.DbSupport;

/**
 * Base of DictQueryDbMan: its tables in the app's wordbook.db, made on first use, the built-in online dictionaries
 * (createUserId -1) with them. Each getDbHelper() call opens the database again; a statement closes it when no other
 * call through a DbContext is in flight.
 */
public class BaseDataMan extends DbSupport {
    private static final String[] TABLES = {
            "create table if not exists word_book(_id integer primary key autoincrement,wordBookName text,cover text," +
                    "wordBookId integer,status integer,userId integer,wordCount integer,gmtCreate integer)",
            "create table if not exists word_book_detail(_id integer primary key autoincrement,wordId integer," +
                    "viewNum integer,wordMeaning text,word text,isunderstand integer,wordBookId integer," +
                    "usPhonetic text,enPhonetic text,gmtCreate integer,nextReviewDate integer,reviewLevel integer)",
            "create table if not exists tata_word_book_detail(_id integer primary key autoincrement,wordId integer," +
                    "viewNum integer,wordMeaning text,word text,isunderstand integer,wordBookId integer," +
                    "usPhonetic text,enPhonetic text,gmtCreate integer,nextReviewDate integer,reviewLevel integer," +
                    "userId integer)",
            "create table if not exists online_dict(_id integer primary key autoincrement,dictName text,dictUrl text," +
                    "selected integer,createTime integer,createUserId integer,dictType integer)",
            "create table if not exists local_word_query_history(_id integer primary key autoincrement,word text," +
                    "wordMeaning text,dictVersion text,fromDictEnName text,fromDictChName text)",
            "create table if not exists dict_handler_result(word text,json text)"};
    /** Name and address ({w} is the word) of each built-in online dictionary, in their first order. */
    private static final String[][] ONLINE_DICTS = {
            {"有道词典", "https://m.youdao.com/dict?le=eng&q={w}"},
            {"必应词典", "https://cn.bing.com/dict/search?q={w}"},
            {"剑桥词典", "https://dictionary.cambridge.org/dictionary/english-chinese-simplified/{w}"}};

    protected BaseDataMan() {
        boolean fresh = getDbHelper().queryList("select name from sqlite_master where type = 'table' and name = ?",
                new String[]{"online_dict"}).isEmpty();
        for (String table : TABLES) {
            getDbHelper().execSQL(table);
        }
        if (fresh) {
            for (String[] dict : ONLINE_DICTS) {
                getDbHelper().executeSQL("insert into online_dict (dictName,dictUrl,selected,createTime,createUserId," +
                        "dictType) values (?,?,1,?,-1,0)", new String[]{dict[0], dict[1], System.currentTimeMillis() + ""});
            }
        }
    }

    public DbContext getDbHelper() {
        return getSystemDbContext();
    }
}
