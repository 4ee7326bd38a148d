package com.tormevex.base;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView 适配器的父类：持有页面和数据列表。
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Activity mActivity;
    protected List datas;

    public BaseAdapter(Activity activity, List datas) {
        this.mActivity = activity;
        this.datas = datas;
    }
}
