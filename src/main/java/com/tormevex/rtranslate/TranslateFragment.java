/*
 * Shows a list of translations. Text or recognised speech entered in the TranslateView goes to
 * TranslateDataMan.queryLine, and the returned meaning is added to the list and stored.
 * updateTranslate then either records the entry with no audio, or uploads the recording on a
 * background thread and writes the returned remote address back through TranslateDataMan.
 * refreshComments reloads the list from TranslateDataMan.listTranslate on first resume, on swipe
 * and after deletes. Camera and gallery picks pass through a crop step that writes into the one
 * image file made in onCreateView, so onCreateView must run before any image request.
 */
package com.tormevex.rtranslate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tormevex.base.AudioMgr;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.FileUploadUtil;
import com.tormevex.base.util.FileUriUtils;
import com.tormevex.base.util.FileUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.SwDialog;
import com.tormevex.base.view.SwListDialog;
import com.tormevex.publish.view.TranslateView;
import com.tormevex.publish.view.ImageSelectorActionListener;
import com.tormevex.publish.view.ReplyListener;
import com.tormevex.rwordbook.WordBookDetailActivity;

import app.speech.RecognitionManager;
import app.publish.PublishUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TranslateFragment extends Fragment implements ImageSelectorActionListener, ReplyListener, SwipeRefreshLayout.OnRefreshListener {
	
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	private static final int REQUEST_CROP = 3;

	/**
	 * Static handle to the live instance, set at the end of onCreateView and cleared in
	 * onDestroyView, so it is null whenever no view exists.
	 */
	public static TranslateFragment translateFragment = null;
	
	private TranslateAdapter adapter;

	private ListView commentList;
	private TranslateView publishView = null;
	private String comment = "";
	private boolean isReply;
	private String source;
	/**
	 * Filled from the publish view on each doReply; only audio is read afterwards.
	 */
	private File mainImage = null;
	private File audio = null;
	private int position;
	long targetId;
	
	private boolean isFirst = true;
	private List<Translate> list = new ArrayList<Translate>();
	/**
	 * Shared target for camera capture and crop output; each request overwrites the same file.
	 */
	private File image;
	
	/**
	 * Reset to 0 on every upload outcome and before each store; nothing here increments it.
	 */
	protected int uploadCount = 0;
	private ProgressDialog progressDialog = null;
	private Handler waitHandler = new Handler();
	
	private String speakRUrl;
	
	private SwipeRefreshLayout mSwipeLayout;
	
	/**
	 * Read only in onCreateView, so it must be set before the view is built to show the title bar.
	 */
	public static boolean isShowHead = false;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CAMERA:
				// The camera wrote into image, and the crop reads and writes that same path,
				// replacing the photo in place.
				PublishUtils.cropImageFromPath(getActivity(),
						image.getAbsolutePath(), image.getAbsolutePath(), REQUEST_CROP);
				break;
			case REQUEST_GALLERY:
				if (data.getData() != null) {
					PublishUtils.cropImageFromUri(getActivity(), data.getData(),
							image.getAbsolutePath(), REQUEST_CROP);
				}
				break;
			case REQUEST_CROP:
				// Only reached after a crop, so image now holds the cropped picture.
				publishView.setImage(image);
				break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View view = inflater.inflate(R.layout.rtranslate_translate_fragment,
				container, false);
		progressDialog = new ProgressDialog(getActivity());
		commentList = (ListView) view.findViewById(R.id.commentList);
		View headView = getActivity().getLayoutInflater().inflate(R.layout.rtranslate_translate_head, commentList, false);
		
		// The header takes adapter position 0, which is why the click handlers below read
		// list.get(position - 1).
		commentList.addHeaderView(headView);
		adapter = new TranslateAdapter(getActivity(), list);
		commentList.setAdapter(adapter);
		
		commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				Translate bean = null;
				try {
					// Tapping the first row gives position 1, so list index 0; tapping the header
					// gives -1, which throws and is caught so nothing happens.
					bean = list.get(position - 1);
					if(bean == null){
						return;
					}
				}catch(Exception e){
					return;
				}
				// Only content that TranslateDataMan treats as an English word opens the word book
				// detail screen.
				if(TranslateDataMan.isEngWord(bean.getContent())){
					WordBookDetailActivity.open(bean.getContent(), getActivity());
				}
			}

		});
		commentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Translate bean = null;
				try{
					bean = list.get(position - 1);
					if(bean == null){
						return false;
					}
					
					List<String> tlist = new ArrayList<String>();
					// Menu index 0 copies the input, 1 the meaning, 2 both joined by a newline,
					// and 3 deletes the entry.
					tlist.add("复制输入");
					tlist.add("复制翻译结果");
					tlist.add("复制所有");
					
					tlist.add("删除");
					final Translate fbean = bean;
					
					SwListDialog dialog = new SwListDialog(getActivity(), tlist);
					dialog.setItemListener(new SwListDialog.ItemListener() {
						
						@Override
						public void click(int index, String item) {
							
							if(index == 3){
								deleteTranslate(fbean);
								return;
							}
							
							try{
								if(index == 1){
									ClipboardManager cm = (ClipboardManager)getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE); 
									cm.setText(fbean.getMeans());
									ToastUtils.show("已复制到剪切板");
								}else if(index == 2){
									ClipboardManager cm = (ClipboardManager)getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE); 
									cm.setText(fbean.getContent() + "\n" + fbean.getMeans());
									ToastUtils.show("已复制到剪切板");
								}else if(index == 0){
									ClipboardManager cm = (ClipboardManager)getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE); 
									cm.setText(fbean.getContent());
									ToastUtils.show("已复制到剪切板");
								}
							}catch(Exception e){
								
							}
							
						}
						
					});
					
					dialog.show();
					
				} catch (Exception e) {
					return false;
				}
				
				// Returning true marks the long press as consumed; the header or a failed lookup
				// returns false instead.
				return true;
			}

		});
		
		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(R.color.main_color,
				android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_dark);
		
		publishView = (TranslateView) view.findViewById(R.id.comment_view);
		publishView.setReplyListener(this);
		publishView.setImageSelectorActionListener(this);
		
		// Created once per view, so repeated captures reuse one file name.
		image = new File(PublishUtils.getPublishDir(getActivity()), PublishUtils.createImageFileName());
		
		if(isShowHead){
			view.findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
		}
		
		view.findViewById(R.id.deletetranslate).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				SwDialog sw = new SwDialog(getActivity(), "删除操作", "你确定要清空所有的翻译吗?");
				sw.setOkListener(new SwDialog.DialogListener() {
					@Override
					public void handle() {
						
						// Runs only after the user confirms the dialog.
						deleteAllTranslate();
						
					}
				});
				sw.show();
			}
		});
		
		RecognitionManager.getInstance();
		translateFragment = this;
		
		return view;
	}
	
	private void deleteTranslate(Translate bean){
		TranslateDataMan.getDataMan().deleteTranslate(bean);
		
		// Reloads from storage rather than removing the row locally, so the list matches what
		// TranslateDataMan holds.
		refreshComments();
	}
	
	private void deleteAllTranslate(){
		TranslateDataMan.getDataMan().deleteAllTranslate();
		
		refreshComments();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		translateFragment = null;
	}
	
	@Override
	public void doReply() {
		// Recognised speech text, when present, replaces typed text as the content to translate.
		comment = publishView.getComment();
		mainImage = publishView.getImage();
		audio = publishView.getAudio();
		long audioSecs = publishView.getAudioLength();
		
		if(!TextUtils.isEmpty(publishView.getTranslateText())){
			comment = publishView.getTranslateText();
		}
		
		// Nothing is posted when there is neither text nor a recording.
		if(TextUtils.isEmpty(comment) && (audio == null)){
			ToastUtils.show("你暂未输入任何文字或语音");
			return;
		}
		
		Translate tran = new Translate();
		tran.setContent(comment);
		tran.setCreateTime(System.currentTimeMillis());
		
		// Speech with no recognised text is not posted, and its recording is not copied.
		if((audio != null) && (TextUtils.isEmpty(comment))){
			ToastUtils.show("好像没有听清楚你说的话");
			return;
		}
		
		// The stored path starts as the original recording and switches to the copy only when
		// FileUtils.copy returns a non-null path.
		if((audio != null) && (!TextUtils.isEmpty(audio.getAbsolutePath()))){
			tran.setSpeakUrl(audio.getAbsolutePath());
			tran.setSpeakTime(audioSecs);
			String newAudioStr = FileUtils.copy(audio.getAbsolutePath());
			if(newAudioStr != null){
				tran.setSpeakUrl(newAudioStr);
			}
		}
		
		postComments(tran);
	}

	public void postComments(Translate bean) {
		postBean(bean);
	}
	
	/**
	 * On success the entry is shown, stored, then its audio is uploaded. On failure or an empty
	 * result the wait dialog closes and a toast is shown.
	 */
	private void postBean(final Translate bean){
		showLoadingView("正在翻译，请稍等");
		
		TranslateDataMan.getDataMan().queryLine(bean.getContent(), new HttpModuleHandleListener(){

			@Override
			public void onComplete(Object model, Object result) {
				if(result == null){
					dismissLoadingView();
					ToastUtils.show("无法翻译");
					return;
				}
				
				// A non-null result is expected to be a WordQuery; its mean becomes the entry's
				// meaning.
				WordQuery query = (WordQuery)result;
				bean.setMeans(query.getMean());
				
				list.add(bean);
				adapter.notifyDataSetChanged();
				// With 3 entries the rows sit at adapter positions 1 to 3, so selecting
				// list.size() scrolls to the newest row.
				commentList.setSelection(list.size());
				publishView.reset();

				uploadCount = 0;
				TranslateDataMan.getDataMan().addTranslate(bean);
				
				dismissLoadingView();
				// The speak time is passed as text, for example 5 seconds becomes "5"; for entries
				// without audio the speak URL is null and updateTranslate stores empty fields.
				updateTranslate(bean.getContent(), bean.getMeans(), bean.getSpeakUrl(), bean.getSpeakTime() + "");
			}

			@Override
			public void onFail(Object model, String error) {
				dismissLoadingView();
				ToastUtils.show("无法翻译，请检查网络");
			}
			
		});
	}
	
	private void updateTranslate(final String content, final String result, final String speakUrl, final String speakTime){
		final Handler handler = new Handler();
		
		// A missing path, or one of 10 characters or fewer, is treated as no audio and the entry
		// is updated with empty speak fields after 100 ms.
		if((speakUrl == null) || (speakUrl.length() <= 10)){
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					TranslateDataMan.getDataMan().updateTranslate(content, result, "", "");
				}
			}, 100);
			return;
		}
		
		try{
			//上传
			final Map<String, String> map = new HashMap<String, String>();
			// The upload runs off the calling thread; results are posted back through handler,
			// which belongs to the looper of the thread that called updateTranslate.
			new Thread(new Runnable() {
				@Override
				public void run() {
					File curFile = new File(speakUrl);
					
					String response;
					try {
						response = FileUploadUtil.uploadSubmit(URLS.FILEUPLOAD_URL, map, new File[]{curFile});
						JSONObject json = new JSONObject(response);
						
						String code = json.optString("code");
						// Any code other than "200", or a parse failure, leaves the stored entry
						// without its remote audio address.
						if(!"200".equals(code)){
							uploadCount = 0;
							return;
						}
						
						//上传完成
						uploadCount = 0;
						
						// The remote address is taken from file1, falling back to file0 when file1
						// is empty.
						String rUrl = json.optString("file1");
						if(TextUtils.isEmpty(rUrl)){
							rUrl = json.optString("file0");
						}
						
						final String sUrl = rUrl;
						
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								TranslateDataMan.getDataMan().updateTranslate(content, result, sUrl, speakTime);
							}
						}, 100);
						
					} catch (Exception e) {
						uploadCount = 0;
					}
					
				}
			}).start();
			
		}catch(Exception e){
			
		}
		
	}

	/**
	 * A null list from storage leaves the current rows unchanged, but the refresh spinner is still
	 * stopped and the view scrolled to the end.
	 */
	public void refreshComments() {
		List<Translate> list = TranslateDataMan.getDataMan().listTranslate();
		if (list != null) {
			this.list.clear();
			this.list.addAll(list);
			adapter.notifyDataSetChanged();
		}
		
		mSwipeLayout.setRefreshing(false);
		
		// this.list is the field; the local list above shadows it.
		commentList.setSelection(this.list.size());
		publishView.hideMediaViews();
	}

	@Override
	public void onImageCancel() {
		publishView.setImage(null);
	}

	@Override
	public void onImageSelect() {
		PublishUtils.pickImageFromGallery(getActivity(), REQUEST_GALLERY);
	}

	@Override
	public void onPhotoTake() {
		PublishUtils.captureImage(getActivity(),
				FileUriUtils.getUriForFile(getActivity(), image), REQUEST_CAMERA);
	}
	
	/**
	 * Returns false when the key was used to close the media panel, true when there was nothing to
	 * close.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(publishView != null){
			if(publishView.isMediaVisible()){
				publishView.hideMediaViews();
				return false;
			}
		}
		return true;
	}

	@Override
	public void onDisplayStatusChanged(int status) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads stored translations only on the first resume of this instance; later resumes keep
		// the in-memory list.
		if (isFirst) {
			isFirst = false;
			refreshComments();
			
			firstCheck();
		}

	}
	
	private void firstCheck(){
		if(TranslateDataMan.getDataMan().isFirstUseTranslate()){
			// The flag is set before posting, so the sample "hello" translation is attempted once
			// even if that request fails.
			TranslateDataMan.getDataMan().setTranslateUsed();
			
			Translate bean = new Translate();
			bean.setContent("hello");
			bean.setCreateTime(System.currentTimeMillis());
			postComments(bean);
			
		}
	}
	
	@Override
	public void onRefresh() {
		refreshComments();
	}
	
	private void dismissLoadingView() {
		// Posted through waitHandler so it can be called from network callbacks; it does nothing
		// once the fragment is detached.
		waitHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(getActivity() == null){
					return;
				}
				
				if(progressDialog != null){
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
				}
			}
		});
	}
	
	private void showLoadingView(final String message){
		waitHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(getActivity() == null){
					return;
				}
				
				if(progressDialog != null){
					// A dialog already showing keeps its current message.
					if(!progressDialog.isShowing()){
						progressDialog.setMessage(message);
						progressDialog.show();
					}
				}
			}
		});
	}
	
	/**
	 * Checks connectivity first, then stores the address in speakRUrl before deciding whether to
	 * play it.
	 */
	public synchronized void playVoice(final String url) {
		if(!AndroidUtils.isNetworkConnected(getActivity())){
			ToastUtils.show("网络连接失败");
			return;
		}
		
		// Only an http(s) address is played; local paths are ignored.
		speakRUrl = url;
		if(TextUtils.isEmpty(speakRUrl)){
			return;
		}
		
		// The prefix check matches both http and https addresses.
		if(!speakRUrl.startsWith("http")){
			return;
		}
		
    	ToastUtils.show("正在发音");
    	
    	AudioMgr.startPlayVoice(speakRUrl, new AudioMgr.SuccessListener(){

			@Override
			public void success() {
			}

			@Override
			public void fail(String result) {
			}

			@Override
			public void playover() {}
    		
    	});
    	
	}
	
}
