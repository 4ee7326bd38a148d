/*
 * Stores viewed items as JSON rows in the history_tata_acticle table of wordbook.db and reads them
 * back, highest rowid first. The save helpers map each content type onto a TataActicle with a type
 * tag, and saveToHistory hands the insert to a background thread. Reads share one select whose
 * columns are id, time, uuId, content, which parseRow decodes by position. The row-reading and
 * row-writing methods are synchronized on the singleton, so they do not interleave.
 */
package app.localdb;

import com.google.gson.Gson;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.ebase.data.BaikeActicle;
import com.tormevex.ebase.data.Book;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.data.Radio;
import com.tormevex.ebase.data.ReadActicle;
import com.tormevex.ebase.data.TataActicle;

import java.util.ArrayList;
import java.util.List;

/**
 * Browsing history kept in history_tata_acticle in wordbook.db, newest first by rowid.
 */
public class HistoryManager extends DbManager {
    private static HistoryManager instance;

    private HistoryManager() {
        super();
    }

    public static HistoryManager getInstance() {
        if(instance == null) {
            instance = new HistoryManager();
            instance.createTableIfMissing();
        }
        return instance;
    }

    /**
     * Probes the table with a one-row query; any exception is taken to mean the table is missing,
     * and it is then created.
     */
    public void createTableIfMissing() {
        try{
            getSystemDbContext().queryRows("select id from history_tata_acticle limit 1", new String[]{});
        } catch (Exception e) {
            String createTable = "create table history_tata_acticle(id bigint auto_increment,uuId varchar(50),time bigint(20),content text, primary key(id));";
            getSystemDbContext().execute(createTable);
        }
    }

    public synchronized void clearHistory() {
        getSystemDbContext().executeThenClose("delete from history_tata_acticle", new String[] {});
    }

    public synchronized void deleteByTime(String time) {
        getSystemDbContext().executeThenClose("delete from history_tata_acticle where time = ?", new String[] {time});
    }

    /**
     * Returns the newest row, or null when the history is empty.
     */
    public synchronized TataActicle getLatest() {
        List<TataActicle> data = getPage(0, 1);
        if(data.size() > 0)
            return data.get(0);
        return null;
    }

    /**
     * Relies on the select's column order: row[1] is the insert time and row[3] the JSON. The
     * stored time replaces the decoded createTime unless it is not a number. Content that cannot
     * be decoded throws, and callers drop that row.
     */
    public synchronized TataActicle parseRow(String[] row) {
        String contentString = row[3];
        TataActicle act = ETMan.getMananger().getGson().fromJson(contentString, TataActicle.class);

        try{
            act.setCreateTime(Long.parseLong(row[1]));
        } catch (NumberFormatException e) {
        }
        return act;
    }

    public synchronized List<TataActicle> getPage(int offset, int limit) {
        // E.g. getPage(20, 10) skips 20 rows and returns the next 10.
        String sql = "select id,time,uuId,content  from history_tata_acticle order by rowid desc limit " + offset + "," + limit;
        List<String[]> rawData = getSystemDbContext().queryRows(sql, new String[] {});
        List<TataActicle> data = new ArrayList<TataActicle>();
        // Failed rows are dropped, so a page can hold fewer than limit entries.
        for(String[] row : rawData) {
            try{
                data.add(parseRow(row));
            } catch (Exception e) {
            }
        }
        return data;
    }

    public synchronized List<TataActicle> getPageGroupedByDate(int offset, int limit) {
        String sql = "select id,time,uuId,content  from history_tata_acticle order by rowid desc limit " + offset + "," + limit;
        List<String[]> rawData = getSystemDbContext().queryRows(sql, new String[] {});
        List<TataActicle> data = new ArrayList<TataActicle>();
        // Starts empty, so the first parsed row always gets a header. Headers are worked out per
        // call, so a page that begins mid-day repeats that day's header.
        String lastDate = "";
        for(String[] row : rawData) {
            try{
                TataActicle act = parseRow(row);
                String date = TimeUtil.getDate(act.getCreateTime());
                // When the formatted day changes, a synthetic entry with id -2 and the date as
                // title is inserted first. For example, rows from two days give: header, rows,
                // header, rows.
                if(!lastDate.equalsIgnoreCase(date)) {
                    // date header entry
                    TataActicle dateTitle = new TataActicle();
                    dateTitle.setTitle(date);
                    dateTitle.setId(-2);
                    data.add(dateTitle);
                    lastDate = date;
                }
                data.add(act);
            } catch (Exception e) {
            }
        }
        return data;
    }

