package com.jalvizo.imoji.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with header rows above the items. Each header takes a whole row: its view spans the
 * grid's width in the row's first cell and the other cells of that row are empty. Grid positions
 * (item clicks, checked positions, getItemAtPosition) count those cells, so a header row shifts
 * the items by the number of columns; getItemAtPosition on a header cell returns the header's
 * data (null in the empty cells).
 */
public class HeaderGridView extends GridView {

    private final List<Header> headers = new ArrayList<Header>();
    private HeaderAdapter headerAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds a header row. data is what getItemAtPosition returns for it; isSelectable decides
     * whether it can be clicked or checked. Works before or after setAdapter.
     */
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        Header header = new Header();
        header.container = new FullWidthLayout(getContext());
        header.container.addView(v);
        header.data = data;
        header.isSelectable = isSelectable;
        headers.add(header);
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (headerAdapter != null) {
            headerAdapter.release();
        }
        headerAdapter = adapter != null ? new HeaderAdapter(adapter) : null;
        super.setAdapter(headerAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With auto_fit the column count is known only now; the header rows follow it.
        if (headerAdapter != null && headerAdapter.numColumns != columns()) {
            headerAdapter.numColumns = columns();
            headerAdapter.notifyDataSetChanged();
        }
    }

    private int columns() {
        return Math.max(1, getNumColumns());
    }

    private static class Header {
        FrameLayout container;
        Object data;
        boolean isSelectable;
    }

    /**
     * Holds a header view and measures to the grid's inner width, wider than its column.
     */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Fills the rest of a header row, as tall as the header.
     */
    private static class Filler extends View {
        final View header;

        Filler(Context context, View header) {
            super(context);
            this.header = header;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    /**
     * Puts headers.size() rows of header cells in front of the wrapped adapter's items.
     */
    private class HeaderAdapter extends BaseAdapter implements WrapperListAdapter {
        final ListAdapter adapter;
        int numColumns = columns();

        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(observer);
        }

        void release() {
            adapter.unregisterDataSetObserver(observer);
        }

        private int headerCells() {
            return headers.size() * numColumns;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            if (position < headerCells()) {
                return position % numColumns == 0 ? headers.get(position / numColumns).data : null;
            }
            return adapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            if (position < headerCells()) {
                return -1;
            }
            return adapter.getItemId(position - headerCells());
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            if (position < headerCells()) {
                return position % numColumns == 0 && headers.get(position / numColumns).isSelectable;
            }
            return adapter.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerCells()) {
                // The grid keeps header cells out of its recycler, so the one header view is
                // never handed to an item or detached from the window.
                return ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
            }
            return adapter.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerCells()) {
                Header header = headers.get(position / numColumns);
                if (position % numColumns == 0) {
                    return header.container;
                }
                return new Filler(parent.getContext(), header.container);
            }
            return adapter.getView(position - headerCells(), convertView, parent);
        }
    }
}
