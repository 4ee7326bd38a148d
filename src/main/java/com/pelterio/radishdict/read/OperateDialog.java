/*
 * Shows a titled ListView of strings as a choice dialog. onCreate builds the adapter, with per-row
 * text sizes when a non-empty size list was given. A tap or long press on a row passes its index
 * and string to the optional OnOperateClickListener, then dismisses the dialog. The adapter
 * highlights rows that contain the marker (已选择), shows a check icon on them and removes the marker
 * from the displayed text.
 */
package com.pelterio.radishdict.read;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelterio.radishdict.R;
import com.tormevex.base.util.FontUtils;

import java.util.List;

public class OperateDialog extends Dialog {
	Context context;
	Activity activity;
	private List<String> items;
	private TextView titleView;
	private String title;
	int layoutId = R.layout.dialog_sw_list_layout;
	private ListView operateList;
	private String extraText;
	private List<Integer> textSizes;

	/**
	 * Each constructor casts the context to Activity, so a non-Activity context throws
	 * ClassCastException. This constructor leaves title null.
	 */
	public OperateDialog(Context activity, List<String> items, String extraText) {
		super(activity, R.style.customMarketScoresDailogStyle);
		this.context = activity;
		this.activity = (Activity) activity;
		this.items = items;
		this.extraText = extraText;
	}

	public OperateDialog(Context activity, String title, List<String> items) {
		super(activity, R.style.customMarketScoresDailogStyle);
		this.context = activity;
		this.activity = (Activity) activity;
		this.items = items;
		this.title = title;
	}

    public OperateDialog(Context activity, String title, List<String> items,List<Integer> textSizes) {
        super(activity, R.style.customMarketScoresDailogStyle);
        this.context = activity;
        this.activity = (Activity) activity;
        this.items = items;
        this.title = title;
        this.textSizes = textSizes;
    }
	
	public interface OnOperateClickListener {
		public void click(int index, String item);
	}

	/**
	 * Read at click time, so it may be set at any point before the user picks a row.
	 */
	private OnOperateClickListener clickListener;

	public void setClickListener(OnOperateClickListener clickListener) {
		this.clickListener = clickListener;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
        this.setCanceledOnTouchOutside(true);
        OperateListAdapter operateListAdapter;
        // textSizes only matter when the list is non-empty; the adapter then reads one size per
        // row position, so the list needs an entry for every shown item.
        if(textSizes!=null&&textSizes.size()>=1) {
            operateListAdapter = new OperateListAdapter(getContext(),items,textSizes);
        } else {
            operateListAdapter = new OperateListAdapter(
                    getContext(),
                    items);
        }
        titleView = (TextView) findViewById(R.id.titleTOP);
        titleView.setText(title);
		
		operateList = (ListView) findViewById(R.id.operateList);
		operateList.setAdapter(operateListAdapter);
        operateList.setVerticalScrollBarEnabled(false);

        // Returns false, so the long press is not reported as handled.
        operateList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String extra = items.get(position);
                if (clickListener != null) {
                    clickListener.click(position, extra);
                }
                OperateDialog.this.dismiss();
                return false;
            }
        });
		operateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				String extra = items.get(arg2);
				if (clickListener != null) {
					clickListener.click(arg2, extra);
				}
				OperateDialog.this.dismiss();
			}
		});
	}
	
	
	
	/**
	 * Row adapter over the same items list that the dialog's click handlers read, so the index
	 * passed to the listener matches the displayed row.
	 */
	class OperateListAdapter extends BaseAdapter {
		private List<String> items;
		private LayoutInflater inflater;
		private Context context;
        private List<Integer> textSizes;

		public OperateListAdapter(Context c, List<String> items) {
			this.items = items;
			this.context = c;
			this.inflater = LayoutInflater.from(c);
		}

        public OperateListAdapter(Context c, List<String> items,List<Integer> textSizes) {
            this.items = items;
            this.context = c;
            this.inflater = LayoutInflater.from(c);
            this.textSizes = textSizes;
        }

		/**
		 * A single view type means any convertView can be reused for any row.
		 */
		@Override
		public int getItemViewType(int position) {
			return 1;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		public View createRowView(int position, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.dialog_sw_list_row_layout, parent, false);
		}

		public String getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public int getCount() {
			return items.size();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			String item = getItem(position);

			// The holder and the font setup happen once per newly inflated row; recycled rows
			// reuse the tagged holder.
			if (v == null) {
				v = createRowView(position, parent);
				RowHolder holder = new RowHolder();
				if (v != null) {
					holder.titleView = (TextView) v.findViewById(R.id.title);
					holder.checkIcon = (ImageView) v.findViewById(R.id.list_row_chick_img);
                    FontUtils.populateRobotLight(holder.titleView);
					v.setTag(holder);
				}
			}

			if (v != null) {
				RowHolder holder = (RowHolder) v.getTag();

				if (holder.titleView != null) {
					// Example: "英语(已选择)" is shown highlighted with the check icon, and after
					// replaceFirst it reads "英语". Each bracket in the pattern matches one of '(',
					// ' ' or ')'. Both branches set the color and icon visibility, so a recycled
					// row never keeps the previous row's state.
					if(item.indexOf("(已选择)") != -1) {
						holder.titleView.setTextColor(Color.parseColor("#FFBF43"));
						holder.checkIcon.setVisibility(View.VISIBLE);
						item = item.replaceFirst("[( )]已选择[( )]", "");
					} else {
						holder.checkIcon.setVisibility(View.GONE);
						holder.titleView.setTextColor(Color.parseColor("#292D35"));
					}
					holder.titleView.setText(item);
                    if(textSizes!=null&&textSizes.size()>=1) {
                        // TextView.setTextSize(float) takes the value in sp.
                        holder.titleView.setTextSize(textSizes.get(position));
                    }
				}

			}

			return v;
		}
		
		class RowHolder {
			TextView titleView;
			ImageView checkIcon;
		}
	}

}
