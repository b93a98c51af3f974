/*
 * Shows search results as a three-column grid of imoji thumbnails under full-width header rows,
 * and pages in more results as the user nears the end. The fragment starts one search in
 * onActivityCreated. SearchCallback turns each response into a header Item followed by one Item
 * per imoji and caches them, then either builds the layout manager, adapter and click listener or
 * appends to the existing adapter. The adapter keeps the followup term from each response, and
 * binding a cell near the end calls loadMore, which reads the cache or issues the next search.
 * requestedTerms stops a term from being loaded twice, and a failed search removes its term so it
 * can be tried again.
 */
package com.jalvizo.imoji.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.jalvizo.imoji.Constants;
import com.jalvizo.imoji.ImojiApplication;
import com.jalvizo.imoji.MainActivity;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.explore.ShareFragment;
import com.jalvizo.imoji.fragments.explore.ShareSheetFragment;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.networking.response.ImojiSearchResponse;
import com.jalvizo.imoji.renderscript.ImojiOutline;
import com.jalvizo.imoji.util.PicassoWebpRequestHandler;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.widget.recyclerview.RecyclerItemClickListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import de.greenrobot.event.EventBus;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchFragment extends BaseFragment {

    static final String logTag = SearchFragment.class.getSimpleName();
    /**
     * Appended to a search term to form its cache key; adding "Followup" to that key stores the
     * term to load after it.
     */
    public static final String cacheSuffix = SearchFragment.class.getSimpleName();

    private String query;
    private String title;

    @InjectView(R.id.pb_loading)
    SmoothProgressBar mSmoothProgressBar;

    @InjectView(R.id.rv_grid)
    RecyclerView mRecyclerGrid;

    /**
     * Side of one square cell in pixels: Constants.shorterSide minus the dim_20dp pixel size,
     * split over three columns. For example, 1080 and 60 give 340. It is also handed to the share
     * fragments.
     */
    int itemSize = (Constants.shorterSide - Utils.getDimenPixelSize(R.dimen.dim_20dp)) / 3;
    /**
     * layoutManager, adapter and itemClickListener outlive the view, so onActivityCreated can
     * reattach them when the view is recreated.
     */
    GridLayoutManager layoutManager;

    RecyclerSearchAdapter adapter;
    RecyclerItemClickListener itemClickListener;

    private class SearchCallback implements Callback<ImojiSearchResponse> {

        /**
         * Term the results are filed under, used both as the header title and as part of the cache
         * key. For the first search this is the fragment's title, not its query.
         */
        private String searchTerm;
        final SearchFragment fragment;

        public SearchCallback(SearchFragment context, String searchTerm) {
            this.fragment = context;
            this.searchTerm = searchTerm;
        }

        @Override
        public void success(ImojiSearchResponse imojiSearchResponse, Response response) {
            // A null or unsuccessful response counts as a failure. A successful one with null
            // results, or one that arrives after the fragment is detached, is dropped without
            // touching the adapter.
            if (imojiSearchResponse != null && imojiSearchResponse.isSuccess()) {
                if (imojiSearchResponse.results != null && fragment.isAdded()) {
                    fragment.mSmoothProgressBar.progressiveStop();
                    fragment.mSmoothProgressBar.setVisibility(View.INVISIBLE);

                    // Capacity is the result count plus one slot for the header.
                    List<Item> items = new ArrayList<Item>(imojiSearchResponse.results.size() + 1);
                    items.add(new Item(searchTerm));

                    for (Imoji imoji : imojiSearchResponse.results) {
                        Item item = new Item(imoji);
                        items.add(item);
                    }

                    // cache the results
                    ImojiApplication.getInstance().getCache().put(searchTerm + cacheSuffix, items);
                    // The followup term is cached next to its results so loadMore can move past
                    // this term without a network call.
                    if (imojiSearchResponse.followupSearchTerm != null) {
                        ImojiApplication.getInstance().getCache().put(searchTerm + cacheSuffix + "Followup", imojiSearchResponse.followupSearchTerm);
                    }

                    // Both fields exist once the first response has been handled, so later pages
                    // only append.
                    if (fragment.layoutManager != null && fragment.adapter != null) {
                        // append to the adapter's backing collection
                        fragment.adapter.appendItems(items);
                    }
                    else {
                        fragment.layoutManager = new GridLayoutManager(getActivity(), 3);
                        // Header rows (view type 0) span all three columns; imoji cells and null
                        // padding (type 1) take one each. The lookup reads fragment.adapter, which
                        // is assigned below before any layout pass uses it.
                        fragment.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                switch (fragment.adapter.getItemViewType(position)) {
                                    case 0:
                                        return 3;
                                    default:
                                        return 1;
                                }
                            }
                        });
                        fragment.mRecyclerGrid.setLayoutManager(fragment.layoutManager);
                        fragment.mRecyclerGrid.setHasFixedSize(true);


                        fragment.adapter = new RecyclerSearchAdapter(fragment, fragment.getActivity(), items);
                        fragment.mRecyclerGrid.setAdapter(fragment.adapter);

                        fragment.mRecyclerGrid.addOnItemTouchListener(fragment.itemClickListener = new RecyclerItemClickListener(fragment.getActivity(), new RecyclerItemClickListener.OnItemClickListener() {

                            // Set while a background blur is running, so further taps are ignored
                            // until the blur callback finishes.
                            boolean pending = false;

                            @Override
                            public void onItemClick(View view, final int position) {
                                // Position 0 is always the first header; tapping it switches the
                                // activity to its camera page.
                                if (position == 0) {
                                    ((MainActivity) fragment.getActivity()).selectPage(MainActivity.PAGE.CAMERA);
                                } else {

                                    final Item item = adapter.getItem(position);
                                    // Null padding cells and headers after the first are ignored.
                                    if (item != null && !item.isHeader() && !pending) {
                                        pending = true;
                                        Utils.blurActivityBackground(fragment.getActivity(), new Utils.OnBlurredRunnable() {

                                            @Override
                                            public void run() {

                                                // If the fragment is no longer resumed when the blur
                                                // completes, nothing is shown, but pending is still
                                                // cleared below.
                                                if (fragment.isResumed()) {
                                                    // Posted sticky so the share fragment can still
                                                    // receive the imoji after it is created.
                                                    EventBus.getDefault().postSticky(new Events.ShareImoji(item.mImoji));
                                                    // Reply mode opens ShareFragment, otherwise
                                                    // ShareSheetFragment; both get the blurred bitmap
                                                    // and the cell size. This local fragment hides the
                                                    // callback's field of the same name.
                                                    BaseFragment fragment = ((MainActivity)getActivity()).isReply() ? ShareFragment.newInstance(blurredBitmap, itemSize) : ShareSheetFragment.newInstance(blurredBitmap, itemSize);
                                                    // The share fragment is added over share_container
                                                    // and pushed onto the back stack, so Back removes
                                                    // it.
                                                    getFragmentManager().beginTransaction().addToBackStack((String) null).setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_out, R.anim.fade_out).add(R.id.share_container, fragment).commit();

                                                    getActivity().findViewById(android.R.id.content).getRootView().setDrawingCacheEnabled(false);
                                                }
                                                pending = false;
                                            }
                                        });
                                    }
                                }
                            }
                        }));
                    }
                    // Each response replaces the adapter's next term. A null followup stops
                    // paging, because bindHolder only calls loadMore while searchTerm is non-null.
                    fragment.adapter.setSearchTerm(imojiSearchResponse.followupSearchTerm);
                }
            } else {
                onSearchFailed();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            onSearchFailed();
        }

        /**
         * The progress bar is only touched while the fragment is added. Removing the term lets a
         * later bind request it again.
         */
        private void onSearchFailed() {
            if (fragment.isAdded()) {
                fragment.mSmoothProgressBar.progressiveStop();
                fragment.mSmoothProgressBar.setVisibility(View.INVISIBLE);
            }
            if (fragment.adapter != null) {
                fragment.adapter.requestedTerms.remove(searchTerm);
            }
        }
    }

    /**
     * The query is what is sent to the search API; the title becomes the first header and the
     * first cache key.
     */
    public static SearchFragment newInstance(String query, String title) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("QUERY_BUNDLE_ARG_KEY", query);
        args.putString("TITLE_BUNDLE_ARG_KEY", title);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        query = getArguments().getString("QUERY_BUNDLE_ARG_KEY");
        title = getArguments().getString("TITLE_BUNDLE_ARG_KEY");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        ButterKnife.inject(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stays visible until a SearchCallback stops and hides it.
        mSmoothProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            Log.d(logTag, "restaring state of search fragment");
        }

        // adapter is non-null when this same fragment instance already received results and only
        // its view was recreated.
        if (adapter == null) { // first time opening this fragment
            ImojiApi.search(query, new SearchCallback(this, title));
        }
        else {
            mSmoothProgressBar.progressiveStop();
            // A new GridLayoutManager is built because a layout manager can be attached to only
            // one RecyclerView at a time; the old span lookup is carried over.
            GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.getSpanSizeLookup();
            layoutManager = new GridLayoutManager(getActivity(), 3);
            layoutManager.setSpanSizeLookup(spanSizeLookup);
            mRecyclerGrid.setLayoutManager(layoutManager);
            mRecyclerGrid.setHasFixedSize(true);
            mRecyclerGrid.setAdapter(adapter);
            mRecyclerGrid.addOnItemTouchListener(itemClickListener);
        }
    }

    @Override
    protected String getLogTag() {
        return logTag;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the references that ButterKnife injected into this fragment.
        ButterKnife.reset(this);
    }

    /**
     * One grid entry: either a header row carrying a title, or an imoji cell. Null entries in the
     * adapter's list are padding cells.
     */
    static class Item {

        private boolean mIsHeader;
        String mHeaderTitle;
        Imoji mImoji;

        public Item(String headerTitle) {
            mIsHeader = true;
            mHeaderTitle = headerTitle;
        }

        public Item(Imoji imoji) {
            mImoji = imoji;
            mIsHeader = false;
        }

        public boolean isHeader() {
            return mIsHeader;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "mIsHeader=" + mIsHeader +
                    ", mHeaderTitle='" + mHeaderTitle + '\'' +
                    ", mImoji=" + mImoji +
                    '}';
        }
    }

    /**
     * Used for both layouts. Every view is optional because bindHolder reads only titleText for
     * headers, and only the image and the four dividers for cells.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        @Optional
        @InjectView(R.id.top_divider)
        View topDivider;

        @Optional
        @InjectView(R.id.bottom_divider)
        View bottomDivider;

        @Optional
        @InjectView(R.id.left_divider)
        View leftDivider;

        @Optional
        @InjectView(R.id.right_divider)
        View rightDivider;

        @Optional
        @InjectView(R.id.iv_imoji)
        ImageView imojiImage;

        @Optional
        @InjectView(R.id.tv_title)
        TextView titleText;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            itemView.setClickable(true);
        }
    }

    public class RecyclerSearchAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

        private List<Item> items;
        private LayoutInflater inflater;

        Context context;
        final SearchFragment fragment;

        /**
         * Terms already requested from the network or loaded from the cache; only the keys are
         * read.
         */
        private Map<String, Boolean> requestedTerms = new HashMap<String, Boolean>();

        /**
         * Next term to load when the user nears the end; null means there are no more pages.
         */
        private String searchTerm;

        public RecyclerSearchAdapter(SearchFragment fragment, Context context, List<Item> items) {
            this.fragment = fragment;
            this.context = context;

            inflater = LayoutInflater.from(this.context);

            // Starts empty and goes through appendItems, so the first batch is padded too. There
            // are no observers yet, so no notification is sent.
            this.items = new ArrayList<Item>();
            appendItems(items);
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder itemViewHolder, int position) {
            bindHolder(itemViewHolder, position);
        }

        public RecyclerViewHolder createHolder(ViewGroup parent, int type) {

            View v;

            // Headers keep the width from their layout; cells are forced to an itemSize square.
            if (type == 0) {
                v = inflater.inflate(R.layout.search_grid_header_layout, parent, false);
            } else {
                v = inflater.inflate(R.layout.explore_trending_item_layout, parent, false);
                ViewGroup.LayoutParams params = v.getLayoutParams();
                params.width = fragment.itemSize;
                params.height = fragment.itemSize;
                v.setLayoutParams(params);
            }
            return new RecyclerViewHolder(v);
        }

        public void bindHolder(RecyclerViewHolder holder, int position) {
            final int type = getItemViewType(position);

            if (type == 0) {
                Item item = items.get(position);

                // A null header title shows as an empty string; others are shown in upper case.
                String title = (item.mHeaderTitle != null) ? item.mHeaderTitle.toUpperCase() : "";
                holder.titleText.setText(title);
            } else {
                updateDividers(holder, position);

                final Item item = items.get(position);

                // A null padding cell clears any recycled image, but its dividers were still
                // updated above.
                if(item == null) {
                    holder.imojiImage.setImageBitmap(null);
                } else {

                    // Picasso uses the stable key (the imoji id) in place of the URL when caching.
                    // The transform draws an outline with ImojiOutline and recycles the source
                    // bitmap, and its key keeps the outlined bitmaps apart in the cache.
                    RequestCreator request = Picasso.with(context)
                            .load(item.mImoji.getWebpThumbIfAvailable())
                            .stableKey(item.mImoji.getAnImojiId())
                            .transform(new Transformation() {

                                @Override
                                public Bitmap transform(Bitmap source) {
                                    ImojiOutline outliner = new ImojiOutline(context, source, -1);
                                    Bitmap result = outliner.createOutline();
                                    source.recycle();

                                    return result;
                                }

                                @Override
                                public String key() {
                                    return "outline_" + -1;
                                }
                            });

                    if(item.mImoji.hasWebpThumb()) {
                        request.transform(new PicassoWebpRequestHandler.WebpDummyTransformation());
                    }

                    request.into(holder.imojiImage);

                    // Prefetches when a bound cell is within the last 24 positions (eight rows).
                    // For example, with 60 items, binding position 36 triggers loadMore, but only
                    // if a next term exists and has not been requested yet.
                    if(searchTerm != null && position >= getItemCount() - 24 && !requestedTerms.containsKey(searchTerm)) {
                        loadMore();
                    }
                }
            }
        }

        /**
         * On a cache hit (both the results and the followup are cached), the cached list, header
         * included, is appended and searchTerm moves on at once. Otherwise a search is sent, and
         * searchTerm changes only when its callback calls setSearchTerm.
         */
        private void loadMore() {

            List<Item> cachedSearchResults = ((List<Item>) ImojiApplication.getInstance().getCache().getIfPresent(searchTerm + cacheSuffix));
            String followupTerm = (String) ImojiApplication.getInstance().getCache().getIfPresent(searchTerm + cacheSuffix + "Followup");

            if(cachedSearchResults != null && followupTerm != null) {
                Log.d(logTag, "loading from cache");
                appendItems(cachedSearchResults);
                requestedTerms.put(searchTerm, true);
                searchTerm = followupTerm;
            }
            else {
                ImojiApi.search(searchTerm, new SearchCallback(fragment, searchTerm));
                requestedTerms.put(searchTerm, true);
            }
        }

        @Override
        public int getItemViewType(int position) {
            Item item = items.get(position);
            // Padding cells share type 1 with imoji cells, so they get the cell layout and take
            // one column.
            return (item != null && item.isHeader()) ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Pads each batch so the count of non-header items is a multiple of three, which makes the
         * next header start on a fresh row. For example, a header plus 7 imoji gives 7 % 3 = 1, so
         * 2 nulls are added; 8 imoji gives 1 null; 9 gives none.
         */
        public void appendItems(List<Item> items) {
            // add each item to collection
            final int positionStart = this.items.size();
            this.items.addAll(items);

            // add null items to pad last row
            int substitutableItemCount = items.size();
            for (Item item: items) {
                if (item.isHeader()) {
                    substitutableItemCount--;
                }
            }

            int delta = substitutableItemCount % 3;
            int numOfFillItems = 0;
            switch (delta) {
                case 1:
                    numOfFillItems = 2;
                    break;
                case 2:
                    numOfFillItems = 1;
                    break;
            }

            for (int i = 0; i < numOfFillItems; i++) {
                this.items.add(null);
            }

            // A collection filled before the RecyclerView attaches is read whole when it does.
            if (!hasObservers()) {
                return;
            }

            // update adapter from ui thread
            final int dataSetChangedItemCount = numOfFillItems + items.size();
            // Posting defers the notification. This matters when appendItems runs from loadMore
            // inside bindHolder, where RecyclerView rejects data set changes during layout.
            fragment.handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyItemRangeInserted(positionStart, dataSetChangedItemCount);
                }
            });
        }

        public Item getItem(int position) {
            return items.get(position);
        }

        /**
         * Scans back from position - 1 (or from 0 for position 0) and returns the nearest header's
         * index, or -1 if there is none.
         */
        public int findPreviousHeader(int position) {
            for (int checkingPosition = Math.max(0, position - 1); checkingPosition >= 0; checkingPosition--) {
                Item check = items.get(checkingPosition);
                if (check != null && check.isHeader()) {
                    return checkingPosition;
                }
            }
            return -1;
        }

        private void updateDividers(RecyclerViewHolder holder, int position) {
            holder.bottomDivider.setVisibility(View.VISIBLE);
            holder.topDivider.setVisibility(View.VISIBLE);
            holder.rightDivider.setVisibility(View.VISIBLE);
            holder.leftDivider.setVisibility(View.VISIBLE);

            // The column is found from the distance to the header. With a header at 0, position 1
            // gives 1 (first column, left divider hidden), 2 gives 2 (middle column, both kept)
            // and 3 gives 0 (third column, right divider hidden).
            final int relativePositionFromLastHeader = (position - findPreviousHeader(position)) % 3;
            switch (relativePositionFromLastHeader) {
                case 0:
                    holder.rightDivider.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    holder.leftDivider.setVisibility(View.INVISIBLE);
                    break;
            }

            // looking up
            for (int checkPosition = Math.max(0, position - 1); checkPosition >= Math.max(0, position - 3); checkPosition--) {
                Item item = items.get(checkPosition);
                if (item != null && item.isHeader()) {
                    holder.topDivider.setVisibility(View.INVISIBLE);
                    break;
                }
            }

            // looking down
            for (int checkPosition = Math.min(position + 1, getItemCount() - 1); checkPosition <= Math.min(getItemCount() - 1, position + 3); checkPosition++) {
                Item item = items.get(checkPosition);
                if (item != null && item.isHeader()) {
                    holder.bottomDivider.setVisibility(View.INVISIBLE);
                    break;
                }
            }

            int itemCount = getItemCount();
            // Padding keeps the final row full, so the last three positions form the bottom row
            // and hide their bottom divider.
            if (position == itemCount - 1 || position == itemCount - 2 || position == itemCount - 3) {
                holder.bottomDivider.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Called by SearchCallback with each response's followup term; null stops further loading.
         */
        public void setSearchTerm(String searchTerm) {
            this.searchTerm = searchTerm;
        }
    }
}
