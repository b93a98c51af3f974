/*
 * Shows a grid of featured imojis or search results. Settings come from the arguments bundle built
 * by newInstance and are read in onCreate. onActivityCreated then reuses an existing adapter, runs
 * a search or requests featured imojis. Featured results arrive as an event, and
 * handleSearchResults either shows an empty-state splash or starts SlowFetcher. SlowFetcher
 * prefetches outlined thumbnails one at a time from position 12 onward. refreshTime drives a
 * reload on resume after two hours, and a multi-choice action mode lets the user save selected
 * imojis.
 */
package com.jalvizo.imoji.fragments.explore;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.MainActivity;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.renderscript.ImojiOutline;
import com.jalvizo.imoji.util.PicassoWebpRequestHandler;
import com.jalvizo.imoji.widget.CustomTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.util.HashSet;
import java.util.Set;

public class ExploreTrendingFragment extends BaseExploreItemFragment {
    /**
     * refreshTime holds the time in milliseconds of the last featured request or search. 0 means
     * none yet, which disables the resume reload. It is saved and restored across recreation.
     */
    long refreshTime;
    View hintContainer;

    ImageView clearSearchIv;

    CustomTextView searchHintTv;

    CustomTextView startCollectionTv;

    ImageView startCollectionBt;

    private boolean loadOnStart;
    /**
     * Overwritten in onCreate by the argument, which may be null.
     */
    private String searchQuery = "";

    private static final String logTag = ExploreTrendingFragment.class.getSimpleName();
    public static final String EXPLORE_TRENDING_SIMPLE_NAME = ExploreTrendingFragment.class.getSimpleName();

    /**
     * The current prefetch runnable is kept so that new results can cancel its pending posts.
     */
    private SlowFetcher slowFetcher;

    public ExploreTrendingFragment() { }

    /**
     * All settings travel in the arguments bundle, so a recreated fragment gets them back.
     * clickAction is stored as Serializable.
     */
    public static ExploreTrendingFragment newInstance(boolean loadOnStart,
                                                      boolean searchActive,
                                                      BaseExploreItemFragment.ClickAction clickAction,
                                                      String searchQuery) {
        ExploreTrendingFragment fragment = new ExploreTrendingFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("LOAD_ON_START_BUNDLE_ARG_KEY", loadOnStart);
        bundle.putBoolean("IN_SEARCH_MODE_BUNDLE_ARG_KEY", searchActive);
        bundle.putString("SEARCH_QUERY_BUNDLE_ARG_KEY", searchQuery);
        bundle.putSerializable("CLICK_ACTION_BUNDLE_ARG_KEY", clickAction);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // page is restored from the same key that onSaveInstanceState writes; a fresh instance
            // starts at page 0.
            page = savedInstanceState.getInt("SEARCH_OFFSET_BUNDLE_ARG_KEY");
        }
        else {
            page = 0;
        }
        // Read on every creation, so a recreated fragment keeps its search mode, start behaviour
        // and click action.
        searchActive = getArguments().getBoolean("IN_SEARCH_MODE_BUNDLE_ARG_KEY");
        loadOnStart = getArguments().getBoolean("LOAD_ON_START_BUNDLE_ARG_KEY");

        clickAction = (BaseExploreItemFragment.ClickAction) getArguments().getSerializable("CLICK_ACTION_BUNDLE_ARG_KEY");

