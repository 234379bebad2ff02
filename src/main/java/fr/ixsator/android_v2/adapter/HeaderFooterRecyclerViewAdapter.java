/*
 * Wraps another RecyclerView adapter and adds an optional header row before its items and an
 * optional footer row after them. Header and footer views come from delegates, and each row
 * appears only when its delegate is set and its show flag is on; setting a delegate turns its flag
 * on. Every outer position is translated by subtracting one while the header shows, and wrapped
 * view types are shifted by TYPES_OFFSET so they stay apart from the two reserved types. A
 * BridgeObserver sends the wrapped adapter's change notifications back through this adapter,
 * shifted the same way.
 */
package fr.ixsator.android_v2.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import fr.ixsator.android_v2.log.Logger;

import java.lang.ref.WeakReference;

public class HeaderFooterRecyclerViewAdapter extends RecyclerView.Adapter {

    private static final String TAG = HeaderFooterRecyclerViewAdapter.class.getSimpleName();

    /**
     * Added to each wrapped view type in getItemViewType and removed again in onCreateViewHolder:
     * wrapped type 0 is reported as 2 and handed back as 0.
     */
    private static final int TYPES_OFFSET = 2;
    /**
     * The two reserved types sit at the bottom of the int range and double as the item ids of the
     * header and footer rows.
     */
    protected static final int TYPE_HEADER = Integer.MIN_VALUE;
    protected static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    private HeaderDelegate headerDelegate;
    private FooterDelegate footerDelegate;
    private boolean showHeader;
    private boolean showFooter;

    public void setHeaderDelegate(HeaderDelegate headerDelegate) {
        this.headerDelegate = headerDelegate;
        showHeader(true);
    }

    public void setFooterDelegate(FooterDelegate footerDelegate) {
        this.footerDelegate = footerDelegate;
        showFooter(true);
    }

    protected boolean showHeader() {
        return this.headerDelegate != null && this.showHeader;
    }

    protected boolean showFooter() {
        return this.footerDelegate != null && this.showFooter;
    }

    /**
     * Ignored while no header delegate is set. A change of flag triggers a full refresh, since
     * every position after the header moves by one.
     */
    public void showHeader(boolean show) {
        if (this.headerDelegate != null) {
            if (this.showHeader != show) {
                notifyDataSetChanged();
            }
            this.showHeader = show;
        }
    }

    public void showFooter(boolean show) {
        if (this.footerDelegate != null) {
            if (this.showFooter != show) {
                notifyDataSetChanged();
            }
            this.showFooter = show;
        }
    }

    private final RecyclerView.Adapter wrappedAdapter;

    public HeaderFooterRecyclerViewAdapter(RecyclerView.Adapter wrappedAdapter)
    {
        this.wrappedAdapter = wrappedAdapter;

        BridgeObserver mBridgeObserver = new BridgeObserver(this);
        wrappedAdapter.registerAdapterDataObserver(mBridgeObserver);

        // Calls the superclass directly: the overridden setHasStableIds would also set the flag on
        // the wrapped adapter, which RecyclerView.Adapter rejects with IllegalStateException once
        // it has an observer, as it does from the line above.
        super.setHasStableIds(wrappedAdapter.hasStableIds());
    }

    public RecyclerView.Adapter getWrappedAdapter()
    {
        return wrappedAdapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Header and footer holders just wrap the delegate's view; any other type is unshifted
        // before the wrapped adapter builds its holder.
        if (viewType == TYPE_HEADER) {
            return new HeaderFooterViewHolder(headerDelegate.onCreateHeaderView(getWrappedAdapter(), parent));
        }
        if (viewType == TYPE_FOOTER) {
            return new HeaderFooterViewHolder(footerDelegate.onCreateFooterView(getWrappedAdapter(), parent));
        }
        return wrappedAdapter.onCreateViewHolder(parent, (viewType - TYPES_OFFSET));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Header and footer rows are not bound, their content being fixed when the delegate
        // creates the view; other positions lose one for the header before reaching the wrapped
        // adapter.
        if (holder.getItemViewType() == TYPE_HEADER) {
            Logger.getLogger().d(TAG, "Trashing onBindViewHolder (header): " + position);
            return;
        }
        if (holder.getItemViewType() == TYPE_FOOTER) {
            Logger.getLogger().d(TAG, "Trashing onBindViewHolder (footer): " + position);
            return;
        }
        wrappedAdapter.onBindViewHolder(holder, position - (showHeader() ? 1 : 0));
    }

