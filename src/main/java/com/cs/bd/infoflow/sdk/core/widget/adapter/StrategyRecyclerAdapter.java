/*
 * A RecyclerView adapter over a list of any objects, where each row type is a Strategy. The view
 * type of an item is the index of the first strategy whose isFor accepts it, and that index later
 * picks the strategy for creating and binding the row. Subclasses register strategies in
 * onCreateStrategies and change the rows through the protected items list or the insert and append
 * helpers.
 */
package com.cs.bd.infoflow.sdk.core.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list adapter whose row types are strategies: an item's row type is the first strategy that
 * takes it.
 */
public class StrategyRecyclerAdapter extends RecyclerView.Adapter<SimpleRecyclerViewHolder> {

    /**
     * One row type: makes and fills its rows.
     */
    public abstract static class Strategy {
        public abstract boolean isFor(Object data);

        public abstract View createView(Context context, ViewGroup parent);

        public abstract void bindView(View view, Object data, int position);
    }

    /**
     * A strategy's position in this list is its view type, so the order sets both matching
     * priority and type ids.
     */
    protected final List<Strategy> strategies = new ArrayList<>();
    protected final List<Object> items = new ArrayList<>();
    protected RecyclerView recyclerView;
    private final Context context;

    public StrategyRecyclerAdapter(Context context) {
        this.context = context;
        // Runs during this constructor, before the subclass's field initialisers and constructor
        // body, so strategies must not read subclass fields when they are built.
        onCreateStrategies(strategies);
    }

    protected void onCreateStrategies(List<Strategy> strategies) {
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        for (int i = 0; i < strategies.size(); i++) {
            if (strategies.get(i).isFor(item)) {
                return i;
            }
        }
        // Every item must match some strategy, or laying out that row throws.
        throw new IllegalStateException("No row type for " + item);
    }

    public Strategy getStrategy(int position) {
        return strategies.get(getItemViewType(position));
    }

    @Override
    public SimpleRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is an index from getItemViewType, so it always names a registered strategy.
        return new SimpleRecyclerViewHolder(strategies.get(viewType).createView(context, parent));
    }

    @Override
    public void onBindViewHolder(SimpleRecyclerViewHolder holder, int position) {
        Object item = items.get(position);
        holder.setData(item);
        // Uses the holder's type rather than recomputing it from the item.
        bindViewData(holder, holder.getItemViewType(), item, position);
    }

    protected void bindViewData(SimpleRecyclerViewHolder holder, int viewType, Object data, int position) {
        strategies.get(viewType).bindView(holder.getView(), data, position);
    }

    public boolean isListEmpty() {
        return items.isEmpty();
    }

    public void insertItem(int position, Object item) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    public void appendItems(Object[] newItems) {
        int start = items.size();
        items.addAll(Arrays.asList(newItems));
        // Notifies only the added range. Example: 5 rows plus 3 new ones reports 3 inserted at
        // position 5.
        notifyItemRangeInserted(start, newItems.length);
    }
}
