/*
 * Adapts a List for a list widget: each row is inflated once from one layout resource and then
 * reused. Every getView call binds the subclass's annotated fields to the row with ButterKnife,
 * then hands the row and its item to populateView. Subclasses must supply populateView and may
 * override viewCreated for one-time setup of newly inflated rows.
 */
package com.cyrebex.pixelmaker.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import butterknife.ButterKnife;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    private LayoutInflater layoutInflater;
    protected List<T> list;
    private int viewResId;

    protected abstract void populateView(View v, T t);

    public BaseListAdapter(List<T> list, int viewResId) {
        this.list = list;
        this.viewResId = viewResId;
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return this.list.get(position);
    }

    /**
     * The position doubles as the id, so ids shift when the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
            if (this.layoutInflater == null) {
                this.layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            v = this.layoutInflater.inflate(this.viewResId, parent, false);
            viewCreated(v);
        } else {
            v = convertView;
        }
        ButterKnife.inject(this, v);
        populateView(v, this.list.get(position));
        return v;
    }

    protected void viewCreated(View v) {
    }
}
