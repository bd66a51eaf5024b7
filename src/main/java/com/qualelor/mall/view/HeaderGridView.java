/*
 * Adds full-width header rows above a GridView's items by wrapping the given adapter in
 * HeaderAdapter. Each header is held in a FullWidthLayout, which measures it to the grid's inner
 * width instead of one column's. HeaderAdapter reserves columns() cells per header: the header
 * itself in the first cell and invisible fillers in the rest, and it shifts item positions by that
 * count. The column count comes from setNumColumns, and pull checks are passed on to
 * PullableLists.
 */
package com.qualelor.mall.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.qualelor.mall.pullview.Pullable;
import com.qualelor.mall.pullview.PullableLists;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with header views above the items. Each header fills a whole row, and that row counts
 * as numColumns cells, so with 2 columns and one header the first item is at position 2.
 */
public class HeaderGridView extends GridView implements Pullable {

    /**
     * Set by GridView's constructor through setNumColumns, so it must have no initializer here.
     */
    private int mColumns;
    /**
     * Holds the FullWidthLayout wrappers, not the caller's views; a header's row is its index
     * here.
     */
    private List<View> mHeaders = new ArrayList<View>();

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // Kept because HeaderAdapter needs the column count to work out how many cells each header
        // row takes.
        mColumns = numColumns;
    }

    /**
     * Must be called before setAdapter.
     */
    public void addHeaderView(View v) {
        FrameLayout container = new FullWidthLayout(getContext());
        container.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mHeaders.add(container);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The wrapper calls the given adapter directly, so it must not be null.
        super.setAdapter(new HeaderAdapter(adapter));
    }

    @Override
    public boolean canPullDown() {
        return PullableLists.canPullDown(this);
    }

    @Override
    public boolean canPullUp() {
        return PullableLists.canPullUp(this);
    }

    private int columns() {
        // Values of 0 or below, such as auto-fit, are treated as one column, so each header then
        // takes a single cell.
        return mColumns > 0 ? mColumns : 1;
    }

    /**
     * Holds a header and measures it to the grid's full inner width instead of one column.
     */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's own measured width less its padding; before the grid has been measured
            // this is not positive, and the header keeps the column spec.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Puts each header in the first cell of its row, invisible fillers in the other cells of
     * that row, and the wrapped adapter's items after them.
     */
    private class HeaderAdapter implements ListAdapter {

        private ListAdapter mAdapter;

        HeaderAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        private int headerCells() {
            // Example: 2 headers in a 3-column grid take 6 cells, so the first item is at position
            // 6.
            return mHeaders.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            if (position < headerCells()) {
                // Header and filler cells have no data item, so callers get null and must allow
                // for it.
                return null;
            }
            return mAdapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            if (position < headerCells()) {
                return -1;
            }
            return mAdapter.getItemId(position - headerCells());
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerCells()) {
                // position / columns picks the header row: with 2 columns, position 3 is row 1 at
                // column 1, so it gets a filler.
                View header = mHeaders.get(position / columns());
                if (position % columns() == 0) {
                    // The header view is returned without using convertView, so the same instance
                    // is always shown.
                    return header;
                }
                View filler = new View(getContext());
                filler.setVisibility(View.INVISIBLE);
                // The filler copies the header's last laid-out height, which is 0 before the
                // header has been laid out, so the header sets the row height.
                filler.setMinimumHeight(header.getHeight());
                return filler;
            }
            return mAdapter.getView(position - headerCells(), convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerCells()) {
                // This view type tells AbsListView not to recycle header and filler views into
                // item positions.
                return ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
            }
            return mAdapter.getItemViewType(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            // The header type is a separate negative constant, so it is not counted here.
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            // Header cells count, so the grid is not empty while it has a header, even with no
            // items.
            return getCount() == 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mHeaders.isEmpty() && mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            // Header and filler cells are disabled and do not report clicks; items keep the
            // wrapped adapter's setting at their shifted position.
            return position >= headerCells() && mAdapter.isEnabled(position - headerCells());
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers sit on the wrapped adapter, so its notifyDataSetChanged reaches the grid
            // directly.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}
