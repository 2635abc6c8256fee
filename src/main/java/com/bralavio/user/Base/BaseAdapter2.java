/*
 * Generic RecyclerView adapter that inflates a single layout for every row and hands each item to
 * two abstract hooks. Subclasses implement bindItemView and bindItemData. Rows are held in a
 * BaseViewHolder, whose cached view lookups the hooks use.
 */
package com.bralavio.user.Base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerVIew 通用适配器
 * @param <T>
 */
public abstract class BaseAdapter2<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected List<T> items = new ArrayList<>();
    private int layoutId;
    private Context context;

    public BaseAdapter2(Context context, int layoutId, List<T> items) {
        this.layoutId = layoutId;
        // Keeps the caller's list by reference, so later changes to that list show in the adapter.
        // A null list is treated as empty by getItemCount.
        this.items = items;
        this.context = context;
    }

    /**
     * Appends without calling notifyDataSetChanged, unlike clearItems, so the caller must notify
     * after addItems or setItems.
     */
    public void addItems(List<T> data) {
        for (T bean : data) {
            items.add(bean);
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public Context getContext() {
        return context;
    }

    public abstract void bindItemData(BaseViewHolder holder, T item, int position);

    public abstract void bindItemView(BaseViewHolder holder, T item, int position);

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        T item = items.get(position);
        // Views are set up before data is bound, for each position.
        bindItemView(holder, item, position);
        bindItemData(holder, item, position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params are resolved. viewType is ignored.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new BaseViewHolder(view);
    }
    public void setItems(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