    @Override
    public int getItemCount() {
        // With 3 wrapped items and both header and footer shown, the count is 5.
        int itemCount = wrappedAdapter.getItemCount();
        if (showHeader()) {
            itemCount++;
        }
        if (showFooter()) {
            itemCount++;
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position)
    {
        // With the header shown and 3 wrapped items, position 0 is the header, positions 1 to 3
        // map to wrapped 0 to 2, and position 4 adjusts to 3, equal to the wrapped count, so it is
        // the footer.
        if (position == 0 && showHeader()) {
            return TYPE_HEADER;
        }

        int adjustedPosition = position - (showHeader() ? 1 : 0);
        if (adjustedPosition == wrappedAdapter.getItemCount() && showFooter()) {
            return TYPE_FOOTER;
        }

        int type = wrappedAdapter.getItemViewType(position - (showHeader() ? 1 : 0));
        return type + TYPES_OFFSET;
    }

    @Override
    public long getItemId(int position)
    {
        if (position == 0 && showHeader()) {
            return TYPE_HEADER;
        }

        if (position - (showHeader() ? 1 : 0) == wrappedAdapter.getItemCount() && showFooter()) {
            return TYPE_FOOTER;
        }

        return wrappedAdapter.getItemId(position - (showHeader() ? 1 : 0));
    }

    /**
     * Lifecycle calls are passed straight through, so the wrapped adapter also receives the header
     * and footer holders in the view callbacks.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        wrappedAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        wrappedAdapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        wrappedAdapter.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        wrappedAdapter.onViewRecycled(holder);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds)
    {
        super.setHasStableIds(hasStableIds);
        wrappedAdapter.setHasStableIds(hasStableIds);
    }

    protected void onWrappedAdapterChanged()
    {
        notifyDataSetChanged();
    }

    /**
     * Wrapped positions become outer positions by adding one while the header shows, judged by the
     * header flag at the moment of the notification.
     */
    protected void onWrappedAdapterItemRangeChanged(int positionStart, int itemCount)
    {
        notifyItemRangeChanged(positionStart + (showHeader() ? 1 : 0), itemCount);
    }

    protected void onWrappedAdapterItemRangeChanged(int positionStart, int itemCount, Object payload)
    {
        notifyItemRangeChanged(positionStart + (showHeader() ? 1 : 0), itemCount, payload);
    }

    protected void onWrappedAdapterItemRangeInserted(int positionStart, int itemCount)
    {
        notifyItemRangeInserted(positionStart + (showHeader() ? 1 : 0), itemCount);
    }

    protected void onWrappedAdapterItemRangeRemoved(int positionStart, int itemCount)
    {
        notifyItemRangeRemoved(positionStart + (showHeader() ? 1 : 0), itemCount);
    }

    /**
     * Only single-item moves are accepted, matching notifyItemMoved, which moves one item; any
     * other count throws IllegalStateException.
     */
    protected void onWrappedAdapterRangeMoved(int fromPosition, int toPosition, int itemCount)
    {
        if (itemCount != 1)
        {
            throw new IllegalStateException("itemCount should be always 1  (actual: "+itemCount+")");
        }

        notifyItemMoved(fromPosition + (showHeader() ? 1 : 0), toPosition + (showHeader() ? 1 : 0));
    }

    public interface HeaderDelegate {
        public View onCreateHeaderView(RecyclerView.Adapter wrappedAdapter, ViewGroup parent);
    }

    public interface FooterDelegate {
        public View onCreateFooterView(RecyclerView.Adapter wrappedAdapter, ViewGroup parent);
    }

    /**
     * Holds the wrapper through a WeakReference so its registration on the wrapped adapter does
     * not by itself keep the wrapper reachable; once the wrapper is collected, each notification
     * is dropped.
     */
    private static final class BridgeObserver extends RecyclerView.AdapterDataObserver
    {
        private WeakReference<HeaderFooterRecyclerViewAdapter> mRefHolder;

        public BridgeObserver(HeaderFooterRecyclerViewAdapter holder)
        {
            mRefHolder = new WeakReference<HeaderFooterRecyclerViewAdapter>(holder);
        }

        @Override
        public void onChanged()
        {
            HeaderFooterRecyclerViewAdapter holder = mRefHolder.get();

            if (holder != null)
                holder.onWrappedAdapterChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount)
        {
            HeaderFooterRecyclerViewAdapter holder = mRefHolder.get();

            if (holder != null)
                holder.onWrappedAdapterItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload)
        {
            HeaderFooterRecyclerViewAdapter holder = mRefHolder.get();

            if (holder != null)
                holder.onWrappedAdapterItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount)
        {
            HeaderFooterRecyclerViewAdapter holder = mRefHolder.get();

            if (holder != null)
                holder.onWrappedAdapterItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount)
        {
            HeaderFooterRecyclerViewAdapter holder = mRefHolder.get();

            if (holder != null)
                holder.onWrappedAdapterItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount)
        {
            HeaderFooterRecyclerViewAdapter holder = mRefHolder.get();

            if (holder != null)
                holder.onWrappedAdapterRangeMoved(fromPosition, toPosition, itemCount);
        }
    }

    /**
     * Bare holder for header and footer views; nothing is ever bound to it.
     */
    private static class HeaderFooterViewHolder extends RecyclerView.ViewHolder
    {
        public HeaderFooterViewHolder(View itemView) {
            super(itemView);
        }
    }

}
