/*
 * Shows the app list in a ListView inside a pull-to-refresh layout. On the first resume it shows
 * the cached list at once and then asks the server for a fresh one; each later swipe fetches
 * again. A tap launches the app if its package is installed. Otherwise, depending on its click
 * type, it either confirms and starts an APK download or opens the landing page. Each fetched list
 * replaces the rows rather than adding to them.
 */
package com.tormevex.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tormevex.appupdate.AppDData;
import com.tormevex.appupdate.AppDownload;
import com.tormevex.base.ETActivity;
import com.tormevex.base.ForwardHelper;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.Utils;
import com.tormevex.base.view.SwDialog;
import com.umeng.analytics.MobclickAgent;

import app.ixdetec.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class TataAppActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Makes the cache load, the network fetch and the impression log run once per activity
	 * instance, on the first onResume only, not on every return to the screen.
	 */
	private boolean firstFlag = true;
	private SwipeRefreshLayout mSwipeLayout;
	View setHeadBtn;
	Handler handler = new Handler(); 
	Timer timer;
	private Long menuId;
	private String menuName;
	private TextView desc;

	/**
	 * Starts this screen from the given activity and applies the custom enter and exit animations.
	 */
	public static void toTataAppActivity(Activity parentActivity)
	{
		Intent intent = new Intent(parentActivity, TataAppActivity.class);
		parentActivity.startActivity(intent);
		parentActivity.overridePendingTransition(R.anim.activity_in,R.anim.activity_out);
	}
	
	/**
	 * Fills the list from the last saved JSON before any network result arrives; with nothing
	 * cached, the list is empty.
	 */
	private void loadCache(){
		List<TataApp> listTataApp = TataAppDataMan.getDataMan().loadTataAppCache();
		refreshPullData(listTataApp);
	}
	
	/**
	 * The result object is the List<TataApp> built by the convert step in
	 * TataAppDataMan.listTataApp. Both callbacks stop the refresh spinner. A failure shows the
	 * empty-list message but keeps whatever rows are already shown.
	 */
	private void onLoad() {
		TataAppDataMan.getDataMan().listTataApp(new HttpModuleHandleListener(){

			@Override
			public void onComplete(Object tag, Object o) {
				List<TataApp> rows = (List<TataApp>)o;
				refreshPullData(rows);
				mSwipeLayout.setRefreshing(false);
			}

			@Override
			public void onFail(Object tag, String msg) {
				desc.setText("当前列表没有内容");
				mSwipeLayout.setRefreshing(false);
			}
			
		});
	}

	public void clearData(){
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * A null list leaves the current rows untouched. Otherwise the adapter's addAll clears its
	 * list before adding, so showing the cache and then the network rows does not duplicate
	 * entries.
	 */
	public void refreshPullData(List<TataApp> rows){
		if(rows == null){
			return ;
		}
		mAdapter.addAll(rows);
	}
	
	/**
	 * Downloads only after the user confirms. The landing page is passed as the download URL, and
	 * the title is passed as the name that AppDownload turns into the file name.
	 */
	public void downloadApp(final TataApp app){
		SwDialog dialog = new SwDialog(this,"下载","你确定要下载"+app.getTitle()+"吗?");
		dialog.setOkListener(new SwDialog.DialogListener() {
			
			@Override
			public void handle() {
				AppDData data = new AppDData(app.getLandpage(),app.getTitle());
				AppDownload downloadUtil = new AppDownload(TataAppActivity.this,data);
				downloadUtil.startDownload();
				BehaviourLogUtils.sendBehaviourLog(TataAppActivity.this, "-tata-app-download",BehaviourLogUtils.getValueMap().putValue("appTitle", app.getTitle()));
			}
		});
		dialog.show();
		
	}
	
	
	private TataAppAdapter mAdapter;
	private ListView mListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tata_app);
		
		desc = (TextView) this.findViewById(R.id.desc);
		
		mListView = (ListView)this.findViewById(R.id.list_view); 
		
		mAdapter = new TataAppAdapter(this, new ArrayList<TataApp>());
		mListView.setAdapter(mAdapter);
		TextView actionbar = (TextView) findViewById(R.id.title_bar);
		if(menuName != null)
		{
			actionbar.setText(menuName);
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItem returns null for a position outside the adapter's list, so such taps are
				// ignored.
				TataApp app = mAdapter.getItem(position);
				if(app == null){
					return ;
				}
				
				// An empty package name counts as not installed and falls through to the
				// click-type choice.
				boolean isInstalled = !TextUtils.isEmpty(app.getPkn()) && Utils.isAppInstall(app.getPkn(),TataAppActivity.this);
				if(isInstalled) {
				      Intent i= getPackageManager().getLaunchIntentForPackage(app.getPkn());  
				      startActivity(i);
				      BehaviourLogUtils.sendBehaviourLog(TataAppActivity.this, "-tata-app-openPayment",BehaviourLogUtils.getValueMap().putValue("title", app.getTitle()));
				} else{
				      if(app.getClickType() == 1){
				    	  downloadApp(app);
				      } else if(app.getClickType() == 0){
				    	  ForwardHelper.toWebActivity(TataAppActivity.this,app.getLandpage(),app.getTitle());
				      }
				}
				
				
			}
			
		});
		
		
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);

		mSwipeLayout.setOnRefreshListener(this);

		mSwipeLayout.setColorSchemeResources(R.color.swipe_color,
				android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_dark);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The page name matches the one passed to onPageStart in onResume, so each visit is
		// recorded as one start and end pair.
		MobclickAgent.onPageEnd("indexfragment");
	}
	
	@Override
	public void onRefresh() {
		onLoad();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("indexfragment");
		if(firstFlag){
			firstFlag = false;
			loadCache();
			onLoad();
			BehaviourLogUtils.sendBehaviourLog(this, "-tata-app-impress", "");
		}
	}
}
