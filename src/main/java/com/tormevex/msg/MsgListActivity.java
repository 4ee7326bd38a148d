/*
 * Screen listing the logged-in user's stored messages. On each resume it shows what is already in
 * the local database, then asks the server for new messages and reloads if any were stored. A long
 * press asks for confirmation and then deletes the message by its updateTime. items is shared with
 * MsgListAdapter, so every change to it is followed by notifyDataSetChanged.
 */
package com.tormevex.msg;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.view.EListView;
import com.tormevex.base.view.SwDialog;
import com.tormevex.base.view.SwipeListView;
import com.tormevex.user.R;

import java.util.ArrayList;
import java.util.List;

public class MsgListActivity extends ETActivity implements EListView.IXListViewListener {

	private SwipeListView mListView;
	private MsgListAdapter mAdapter;
	private boolean isFirst = true;
	private View listViewBtn ;
	private TextView desc ;
	
	/**
	 * Passed by reference to MsgListAdapter; clearing or adding here changes what the adapter
	 * shows.
	 */
	private List<Msg> items = new ArrayList<Msg>();
	Handler handler = new Handler();
	
	/**
	 * Replaces the list with the newest 400 stored messages (offset 0, page size 400, ordered by
	 * id descending).
	 */
	private void onLoad() {
		clearData();
		desc.setText("正在加载...");
		List<Msg> news = MsgSQLDataMan.getDbDataManager().listMsg(0, 400) ;
		if(news != null && news.size() > 0){
			this.refreshPullData(news);
			// refreshPullData has just made the button visible, so the net effect is that it is
			// hidden whenever messages exist; with none, only the text changes.
			listViewBtn.setVisibility(View.GONE);
		}else{
			desc.setText("当前列表没有内容");
		}
	}
	
	private void refreshNewMsgs(){
		MsgDataMan.getDataMan().receiveMsgsFromUI("audio,radio,baike,book,read,person,followread,friend", new HttpModuleHandleListener() {
			
			@Override
			public void onFail(Object tag, String message) {
				
			}
			
			@Override
			public void onComplete(Object tag, Object obj) {
				// obj is the number of newly stored messages, so the list is reloaded only when at
				// least one is new.
				int num = (Integer) obj;
				if(num > 0){
					onLoad();
				}
			}
		});
	}

	public void clearData(){
		items.clear();
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void loginBack(View v) {
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_list);
		listViewBtn = this.findViewById(R.id.noListViewBtn);
		desc = (TextView) this.findViewById(R.id.desc);
		mListView = (SwipeListView) findViewById(R.id.xListView);

		mAdapter = new MsgListAdapter(this, items);
		this.mListView.setAdapter(mAdapter);
		
		this.mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// arg2 is the clicked position, used directly as the index into items.
				final Msg msg = items.get(arg2);
				if(msg == null){
					return false;
				}
				
				SwDialog dialog = new SwDialog(MsgListActivity.this, "删除操作", "你确定要删除此消息吗?");
				dialog.setOkListener(new SwDialog.DialogListener() {
					
					@Override
					public void handle() {
						// Deletion matches on updateTime, so every stored row with that time is
						// removed; the list is then rebuilt from the database.
						MsgSQLDataMan.getDbDataManager().deleteMsgByUpdateTime(msg.getUpdateTime());
						onLoad();
					}
				});
				dialog.show();
				
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onRefresh() {
		onLoad();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFirst) {
			isFirst = false;
		}
		// Runs on every resume, including the first, so the local list appears before the server
		// reply arrives.
		onLoad();
		refreshNewMsgs();
	}

	/**
	 * Appends without clearing, so callers that replace the list must call clearData first, as
	 * onLoad does.
	 */
	public void refreshPullData(List<Msg> newsList){
		if(newsList == null){
			return ;
		}
		if(newsList.size() > 0 ){
			listViewBtn.setVisibility(View.VISIBLE);
		}
		items.addAll(newsList);
		mAdapter.notifyDataSetChanged();
	}
}
