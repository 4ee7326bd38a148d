/*
 * Stores messages per user in the local msg table and reads them back. Each message is saved whole
 * as Gson JSON in the content column. time, status, type and openId are kept as separate columns
 * so they can be queried and updated. Reading deserializes that JSON and then applies the status
 * column, because marking a message read only updates the column. updateTime serves as the
 * duplicate key, and the singleton's first creation makes sure the table exists.
 */
package com.tormevex.msg;

import android.text.TextUtils;
import android.util.Log;

import com.tormevex.base.ETMan;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

import app.localdb.DbManager;

import java.util.ArrayList;
import java.util.List;

public class MsgSQLDataMan  extends DbManager{

	private static MsgSQLDataMan dbDataManager;

	private MsgSQLDataMan() {

	}

	/**
	 * The first call also runs checkMsgs, so the table exists before any other query.
	 */
	public static MsgSQLDataMan getDbDataManager() {
		if (dbDataManager == null) {
			dbDataManager = new MsgSQLDataMan();
			dbDataManager.checkMsgs();
		}
		return dbDataManager;
	}
	
	/**
	 * Uses a one-row probe query: any exception is taken to mean the table is missing, and the
	 * table is then created.
	 */
	public void checkMsgs(){
		try {
			String sql = "select * from msg limit 1";
			this.getSystemDbContext().queryRows(sql, new String[0]);
		} catch (Exception e) {
			// time holds Msg.updateTime and openId the owning user; id is an auto-increment row
			// key.
			String schame = "create table msg(id bigint auto_increment,type int,content text, time bigint,status int,openId varchar(100),primary key(id));";
			this.getSystemDbContext().execute(schame);
		}
	}
	
	public void deleteMsg(Long id){
		String sql = "delete from msg  where id = ?";
		this.getSystemDbContext().executeThenClose(sql,new String[]{String.valueOf(id)});
	}
	
	public void deleteMsgByUpdateTime(Long time){
		String sql = "delete from msg  where time = ?";
		this.getSystemDbContext().executeThenClose(sql,new String[]{String.valueOf(time)});
	}
	
	/**
	 * Expects rows shaped like listMsg's select: id, content, status. For example, a row ["7",
	 * json with status 0, "1"] yields status 1; an unparseable status keeps the JSON value.
	 */
	public Msg getMsg(String[] row){
		String content = row[1];
		Msg msg = ETMan.getMananger().getGson().fromJson(content, Msg.class);
		if(msg != null){
			try {
				msg.setStatus(Integer.parseInt(row[2]));
			} catch (NumberFormatException e) {
			}
		}
		return msg;
	}
	
	/**
	 * Counts the given user's rows with status 0. If the query result is null, the exception is
	 * caught and 0 is returned.
	 */
	public int getUnReadedMsgNum(String openId){
		String sql = "select id,status from msg where openId = ? and status = 0";
		List<String[]> items = this.getSystemDbContext().queryRows(sql,new String[]{openId});
		try {
			return items.size();
		} catch (Exception e) {
			return 0;
		}
	}
	/**
	 * Matches on time alone, across all users' rows.
	 */
	public boolean isExistMsg(Msg msg){
		String sql = "select id,time from msg where time = ?";
		// Concatenation turns a null updateTime into "null".
		List<String[]> items = this.getSystemDbContext().queryRows(sql,new String[]{""+msg.getUpdateTime()});
		if(items != null && items.size() > 0){
			return true;
		}else{
			return false;
		}
	}
	
	public List<Msg> listMsg(int startFrom,int pageSize){
		List<Msg> list = new ArrayList<Msg>();
		User user = UserDataMan.getUserDataMan().getUser();
		if(user == null ||TextUtils.isEmpty(user.getOpenId())){
			return list;
		}
		// startFrom and pageSize form the LIMIT offset,count clause, with the newest id first.
		String sql = "select id,content ,status from msg where openId = ? order by id desc limit " + startFrom + "," + pageSize ;
		List<String[]> items = this.getSystemDbContext().queryRows(sql,new String[]{user.getOpenId()});
		// A row that fails to parse is logged and skipped, so one bad row does not drop the whole
		// page.
		for(String[] row :items){
			try {
				Msg at = getMsg(row);
				list.add(at);
			} catch (Exception e) {
				Log.w("msg-sql", e);
			}
		}
		
		return list;
	}
	
	/**
	 * Returns true only when a row was inserted. It returns false when there is no logged-in user
	 * or a row with the same time exists.
	 */
	public boolean saveMsg(Msg msg){
		User user = UserDataMan.getUserDataMan().getUser();
		if(user == null ||TextUtils.isEmpty(user.getOpenId())){
			return false;
		}
		
		if(this.isExistMsg(msg)){
			return false;
		}
		
		String sql = "insert into msg(time,status ,content,type,openId) values(?,?,?,?,?)";
		String content = ETMan.getMananger().getGson().toJson(msg);
		// String.valueOf stores a null status or type as the text "null".
		this.getSystemDbContext().executeThenClose(sql,new String[]{String.valueOf(msg.getUpdateTime()),String.valueOf(msg.getStatus()),content,String.valueOf(msg.getType()),String.valueOf(user.getOpenId())});
		
		return true ;
	}
	
	public void setMsgReaded(Long id){
		String sql = "update msg set status = 1  where id = ?";
		this.getSystemDbContext().executeThenClose(sql,new String[]{String.valueOf(id)});
	}
	
	public void setMsgReadedByTime(Long time){
		// Matches on time, so every row with that updateTime is marked read.
		String sql = "update msg set status = 1  where time = ?";
		this.getSystemDbContext().executeThenClose(sql,new String[]{String.valueOf(time)});
	}
}
