/*
 * Holds a row view and the item bound to it. The constructor stores the holder as the view's tag,
 * so click handlers can get back to the data from the view alone.
 */
package com.cs.bd.infoflow.sdk.core.widget.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row and the item bound to it; the row's tag is the holder.
 */
public class SimpleRecyclerViewHolder extends RecyclerView.ViewHolder {
    private Object data;

    public SimpleRecyclerViewHolder(View itemView) {
        super(itemView);
        // Using the plain tag means nothing else may use the view's default tag.
        itemView.setTag(this);
    }

    public View getView() {
        return itemView;
    }

    public Object getData() {
        return data;
    }

    /**
     * Set by the adapter on each bind, just before the strategy fills the row.
     */
    void setData(Object data) {
        this.data = data;
    }
}
