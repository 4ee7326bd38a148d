/*
 * Binds the list of Msg objects to rows using the view-holder pattern: a row view is inflated
 * once, its child views are cached in a ViewHolder stored as the view's tag, and recycled views
 * are rebound. Each bind sets the formatted text, sender icon and name, source label, time and
 * unread tip. Tapping a row marks that message read in the database by its updateTime and opens
 * its target through GlobalHelper. commentMaps keeps per-message counters in memory only; their
 * values are shown in zanText.
 */
package com.tormevex.msg;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.util.EToolUtils;
import com.tormevex.base.util.FontUtils;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.ebase.basic.GlobalHelper;
import com.tormevex.user.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgListAdapter extends BaseAdapter {

	private Context context;
	private List<Msg> items;

	private LayoutInflater inflater;

	/**
	 * Keeps the caller's list itself, so changes made there show after notifyDataSetChanged.
	 */
	public MsgListAdapter(Context context, List<Msg> items) {
		this.items = items;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keyed by the id as a string; String.valueOf of a null Long is "null", so all messages
	 * without an id share one counter.
	 */
	private Map<String, Integer> commentMaps = new HashMap<String, Integer>();

	/**
	 * Does nothing for an id that has no entry yet.
	 */
	private void cancelUps(Long newsId) {
		Integer val = commentMaps.get(String.valueOf(newsId));
		if (val == null) {
			return;
		}
		commentMaps.put(String.valueOf(newsId), val - 1);
	}

	/**
	 * An id with no entry reads as "0".
	 */
	private String getUps(Long newsId) {
		Integer val = commentMaps.get(String.valueOf(newsId));
		if (val == null) {
			val = 0;
		}
		return String.valueOf(val);
	}

	/**
	 * The first call for an id stores 1, the second stores 2.
	 */
	private void setUps(Long newsId) {
		Integer val = commentMaps.get(String.valueOf(newsId));
		if (val == null) {
			val = 0;
		}
		commentMaps.put(String.valueOf(newsId), val + 1);
	}

	public View createView(final int position, ViewGroup parent) {
		// attachToRoot is false because the ListView adds the returned row itself; parent only
		// supplies layout params.
		return LayoutInflater.from(context).inflate(R.layout.msg_new_row,
				parent, false);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Msg getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across reloads.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Msg news = getItem(position);

		// A holder is built only for freshly inflated rows; recycled rows already carry theirs in
		// the tag.
		if (convertView == null) {
			convertView = createView(position, parent);
			ViewHolder holder = new ViewHolder();
			if (convertView != null) {
				holder.userIcon = (ImageView) convertView
						.findViewById(R.id.userIcon);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.tipIcon = (TextView) convertView.findViewById(R.id.tipIcon);


				holder.userName = (TextView) convertView
						.findViewById(R.id.userName);
				holder.commentItemTime = (TextView) convertView
						.findViewById(R.id.commentItemTime);
				holder.mainimage = (ImageView) convertView
						.findViewById(R.id.mainimage);

				holder.source = (TextView) convertView
						.findViewById(R.id.source);
				holder.zanText = (TextView) convertView
						.findViewById(R.id.zanText);
				holder.zanImage = (ImageView) convertView
						.findViewById(R.id.zanImage);
				holder.commentImage = (ImageView) convertView
						.findViewById(R.id.commentImage);

				FontUtils.populateRobotLight(holder.userName);
				FontUtils.populateRobotLight(holder.title);
				convertView.setTag(holder);

			}
		}

		if (convertView != null) {
			ViewHolder holder = (ViewHolder) convertView.getTag();

			if (holder.title != null) {
				// Reset first because a recycled row may still show the previous message's text;
				// it is shown again only when content is non-null.
				holder.title.setVisibility(View.GONE);
				
				// Any exception here, such as from toFormatContent, is printed, and the rest of
				// the row is still bound.
				try {
					if (news.getContent() != null) {
						holder.title.setText(news.toFormatContent());
						holder.title.setVisibility(View.VISIBLE);
					}
					if (holder.commentImage != null) {
						holder.commentImage.setVisibility(View.GONE);
					}
					holder.zanText.setText(getUps(news.getId()));
				} catch (Exception e) {
					System.out.println(e);
				}

			}
			// Both the icon and the name are bound to the sender's fromId.
			GlobalHelper.bindToQuanziIndex(holder.userIcon, context,
					news.getFromId());
			GlobalHelper.bindToQuanziIndex(holder.userName, context,
					news.getFromId());

			// The avatar is loaded only when a URL is present, as a circle at size 100.
			if (holder.userIcon != null
					&& !TextUtils.isEmpty(news.getFromImgUrl())) {
				ImageManager.bindCircleImage(holder.userIcon,
						news.getFromImgUrl(), 100);
			}

			if (holder.userName != null) {
				holder.userName.setText(news.getFromLabel());
			}

			if (holder.source != null) {
				holder.source.setText(EToolUtils.getTypeLabel(news.getSource()));
			}

			if (holder.commentItemTime != null) {
				holder.commentItemTime.setText(TimeUtil.getDateStr(news
						.getUpdateTime()));
			}
			

			if(holder.tipIcon != null){
				// The tip shows for any status other than 1, including null.
				if(!news.isReaded()){
					holder.tipIcon.setVisibility(View.VISIBLE);
				}else{
					holder.tipIcon.setVisibility(View.GONE);
				}
			}

			// A new listener is set on every bind so that it captures this row's message, even on
			// recycled views.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the database row is updated; the in-memory Msg keeps its status, so the
					// tip stays until the list is reloaded.
					MsgSQLDataMan.getDbDataManager().setMsgReadedByTime(news.getUpdateTime());
					GlobalHelper.open(news.getTargetId(), news.getSource(), context);
				}
			});

			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});

		}
		return convertView;
	}
	
	/**
	 * A single row layout, so any recycled convertView can be reused for any position.
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}
	class ViewHolder {
		ImageView userIcon;
		TextView userName;
		TextView commentItemTime;
		TextView source;
		TextView title;
		TextView dateText;
		TextView numText;
		TextView zanText;
		TextView tipIcon;
		ImageView zanImage;
		ImageView commentImage;
		ImageView mainimage;
		ImageView downloadBtn;
		ImageView readedIcon;
		View topSeparator;
	}
}
