/*
 * Stand-in for XRefreshView's BaseRecyclerAdapter (com.andview.refreshview, not served by any
 * registry): an adapter whose subclasses create, bind and count their items; the pull header and
 * load-more footer of XRefreshView are not provided, so every position is an item.
 */
package com.andview.refreshview.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public abstract VH getViewHolder(View view);

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem);

    public abstract void onBindViewHolder(VH holder, int position, boolean isItem);

    public abstract int getAdapterItemCount();

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateViewHolder(parent, viewType, true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((VH) holder, position, true);
    }

    @Override
    public int getItemCount() {
        return getAdapterItemCount();
    }
}