        searchQuery = getArguments().getString("SEARCH_QUERY_BUNDLE_ARG_KEY");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_explore_trending, container, false);
        ButterKnife.inject(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // loading starts false for a fresh view; onActivityCreated runs afterwards and overwrites
        // it from saved state when there is one.
        loading = false;

        startCollectionBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).selectPage(MainActivity.PAGE.CAMERA);
            }
        });

        // Every search reported through this listener restarts the refresh clock, so the two-hour
        // reload in onResume counts from the latest search.
        searchPerformedListener = new OnSearchPerformed() {
            @Override
            public void onSearchPerformed() {
                refreshTime = System.currentTimeMillis();
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation, an adapter still held by this instance is reattached; otherwise
        // featured imojis are reloaded even if a search had been active. If the restored loading
        // flag is true, loadFeaturedImojis only hides the splash and sends no request.
        if (savedInstanceState != null) {
            refreshTime = savedInstanceState.getLong("REFRESH_TIME_BUNDLE_ARG_KEY", 0l);
            loading = savedInstanceState.getBoolean("IS_SEARCHING_BUNDLE_ARG_KEY");
            if (adapter != null) {
                imojiGrid.setAdapter(adapter);
            }
            else {
                loadFeaturedImojis();
            }
        }
        else {
            if (adapter != null) {
                imojiGrid.setAdapter(adapter);
            }
            else if (searchQuery != null) {
                searchActive = true;
                performSearch(searchQuery);
            }
            else if (!searchActive && loadOnStart) {
                loadFeaturedImojis();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 7200000 ms is two hours, so a list loaded at 10:00 reloads on the first resume at or
        // after 12:00. Any fragment in share_container of this fragment's manager is removed along
        // with it.
        if (refreshTime != 0 && System.currentTimeMillis() - refreshTime >= 7200000) {
            loadFeaturedImojis();
            Fragment f = getFragmentManager().findFragmentById(R.id.share_container);
            if (f != null) {
                getFragmentManager().beginTransaction().remove(f).commit();
            }
        }
    }

    @Override
    protected void onFragmentReady() {
        configureItemClick();
        imojiGrid.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        imojiGrid.setMultiChoiceModeListener(multiChoiceListener);
    }

    AbsListView.MultiChoiceModeListener multiChoiceListener = new AbsListView.MultiChoiceModeListener() {
        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position,
                                              long id, boolean checked) {
            Log.d(getLogTag(), "checked: " + checked);
            // The subtitle count is refreshed on every check change.
            updateSubtitle(mode);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            Log.d(getLogTag(), "create action mode");
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_explore_trending_context, menu);
            mode.setTitle(getString(R.string.select_imojis));
            updateSubtitle(mode);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean handled = false;
            if (imojiGrid != null) {
                // The array can hold positions whose value is false, so only true entries count. A
                // checked position with no item is unchecked instead of collected, and the set
                // removes duplicates.
                SparseBooleanArray arr = imojiGrid.getCheckedItemPositions();
                Set<Imoji> checkedImojis = new HashSet<>();
                for (int i = 0; i < arr.size(); i++) {
                    int pos = arr.keyAt(i);
                    if (arr.valueAt(i)) {
                        if (imojiGrid.getItemAtPosition(pos) == null) {
                            imojiGrid.setItemChecked(pos, false);
                        } else {
                            checkedImojis.add((Imoji) imojiGrid.getItemAtPosition(pos));
                        }
                    }
                }
                if (item.getItemId() == R.id.action_save) {
                    saveImojisToGallery(mode, checkedImojis);

                }
                // Any action item counts as handled whenever the grid exists, not only save.
                handled = true;
            }
            return handled;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }

        private void updateSubtitle(ActionMode mode) {
            final int checkedCount = imojiGrid.getCheckedItemCount();
            // The count selects the plural form and is also the format argument; for example, 3
            // checked items give the plural text for 3.
            mode.setSubtitle(getResources().getQuantityString(R.plurals.imojis_selected, checkedCount, checkedCount));
        }
    };

    public void loadFeaturedImojis() {
        // The splash is hidden first, so the empty state goes away even when the request is
        // skipped.
        hideSplash();

        if (!loading) {
            loading = true;
            // The reply comes back as OnFeaturedImojiSearchComplete and is handled below; the
            // loading flag prevents a second request until then.
            ImojiApi.getFeaturedImojis(0, 51);
            refreshTime = System.currentTimeMillis();
            Log.d(logTag, "loading imojis");
        }
        else {
            Log.d(logTag, "already searching");
        }
    }

    @Override
    public void onEventMainThread(Events.OnImojiSearchComplete event) {
        super.onEventMainThread(event);
    }

    public void onEventMainThread(Events.OnFeaturedImojiSearchComplete event) {
        // loading is cleared even when results are discarded, so later loads are not blocked.
        if (!isAdded() || isRemoving()) {
            /**
             * search results not needed anymore, the fragment is gone or closing.
             */
            loading = false;
            return;
        }

        loadingBar.setVisibility(View.GONE);
        handleSearchResults(event);
        loading = false;
    }

    @Override
    protected void handleSearchResults(Events.OnSearchComplete event) {
        // Drops pending posts of the previous prefetcher, so results from an older request stop
        // being fetched.
        if (slowFetcher != null) {
            handler.removeCallbacks(slowFetcher);
        }
        super.handleSearchResults(event);
        if (isAdded() && event.response != null) {
            // Uses results when present, else data. An empty list clears the grid and fills the
            // empty-state text with the search box text before showing the splash.
            if ((event.response.results != null ? event.response.results : event.response.data).size() == 0) {
                adapter.clear();
                startCollectionTv.setText(getString(R.string.create_the_first, searchBox.getText()));
                showSplash();
            }
            else {
                // prefetch the remaining thumbnails one at a time
                slowFetcher = new SlowFetcher();
                // Starts a fresh prefetch chain on the handler for the new results.
                handler.post(slowFetcher);
            }
        }
    }

    /**
     * Starts at position 12 and fetches one thumbnail per step, 100 ms apart. For 51 results that
     * covers positions 12 to 50: 39 fetches over about 3.9 s. The chain ends once index reaches
     * the adapter count or the adapter is null.
     */
    class SlowFetcher implements Runnable {
        private int index;
        SlowFetcher() {
            index = 12;
        }
        @Override
        public void run() {
            // Removes any queued copy of itself, so a double post cannot run two chains.
            handler.removeCallbacks(this);
            if (adapter != null && index < adapter.getCount()) {
                Imoji imoji = adapter.getItem(index);
                if (imoji != null) {
                    // Records the imoji in the adapter's preloaded map before its fetch starts.
                    adapter.getPreloaded().put(imoji, imoji);
                    // fetch warms Picasso's cache without a target. The stable key ties the cache
                    // entry to the imoji id, not the URL, and the transform key is part of that
                    // cache entry's key.
                    RequestCreator r = Picasso.with(getActivity())
                            .load(imoji.getWebpThumbIfAvailable())
                            .stableKey(imoji.getAnImojiId())
                            .transform(new Transformation() {
                                @Override
                                public Bitmap transform(Bitmap source) {
                                    Bitmap outlined = new ImojiOutline(getActivity(), source, -1).createOutline();
                                    // Picasso requires a transformation that returns a new bitmap
                                    // to recycle the source, or it raises an error.
                                    source.recycle();
                                    return outlined;
                                }

                                @Override
                                public String key() {
                                    return "outline_-1";
                                }
                            });
                    // The webp transformation is added only when the thumbnail is webp.
                    if (imoji.hasWebpThumb()) {
                        r.transform(new PicassoWebpRequestHandler.WebpDummyTransformation());
                    }
                    r.fetch();
                }

                // A null item is skipped but still advances the index, so the chain cannot stall
                // on it.
                index += 1;
                handler.postDelayed(this, 100);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        // page and refreshTime are written here so that onCreate and onActivityCreated can restore
        // them.
        out.putInt("SEARCH_OFFSET_BUNDLE_ARG_KEY", page);
        out.putLong("REFRESH_TIME_BUNDLE_ARG_KEY", refreshTime);
        super.onSaveInstanceState(out);
    }

    @Override
    protected String getLogTag() {
        return logTag;
    }
}
