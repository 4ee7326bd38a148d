/*
 * Lazily created singleton that asks the server for messages through SuperDataMan.handle and saves
 * each one locally through MsgSQLDataMan. receiveMsgs(source, listener) issues the request and
 * converts the JSON reply. The two other entry points wrap it: one only stores the results, and
 * the other also reports to a UI listener how many messages were newly stored.
 */
package com.tormevex.msg;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MsgDataMan   extends SuperDataMan{
	private static MsgDataMan dataMan;

	private MsgDataMan() {

	}

	/**
	 * Synchronized, so concurrent first calls still create a single instance.
	 */
	public static synchronized MsgDataMan getDataMan() {
		if (dataMan == null) {
			dataMan = new MsgDataMan();
		}
		return dataMan;
	}
	
	public void receiveMsgs(String source, final HttpModuleHandleListener listener){
		// source is appended to the query string as is; MsgListActivity passes a comma-separated
		// list of categories.
		String url = URLS.TATAERAAPI_URL + "h=ReceiveMsgsHandler&source="+source;
		handle(url, new HashMap(), listener, new IHttpJsonConvert() {
			
			@Override
			public Object convert(String json) {
				// Empty fallback, so the listener receives an empty list instead of an exception
				// when parsing fails.
				List<Msg> msgs = new ArrayList<Msg>();
				try {
					// The reply is parsed into a generic map first, and ReflectionUtil then builds
					// the result from that map.
					HashMap<String, Object> map = ETMan.getMananger().getGson().fromJson(json, HashMap.class) ;
					return ReflectionUtil.fillMapByReflect(Msg.class, map);
				} catch (Exception e) {
					return msgs;
				}
			}
			
		});
	}
	
	public void receiveMsgs(final String source){
		receiveMsgs(source, new HttpModuleHandleListener() {
			
			@Override
			public void onFail(Object tag, String message) {
				
			}
			
			@Override
			public void onComplete(Object tag, Object obj) {
				// Assumes the converter produced a List of Msg.
				List<Msg> items = (List<Msg>) obj;
				for(Msg msg : items){
					MsgSQLDataMan.getDbDataManager().saveMsg(msg);
				}
			}
		});
		
	}
	public void receiveMsgsFromUI(final String source,final HttpModuleHandleListener listener){
		receiveMsgs(source, new HttpModuleHandleListener() {
			
			@Override
			public void onFail(Object tag, String message) {
				if(listener != null){
					listener.onFail(tag, message);
				}
			}
			
			@Override
			public void onComplete(Object tag, Object obj) {
				int count = 0 ;
				List<Msg> items = (List<Msg>) obj;
				for(Msg msg : items){
					// saveMsg returns false when no user is logged in or a message with the same
					// updateTime already exists. For example, if 5 messages arrive and 3 are
					// already stored, count ends at 2.
					boolean br = MsgSQLDataMan.getDbDataManager().saveMsg(msg);
					if(br){
						count ++;
					}
				}
				if(listener != null){
					// The count is passed as a boxed Integer, which MsgListActivity casts back.
					listener.onComplete(tag, count);
				}
				
			}
		});
		
	}
}
