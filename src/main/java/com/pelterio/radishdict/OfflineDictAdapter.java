/*
 * Displays dictionaries as rows with a name, a select toggle and a drag handle. The list is kept
 * as given and handed back by getDicts, so callers and the adapter share one list. Tapping the
 * toggle flips the dictionary's selected flag, redraws only that icon through a payload and saves
 * the flag by dictionary id. Touching the handle passes the row to the drag listener, and moveItem
 * swaps two entries.
 */
package com.pelterio.radishdict;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.data.OnlineDict;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OfflineDictAdapter extends RecyclerView.Adapter<OfflineDictAdapter.DictViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(OnlineDict dict, int pos);
    }

    public interface OnDragStartListener {
        void onDragStart(RecyclerView.ViewHolder dict);
    }

    private List<OnlineDict> dicts = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private OnDragStartListener dragListener;
    /**
     * Tells the payload bind to refresh just the select icon, leaving the name untouched.
     */
    private static final String SELECT_CHANGE_PAYLOAD = "select_change";

    public void addDict(OnlineDict dict) {
        dicts.add(dict);
        notifyItemInserted(dicts.size() - 1);
    }

    /**
     * Returns the live list, so changes made by the caller skip the notify calls.
     */
    public List<OnlineDict> getDicts() {
        return dicts;
    }

    @Override
    public void onBindViewHolder(@NonNull DictViewHolder holder, int position) {
        OnlineDict dict = dicts.get(position);
        holder.nameView.setText(dict.getDictName());
        if (dict.getSelected()) {
            holder.selectView.setImageResource(R.mipmap.icon_selected);
        } else {
            holder.selectView.setImageResource(R.mipmap.icon_unselect);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull DictViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            // No payload means a full rebind, which the base class sends to the two-argument bind.
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        String payload = (String) payloads.get(0);
        switch (payload) {
            case SELECT_CHANGE_PAYLOAD:
                OnlineDict dict = dicts.get(position);
                if (dict.getSelected()) {
                    holder.selectView.setImageResource(R.mipmap.icon_selected);
                } else {
                    holder.selectView.setImageResource(R.mipmap.icon_unselect);
                }
                break;
            default:
        }
    }

    @Override
    public int getItemCount() {
        return dicts.size();
    }

    @NonNull
    @Override
    public DictViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_item_offline_dictionary, parent, false);
        return new DictViewHolder(retView);
    }

    class DictViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView selectView; //是否被选择的按钮
        ImageView dragView; //拖动按钮
        @SuppressLint("ClickableViewAccessibility")
        public DictViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_dictionary_name);
            selectView = itemView.findViewById(R.id.iv_select);
            dragView = itemView.findViewById(R.id.iv_drag);
            // Status is hidden and the toggle shown because rows here are always local
            // dictionaries.
            itemView.findViewById(R.id.tv_status).setVisibility(View.GONE);
            selectView.setVisibility(View.VISIBLE);
            dragView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Called on every touch event on the handle, not only the first press.
                    if (dragListener != null) {
                        dragListener.onDragStart(DictViewHolder.this);
                    }
                    // False leaves the touch for other handlers.
                    return false;
                }
            });
            selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击之后执行的后续任务
                    //操作用户词库中对应的数据
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    OnlineDict dict = dicts.get(getAdapterPosition());
                    // Flips the flag in memory, redraws with the payload, then saves the new value
                    // by dictionary id.
                    dict.setSelected(!dict.getSelected());
                    //更新数据
                    notifyItemChanged(getAdapterPosition(), SELECT_CHANGE_PAYLOAD);
                    DictQueryDbMan.getInstance().setDictSelected(dict.getId(), dict.getSelected());
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (itemClickListener != null && pos != RecyclerView.NO_POSITION) {
                        itemClickListener.onItemClick(dicts.get(pos), pos);
                    }
                }
            });
        }
    }

    /**
     * Matches by identity, not equals, and removes only the first match; an unknown dictionary is
     * ignored.
     */
    public void removeDict(OnlineDict dict) {
        int index = -1;
        for (int i = 0; i < dicts.size(); i++) {
            if (dicts.get(i) == dict) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            dicts.remove(index);
            notifyItemRemoved(index);
        }
    }

    public OfflineDictAdapter() {

    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public void setDicts(List<OnlineDict> dicts) {
        this.dicts = dicts;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setDragListener(OnDragStartListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * Out-of-range positions are ignored. It swaps the two entries; for neighbouring rows, as in
     * drag steps, a swap is the same as a move.
     */
    public void moveItem(int fromPos, int toPos) {
        if (fromPos < 0 || toPos < 0 || fromPos >= getItemCount() || toPos >= getItemCount()) {
            return;
        }
        Collections.swap(dicts, fromPos, toPos);
        notifyItemMoved(fromPos, toPos);
    }
}
