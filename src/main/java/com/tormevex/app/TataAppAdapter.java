/*
 * Backs an ArrayAdapter with its own list instead of the superclass storage, so getCount and
 * getItem are overridden to read that list. getView inflates the item layout only for new views
 * and caches the child views in a ViewHolder stored as the view tag. Recycled views reuse that
 * holder and are only rebound with the row's title, subtitle and rounded image.
 */
package com.tormevex.app;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.ETApplication;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.ImageManager;

import app.ixdetec.R;

import java.util.List;

public class TataAppAdapter extends ArrayAdapter<TataApp> {
	/**
	 * Corner radius for the image. It starts at 4 and the constructor replaces it with 4 dp
	 * converted to pixels for the device density.
	 */
	int corner = 4 ;
	private List<TataApp> items;
	
	public TataAppAdapter(Context context, List<TataApp> objects) {
		// The resource id is 0 because getView inflates item_tata_app itself; the list passed in
		// becomes the backing list.
		super(context, 0);
		this.items = objects;
		corner = DensityUtil.dip2px(context, 4.0f);
	}

	/**
	 * Replaces the contents instead of appending, unlike ArrayAdapter.addAll, then notifies so the
	 * ListView redraws.
	 */
	public void addAll(List<TataApp> topTNodes) {
		items.clear();
		items.addAll(topTNodes);
		this.notifyDataSetChanged();
	}

	public View createView(int position, ViewGroup parent) {
		TataApp entry = items.get(position);
			return LayoutInflater.from(getContext()).inflate(
					R.layout.item_tata_app, parent, false);
				
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		if(position >=0 && position < getCount()){
			TataApp item = items.get(position);
			return 1;
		}
		return -1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TataApp item = getItem(position);
		// Holder setup runs only for a newly inflated view; a recycled convertView already carries
		// its holder in the tag.
		if (convertView == null) {
			convertView = createView(position, parent);
			ViewHolder holder = new ViewHolder();
			if (convertView != null) {
				holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				// The shared typeface is applied only when the application supplies one.
				Typeface tf = ETApplication.getRobotTypeFace();
				if (tf != null) { 
					if(holder.subtitle!=null){  
					    holder.subtitle.setTypeface(tf,Typeface.NORMAL);
					}
					holder.title.setTypeface(tf, Typeface.NORMAL);
				}
				holder.mainimage = (ImageView) convertView.findViewById(R.id.main_image);
				convertView.setTag(holder);
			}
		}
		if (convertView != null) {
			ViewHolder vh = (ViewHolder) convertView.getTag();
			if (vh.title != null) {
				vh.title.setText(item.getTitle());
			}
			
			if (vh.subtitle != null) {
				vh.subtitle.setText(item.getSubtitle());
			}


			// The image is bound only when the row has a non-empty URL, with the rounded corner
			// radius from the constructor.
			if(vh.mainimage != null && !TextUtils.isEmpty(item.getImgUrl())){
				ImageManager.bindCircleImage(vh.mainimage, item.getImgUrl(), corner);
			}
		}
		return convertView;
	}

	@Override
	public TataApp getItem(int position) {
		if(position >=0 && position < getCount()){
			return items.get(position);
		}
		return null;
	}

	class ViewHolder {
		TextView subtitle;
		TextView title;
		TextView dateText;
		ImageView downloadBtn ;
		TextView downloadProgress ;
		TextView numText ;
		ImageView mainimage;
		ImageView readedIcon;
		View topSeparator ;
		
	}

}