    public synchronized List<TataActicle> getByUuIds(List<String> ids) {
        // Returning early keeps the IN clause from being empty.
        if(ids.size() < 1) {
            return new ArrayList<TataActicle>();
        }
        String[] args = new String[ids.size()];
        // One placeholder per id, e.g. three ids give "?,?,?" with args in the same order. There
        // is no ORDER BY, so rows come in SQLite's own order.
        StringBuilder inClause = new StringBuilder("?");
        args[0] = String.valueOf(ids.get(0));
        for(int i = 1;i< ids.size();i++) {
            inClause.append(",?");
            args[i] = String.valueOf(ids.get(i));
        }
        String sql = "select id,time,uuId,content  from history_tata_acticle where  uuId in ("+inClause+")";
        List<String[]> rawData = getSystemDbContext().queryRows(sql, args);
        List<TataActicle> data = new ArrayList<TataActicle>();
        for(String[] row : rawData) {
            try{
                data.add(parseRow(row));
            } catch (Exception e) {
            }
        }
        return data;
    }

    public synchronized void save(TataActicle act) {
        // Only the newest row is checked for duplicates. The key is id#type, so id 42 of type book
        // gives "42#book". An item whose key equals the latest row's key is skipped, while an
        // older repeat is stored again.
        TataActicle latest = getLatest();
        String latestId = "";
        if(latest != null) {
            latestId = latest.getId() +"#"+latest.getType();
        }
        if(!latestId.equalsIgnoreCase(act.getId()+"#"+act.getType())) {
            Gson g = ETMan.getMananger().getGson();
            String content = g.toJson(act);
            String param[] = {act.getId() + "#" + act.getType(), System.currentTimeMillis() + "", content};
            getSystemDbContext().executeThenClose("insert into history_tata_acticle(uuId,time ,content) values(?,?,?)", param);
        }
    }

    /**
     * Keeps the source object as target, with a fixed subtitle and the type "baike". Like every
     * save helper, it returns before the row is written.
     */
    public void saveBaike(BaikeActicle baike) {
        TataActicle tata = new TataActicle();
        tata.setTitle(baike.getTitle());
        tata.setId(baike.getId());
        tata.setImgUrl(baike.getImgUrl());
        tata.setTarget(baike);
        tata.setSubtitle("百科");
        tata.setType("baike");
        saveToHistory(tata);
    }

    public void saveBook(Book baike) {
        TataActicle tata = new TataActicle();
        tata.setTitle(baike.getTitle());
        tata.setId(baike.getId());
        tata.setImgUrl(baike.getMainImage());
        tata.setTarget(baike);
        tata.setSubtitle(baike.getSubtitle());
        tata.setTypeName(baike.getCategory());
        tata.setType("book");
        saveToHistory(tata);
    }

    public void saveListen(ListenActicle baike) {
        TataActicle tata = baike.toTataActicle();
        saveToHistory(tata);
    }

    public void saveRadio(Radio baike) {
        TataActicle tata = new TataActicle();
        tata.setTitle(baike.getName());
        tata.setId(baike.getId());
        tata.setImgUrl(baike.getImgUrl());
        tata.setTarget(baike);
        tata.setSubtitle(baike.getRemark());
        tata.setType("radio");
        saveToHistory(tata);
    }

    public void saveRead(ReadActicle baike) {
        TataActicle tata = new TataActicle();
        tata.setTitle(baike.getTitle());
        tata.setId(baike.getId());
        tata.setImgUrl(baike.getImgUrl());
        tata.setTarget(baike);
        tata.setType("read");
        saveToHistory(tata);
    }

    /**
     * Runs save off the calling thread. Because save is synchronized, concurrent calls insert one
     * at a time.
     */
    public void saveToHistory(final TataActicle tataActicle) {
        ThreadHelper.run(new ThreadHelper.BackThreadListener() {
            @Override
            public void background() {
                save(tataActicle);
            }
        });
    }
}
