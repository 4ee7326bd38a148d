/*
 * Shows saved translation entries as list rows and wires each row's buttons to speech playback.
 * getView reuses recycled rows through a ViewHolder stored as the row's tag. It formats the
 * creation time as a relative label and shows or hides the content, audio player, image and
 * translation views based on each entry's fields. Its click listeners build a voice request URL
 * from the entry's text and pass it to playVoice. playVoice checks connectivity and hands the URL
 * to AudioMgr.
 */
package com.tormevex.rtranslate;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.AudioMgr;
import com.tormevex.base.AudioMgr.SuccessListener;
import com.tormevex.base.ETApplication;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.FontUtils;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.base.util.ToastUtils;
import com.pelterio.radishdict.PublishAudioPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TranslateAdapter extends BaseAdapter {

	/**
	 * Assigned from the constructor argument without copying, so changes the caller makes to this
	 * list appear here only after the adapter is told the data changed.
	 */
	private List<Translate> list;

	private LayoutInflater inflater;

	private Context context;

	public TranslateAdapter(Context context, List<Translate> l) {

		this.list = l;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	/**
	 * The id is just the position, so ids move whenever rows are inserted or removed before a
	 * given entry.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * With a single layout, every recycled view was inflated by getView and carries a ViewHolder
	 * tag.
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Translate bean = this.list.get(position);
		ViewHolder holder = null;
		// On first inflation every child lookup is cached in a ViewHolder tagged on the row;
		// recycled rows read the tag instead of calling findViewById again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.rtranslate_translate_item, parent, false);
			holder.commentItemImg = (ImageView) convertView.findViewById(R.id.commentItemImg);
			holder.commentItemTime = (TextView) convertView.findViewById(R.id.commentItemTime);
			holder.commentItemContent = (TextView) convertView.findViewById(R.id.commentItemContent);
			holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
			holder.readBtn = (ImageView) convertView.findViewById(R.id.readBtn);
			holder.moreBtn = (ImageView) convertView.findViewById(R.id.more);
			holder.playIcon = (ImageView) convertView.findViewById(R.id.playIcon);
			holder.wordBtn = convertView.findViewById(R.id.wordBtn);
			holder.player = (PublishAudioPlayer) convertView.findViewById(R.id.fayin);
			holder.translateText = (TextView) convertView.findViewById(R.id.translateText);
			FontUtils.populateRobotLight(holder.commentItemContent);
			FontUtils.populateRobotLight(holder.translateText);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every row gets the same fixed avatar, shown as a circle.
		ImageManager.bindCircleImage(holder.commentItemImg, "https://imgs.app-host.example/avatar.png", 100);
		long time = bean.getCreateTime();

		// Same-day entries show whole hours elapsed, with integer division rounding down. For
		// example, 12,600,000 ms (3.5 h) / 3,600,000 gives 3, so the label is the number 3 plus a
		// fixed suffix. Anything under one hour gives 0 and gets a fixed label instead.
		String formatTime = "";
		Date ret = new Date(time);
		Date today = new Date();
		if (TimeUtil.isTheDay(ret, today)) {
			long cha = today.getTime() - time;
			long hours = cha / (1000 * 60 * 60);
			if (hours > 0) {
				formatTime = hours + "小时前";
			}
			else {
				formatTime = "刚刚";
			}
		}
		else {
			// If adding 24 hours lands on today, the entry was made on the previous calendar day.
			// For example, 23:00 yesterday plus 24 h is 23:00 today. Older entries fall through to
			// a yyyy-MM-dd date, and the English locale keeps the digits in ASCII.
			if (TimeUtil.isTheDay(time + 24 * 3600 * 1000, today)) {
				formatTime = "昨天";
			}
			else {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
				formatTime = formatter.format(ret);
			}
		}

		holder.commentItemTime.setText(formatTime);
		// Each branch sets visibility explicitly because a recycled row keeps whatever state the
		// previous entry left on it.
		if (TextUtils.isEmpty(bean.getContent())) {
			holder.commentItemContent.setVisibility(View.GONE);
		}
		else {
			holder.commentItemContent.setVisibility(View.VISIBLE);
			holder.commentItemContent.setText(bean.getContent());
		}
		holder.commentItemContent.setTypeface(ETApplication.getRobotTypeFace(), Typeface.NORMAL);

		// The audio player appears only when the speak URL is longer than 10 characters. The
		// stored speak time is divided by 1000 before it is given to the player as its length.
		if (!TextUtils.isEmpty(bean.getSpeakUrl()) && bean.getSpeakUrl().length() > 10) {
			holder.player.setVisibility(View.VISIBLE);
			holder.player.setAudioLength(bean.getSpeakTime() / 1000);
			holder.player.setAudioTarget(bean.getSpeakUrl(), true);
		}
		else {
			holder.player.setVisibility(View.GONE);
		}

		// A prefix check for "http" accepts both http and https image URLs. Anything else hides
		// the image.
		if (!TextUtils.isEmpty(bean.getImgUrl()) && bean.getImgUrl().startsWith("http")) {
			holder.mainimage.setVisibility(View.VISIBLE);
			ImageManager.bindImage(holder.mainimage, bean.getImgUrl());
		}
		else {
			holder.mainimage.setVisibility(View.GONE);
		}
		try {
			if (!TextUtils.isEmpty(bean.getMeans())) {
				holder.translateText.setText(bean.getMeans());
				holder.translateText.setVisibility(View.VISIBLE);
			}
			else {
				holder.translateText.setText("");
				holder.translateText.setVisibility(View.GONE);
			}
		}
		catch (Exception e) {
		}
		// Listeners are reattached on every bind so that a recycled row acts on its current entry
		// rather than on the one it first showed.
		holder.readBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Speaks the translation. If any Chinese character is present, le=chn is added to
				// the voice request. An entry without a translation has nothing to speak.
				if (bean.getMeans() == null) {
					return;
				}
				if (TranslateDataMan.isChinese(bean.getMeans())) {
					playVoice("http://dict.youdao.com/dictvoice?audio=" + Uri.encode(bean.getMeans()) + "&type=2&le=chn");
				}
				else {
					playVoice("http://dict.youdao.com/dictvoice?audio=" + Uri.encode(bean.getMeans()) + "&type=2");
				}
			}
		});

		// The play icon speaks the original content rather than the translation, using the same
		// language parameter rule as the read button.
		if (holder.playIcon != null) {
			holder.playIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (TranslateDataMan.isChinese(bean.getContent())) {
						playVoice("http://dict.youdao.com/dictvoice?audio=" + Uri.encode(bean.getContent()) + "&type=2&le=chn");
					}
					else {
						playVoice("http://dict.youdao.com/dictvoice?audio=" + Uri.encode(bean.getContent()) + "&type=2");
					}
				}
			});
		}

		// Content made only of ASCII letters and hyphens counts as a single English word. It shows
		// the more button and hides the play icon. For example, "well-known" matches, but "hello
		// world" does not because of the space.
		if (TranslateDataMan.isEngWord(bean.getContent())) {
			holder.moreBtn.setVisibility(View.VISIBLE);
			holder.playIcon.setVisibility(View.GONE);
		}
		else {
			holder.moreBtn.setVisibility(View.GONE);
			holder.playIcon.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Synchronized on the adapter. When offline it shows a toast and stops. Only URLs starting
	 * with "http" are played, and a toast is shown first. The playback callbacks are empty, so
	 * success, completion and failure all go unreported.
	 */
	public synchronized void playVoice(String url) {
		if (!AndroidUtils.isNetworkConnected(context)) {
			ToastUtils.show("网络连接失败");
			return;
		}

		if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
			ToastUtils.show("正在发音");
			AudioMgr.startPlayVoice(url, new SuccessListener() {

				@Override
				public void success() {
				}

				@Override
				public void playover() {
				}

				@Override
				public void fail(String err) {
				}
			});
		}
	}

	/**
	 * Holds one row's child views, looked up once when the row is inflated.
	 */
	private final class ViewHolder {

		public ImageView mainimage;

		public ImageView moreBtn;

		public View wordBtn;

		public TextView translateText;

		public ImageView readBtn;

		public PublishAudioPlayer player;

		public ImageView playIcon;

		public ImageView commentItemImg;

		public TextView commentItemTime;

		public TextView commentItemContent;
	}
}
