/*
 * Shows imojis in a three-column grid, filled either from a featured feed or from a text search.
 * The search box listeners and ImojiSearchRequest events set searchActive and page, then call
 * performSearch or loadNextPage, which ask ImojiApi for a page. Search results come back on the
 * main thread through OnImojiSearchComplete into handleSearchResults, which fills SearchAdapter;
 * while search is inactive those results are dropped. searchActive, query, page and loading are
 * shared by all these handlers. The static nested listeners reach the fragment's fields directly,
 * so the views must be injected before setupListeners runs.
 */
package com.jalvizo.imoji.fragments.explore;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.jalvizo.imoji.Constants;
import com.jalvizo.imoji.MainActivity;
import com.jalvizo.imoji.ProfileUtils;
import com.jalvizo.imoji.analytics.ImojiAnalytics;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BaseFragment;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiCategory;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.networking.response.ImojiSearchResponse;
import com.jalvizo.imoji.renderscript.ImojiOutline;
import com.jalvizo.imoji.util.PicassoWebpRequestHandler;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.widget.CustomEditText;
import com.jalvizo.imoji.widget.CustomTextView;
import com.jalvizo.imoji.widget.HeaderGridView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseExploreItemFragment extends BaseFragment {
    /**
     * Number of imojis asked for per request; 51 fills exactly 17 rows of the three-column grid.
     */
    protected static final int PAGE_LIMIT = 51;

    /**
     * Null until the first search result arrives, then reused for every later result.
     */
    protected SearchAdapter adapter;
    /**
     * Set from the sticky categories event or from later category events. The focus listener opens
     * the category list only while this is non-null.
     */
    protected List<ImojiCategory> categories;
    /**
     * Set by search-box focus or a submitted search and cleared by cancel. While false, search
     * results and ImojiSearchRequest events are ignored, and loadNextPage asks for featured imojis
     * instead.
     */
    protected boolean searchActive;
    /**
     * Starts empty; a cancel resets it to empty.
     */
    protected String query = "";

    /**
     * Cleared when a result arrives, when search is cancelled, and when a request event is
     * dropped.
     */
    protected boolean loading;
    /**
     * loadNextPage increments this before requesting, so after a reset to 0 the first request asks
     * for page 1. performSearch resets it to 1.
     */
    protected int page = 0;

    protected List<Imoji> imojis;

    public enum ClickAction {SHARE, BROADCAST}
    /**
     * Chooses the grid click listener in configureItemClick, so it must be set before that call.
     */
    protected ClickAction clickAction;

    /**
     * Set by the view injector and nulled again in onDestroyView.
     */
    HeaderGridView imojiGrid;
    CircularProgressBar loadingBar;
    View splashLayout;

    ImageView clearSearchButton;
    CustomEditText searchBox;
    CustomTextView cancelButton;

    /**
     * Cell edge in pixels: the shorter screen side, less the 20dp dimension, split three ways. For
     * example, 1080 px with a 60 px dimension gives 1020 / 3 = 340 px cells.
     */
    protected int itemSize = (Constants.shorterSide - Utils.getDimenPixelSize(R.dimen.dim_20dp))/3;
    private TextView.OnEditorActionListener editorActionListener = new SearchEditorActionListener(this);

    /**
     * Optional; notified after performSearch or loadNextPage has issued its request. Null means no
     * one is told.
     */
    protected OnSearchPerformed searchPerformedListener;

    public interface OnSearchPerformed {
        public void onSearchPerformed();
    }

    /**
     * Optional; notified at the end of CancelSearchOnClick.
     */
    protected OnSearchCancelled searchCancelledListener;

    public int getItemSize() {
        return itemSize;
    }

    public interface OnSearchCancelled {
        public void onSearchCancelled();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The sticky event lets a fragment created after the categories were loaded still pick
        // them up. An empty list is skipped, so categories stays null rather than empty.
        Events.OnImojiCategoriesLoaded event = EventBus.getDefault().getStickyEvent(Events.OnImojiCategoriesLoaded.class);

        if (event != null) {
            if (event.categories != null && !event.categories.isEmpty()) {
                categories = event.categories;
            }
        }

        // Every listener here is attached to an injected view, so the fields must already be
        // bound.
        setupListeners();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references, so animator callbacks that outlive the view find null fields.
        ButterKnife.reset(this);
    }

    protected void setupListeners() {

        searchBox.setOnEditorActionListener(editorActionListener);


        clearSearchButton.setOnClickListener(new ClearSearchTextOnClick(this));
        searchBox.setOnClickListener(new ShowSearchControlsOnClick(this));
        searchBox.setOnFocusChangeListener(new SearchFocusListener(this));

        cancelButton.setOnClickListener(new CancelSearchOnClick(this));
    }

    /**
     * Search utilities
     */

    protected void showSplash() {
        // Alpha is reset to 0 so the fade always starts from transparent. Clearing the listener
        // keeps an earlier HideSplashListener from hiding the splash when this fade ends.
        splashLayout.setVisibility(View.VISIBLE);

        splashLayout.setAlpha(0.0f);
        splashLayout.animate().alpha(1.0f).setListener(null);
    }

    protected void hideSplash() {
        // Skipped when the view is destroyed or the splash is already gone. The GONE state itself
        // is only set by HideSplashListener once the fade ends.
        if (splashLayout != null && splashLayout.getVisibility() != View.GONE) {
            splashLayout.animate().alpha(0.0f).setListener(new HideSplashListener(this));
        }
    }

    /**
     * Resets page to 1 and requests that first page, then notifies searchPerformedListener. A
     * JSONException only loses the query from the analytics object; the event is still tracked.
     */
    protected void performSearch(String query) {
        hideSplash();
        // Each new query starts again at page 1, and loadNextPage counts on from there.
        page = 1;
        ImojiApi.searchImojis(query, page, PAGE_LIMIT);

        JSONObject analyticsObject = new JSONObject();
        try {
            analyticsObject.put("query", query);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ImojiAnalytics.getMixpanel().track("imojiImageSearch", analyticsObject);

        if (this.searchPerformedListener != null) {
            searchPerformedListener.onSearchPerformed();
        }
    }

    /**
     * Advances page and requests it: the text in the search box while search is active, otherwise
     * the featured feed. With search active but an empty box, page stays unchanged and nothing is
     * requested, yet the listener is still notified.
     */
    protected void loadNextPage() {
        hideSplash();


        if (searchActive) {
            // Reads the box rather than the query field, so it follows whatever text is currently
            // shown.
            final String query = searchBox.getText().toString();
            if (!query.isEmpty()) {
                // After the editor action sets page to 0, this makes the first request ask for
                // page 1.
                page++;
                ImojiApi.searchImojis(query, page, PAGE_LIMIT);

                JSONObject analyticsObject = new JSONObject();
                try {
                    analyticsObject.put("query", query);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ImojiAnalytics.getMixpanel().track("imojiImageSearch", analyticsObject);
            }
        } else {
            page++;
            ImojiApi.getFeaturedImojis(page, PAGE_LIMIT);
        }

        if (this.searchPerformedListener != null) {
            searchPerformedListener.onSearchPerformed();
        }
    }

    /**
     * Clears loading even when detached. Each response replaces the grid contents instead of
     * appending to them, and a null response only shows a toast. Both a new and a reused adapter
     * fall back to response.data when results is null.
     */
    protected void handleSearchResults(Events.OnSearchComplete event) {
        final ImojiSearchResponse response = event.response;
        loading = false;
        if (isAdded()) {
            if (response != null) {
                // The first adapter takes the response list itself as its backing list.
                if (adapter == null) {
                    adapter = new SearchAdapter(getActivity(), R.layout.imoji_item_layout,
                            response.results != null ? response.results : response.data, imojiGrid);
                    imojiGrid.setAdapter(adapter);
                } else {
                    Log.d(getLogTag(), "adapter is not null");
                    // Clearing first means each response replaces the grid contents instead of
                    // adding to them.
                    adapter.clear();
                    imojiGrid.setAdapter(adapter);

                    if (response.results != null) {
                        adapter.addAll(response.results);
                    } else if (response.data != null) {
                        adapter.addAll(response.data);
                    }

                    adapter.notifyDataSetChanged();
                }

            } else {
                Toast.makeText(getActivity(), "can't search right now", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * When the fragment is gone, only loading is reset. Otherwise the spinner is hidden for every
     * result, but results are shown only while search is active, so a result arriving after cancel
     * leaves the grid unchanged.
     */
    public void onEventMainThread(Events.OnImojiSearchComplete event) {
        if(!isAdded() || isRemoving()) {
            loading = false;

            return;
        }

        loadingBar.setVisibility(View.GONE);

        if (!searchActive) {
            return;
        }
        handleSearchResults(event);
    }

    /**
     * Keeps the latest non-null list; unlike onViewCreated, an empty list does replace the old one
     * here.
     */
    public void onEventMainThread(Events.OnImojiCategoriesLoaded event) {
        if (!isAdded() || isDetached() || event.categories == null) {
            return;
        }
        this.categories = event.categories;
    }

    public void onEventMainThread(Events.Search.ImojiSearchRequest event) {
        // Requests are dropped unless search is active. A query equal to the current one is
        // ignored so the same request is not repeated. performSearch resets page so the request
        // asks for the first page.
        if (!searchActive) {
            loading = false;
            return;
        }
        if (!isAdded()) {
            return;
        }
        // TextUtils.equals also treats two nulls as equal. After a cancel sets query to "", a
        // request for any non-empty text runs again.
        if (TextUtils.equals(query, event.query)) {
            return;
        }
        this.query = event.query;
        if (adapter != null) {
            adapter.clear();
        }
        // A null query is still searched, but leaves the box text as it was.
        if (this.query != null) {
            this.searchBox.setText(this.query);
        }
        loadingBar.setVisibility(View.VISIBLE);
        performSearch(this.query);
    }

    protected void saveImojisToGallery(ActionMode actionMode, Set<Imoji> selected) {
        Log.d(getLogTag(), "saving");
        loadingBar.setVisibility(View.VISIBLE);
        // Runs on the pool executor rather than the serial default. SaveToGalleryTask hides the
        // spinner and ends actionMode when it finishes.
        new SaveToGalleryTask(this, selected, actionMode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void configureItemClick() {
        // A switch on a null enum throws NullPointerException, so clickAction must be set first.
        switch (clickAction) {
            case BROADCAST:
                imojiGrid.setOnItemClickListener(new BroadcastOnItemClick(this));
                break;
            case SHARE:
                imojiGrid.setOnItemClickListener(new ShareOnItemClick(this));
                break;
            default:
                break;
        }
    }

    /**
     * Grid adapter that makes every cell square, tints selection with the profile colour and hides
     * the dividers on the grid edges. It loads outlined thumbnails through Picasso and prefetches
     * up to five items past the last visible cell.
     */
    class SearchAdapter extends ArrayAdapter<Imoji> {
        private LayoutInflater inflater;
        private int itemSize;
        private AdapterView grid;

        /**
         * Holds each imoji already requested, keyed by itself, so prefetching skips it. It depends
         * on Imoji equality and hashing, and entries are only ever added.
         */
        private Map<Imoji, Imoji> preloaded = new HashMap<>();

        public SearchAdapter(Context context, int resource, List<Imoji> imojis, AdapterView grid) {
            super(context, resource, imojis);
            inflater = LayoutInflater.from(context);
            itemSize = BaseExploreItemFragment.this.getItemSize();
            this.grid = grid;
        }

        public Map<Imoji,Imoji> getPreloaded() {
            return preloaded;
        }

        private void bindDividers(ViewHolder viewHolder, int position) {
            // All four dividers are shown first because a recycled cell may still carry hidden
            // dividers from another position.
            viewHolder.bottomDivider.setVisibility(View.VISIBLE);
            viewHolder.topDivider.setVisibility(View.VISIBLE);
            viewHolder.rightDivider.setVisibility(View.VISIBLE);
            viewHolder.leftDivider.setVisibility(View.VISIBLE);
            // (position + 1) % 3 is 1 in the first column and 0 in the third. Position 3 gives 4 %
            // 3 = 1, so its left divider hides; position 5 gives 6 % 3 = 0, so its right divider
            // hides.
            switch (((position + 1) % 3)) {
                case 0:
                    viewHolder.rightDivider.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    viewHolder.leftDivider.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    break;
            }

            // Positions 0 to 2 form the top row, which has no divider above it.
            switch (position) {
                case 0:
                case 1:
                case 2:
                    viewHolder.topDivider.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }

            final int count = getCount();
            // The last three positions lose their bottom divider. With 7 items that is positions
            // 4, 5 and 6, so two cells of the middle row are included.
            if (position == (count - 1) || position == (count - 2) || position == (count - 3)) {
                viewHolder.bottomDivider.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Only a freshly inflated cell gets its size, background and ViewHolder; recycled
            // cells keep them, and the holder is read back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.explore_trending_item_layout, parent, false);
                viewHolder = new ViewHolder(convertView);
                final ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();

                layoutParams.width = itemSize;
                layoutParams.height = itemSize;

                convertView.setLayoutParams(layoutParams);

                // The colour is read once per inflated cell, so a recycled cell keeps the colour
                // it was created with.
                final int profileColor = ProfileUtils.getSavedProfileColor();

                // setBackground exists only from API 16; older versions need
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= 16) {
                    // The same colour is used for the checked, selected and activated states, so
                    // any selection mode highlights the cell.
                    convertView.setBackground(Utils.createStateListDrawable(new int[] {
                                    android.R.attr.state_checked,
                                    android.R.attr.state_selected,
                                    android.R.attr.state_activated
                            },
                            new int[] {profileColor, profileColor, profileColor}));
                } else {
                    convertView.setBackgroundDrawable(Utils.createStateListDrawable(new int[] {
                                    android.R.attr.state_checked,
                                    android.R.attr.state_selected,
                                    android.R.attr.state_activated
                            },
                            new int[] {
                                    profileColor,
                                    profileColor,
                                    profileColor}));
                }

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            bindDividers(viewHolder, position);

            final Imoji imoji = getItem(position);

            if(imoji != null) {
                // stableKey makes Picasso cache by the imoji id instead of the thumbnail URL.
                RequestCreator requestCreator = Picasso.with(getContext()).load(imoji.getWebpThumbIfAvailable())
                        .stableKey(imoji.getAnImojiId())
                        .transform(new OutlineTransformation(this));
                if(imoji.hasWebpThumb()) {
                    requestCreator.transform(new PicassoWebpRequestHandler.WebpDummyTransformation());
                }
                requestCreator.into(viewHolder.imojiImage);

                // Marking the imoji here stops the prefetch loop from requesting a thumbnail that
                // is already loading for display.
                preloaded.put(imoji, imoji);

                // when the last visible cell is bound, fetch the next few thumbnails ahead of time
                if((position > 0 && position == grid.getLastVisiblePosition())
                || (position - 1 == grid.getLastVisiblePosition())) {
                    // The prefetch runs when the bound position is the last visible one, or one
                    // past it. With 40 items and position 30, i runs from 31 to 35. At position 38
                    // only item 39 is fetched, because the end is capped at count.
                    int start = Math.min(position + 1, getCount() - 1);
                    int preloadStart = start;
                    int preloadEnd = Math.min(preloadStart + 5, getCount());

                    for (int i = preloadStart; i < preloadEnd; i++) {
                        final Imoji toLoad = getItem(i);
                        if(preloaded.get(toLoad) == null && toLoad != null) {

                            RequestCreator toLoadRequestCreator = Picasso.with(getContext()).load(toLoad.getWebpThumbIfAvailable())
                                    .stableKey(toLoad.getAnImojiId())
                                    .transform(new PreloadOutlineTransformation(this));
                            if(toLoad.hasWebpThumb()) {
                                toLoadRequestCreator.transform(new PicassoWebpRequestHandler.WebpDummyTransformation());
                            }

                            // fetch loads into Picasso's cache without a target view.
                            toLoadRequestCreator.fetch();

                            preloaded.put(toLoad, toLoad);
                        }
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * One cell's views, bound in the constructor and stored in the cell's tag by getView.
     */
    static class ViewHolder {
        View topDivider;
        View bottomDivider;
        View leftDivider;
        View rightDivider;
        ImageView imojiImage;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Posts the tapped imoji with the bitmap its cell currently shows, or with null while nothing
     * has loaded yet.
     */
    public static class BroadcastOnItemClick implements AdapterView.OnItemClickListener {
        final BaseExploreItemFragment fragment;

        public BroadcastOnItemClick(BaseExploreItemFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final Imoji imoji = (Imoji)parent.getItemAtPosition(position);
            if (imoji == null) {
                return;
            }

            final ImageView imojiIv = (ImageView)view.findViewById(R.id.iv_imoji);
            EventBus.getDefault().post(new Events.ExploreItemSelected(imoji, imojiIv.getDrawable() != null ? ((BitmapDrawable)(imojiIv.getDrawable())).getBitmap() : null));
        }
    }

    /**
     * Replaces each loaded thumbnail with an outlined copy from ImojiOutline. It recycles the
     * source, as Picasso requires when a transformation returns a new bitmap.
     */
    private static class OutlineTransformation implements Transformation {

        final SearchAdapter adapter;

        public OutlineTransformation(SearchAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap result = new ImojiOutline(adapter.getContext(), source, -1).createOutline();
            source.recycle();
            return result;
        }

        @Override
        public String key() {
            // Picasso adds this to the cache key. It evaluates to the constant "outline_-1".
            return "outline_" + -1;
        }
    }

    /**
     * Same work and same key as OutlineTransformation, so a prefetched bitmap is found in the
     * cache by the later display request for the same imoji.
     */
    private static class PreloadOutlineTransformation implements Transformation {

        final SearchAdapter adapter;

        public PreloadOutlineTransformation(SearchAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap result = new ImojiOutline(adapter.getContext(), source, -1).createOutline();
            source.recycle();
            return result;
        }

        @Override
        public String key() {
            return "outline_" + -1;
        }
    }

    /**
     * Sets the splash to GONE only after its fade-out ends. The null check covers a view destroyed
     * before the animation finishes.
     */
    protected static class HideSplashListener extends AnimatorListenerAdapter {
        final BaseExploreItemFragment fragment;

        public HideSplashListener(BaseExploreItemFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (fragment.splashLayout != null) {
                fragment.splashLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both the search action and IME_NULL, which the Enter key sends, submit. page is set to 0 so
     * loadNextPage asks for page 1, and any open category list is popped. The spinner appears only
     * for non-empty text, because an empty box sends no request. Every action returns true, so the
     * editor never handles one itself.
     */
    static class SearchEditorActionListener implements TextView.OnEditorActionListener {
        final BaseExploreItemFragment fragment;
        SearchEditorActionListener(BaseExploreItemFragment fragment) {
            this.fragment = fragment;
        }
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                if (!fragment.searchBox.getText().toString().isEmpty()) {
                    fragment.loadingBar.setVisibility(View.VISIBLE);
                }
                fragment.searchActive = true;
                fragment.page = 0;
                fragment.loadNextPage();

                fragment.hideKeyboard();
                if (fragment.getFragmentManager().findFragmentById(R.id.category_container) != null) {
                    fragment.getFragmentManager().popBackStack();
                }
            }
            return true;
        }
    }

    static class ClearSearchTextOnClick implements View.OnClickListener {
        final BaseExploreItemFragment fragment;

        ClearSearchTextOnClick(BaseExploreItemFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Clears only the text; search stays active and no request is sent.
            fragment.searchBox.getText().clear();
        }
    }

    static class ShowSearchControlsOnClick implements View.OnClickListener {
        final BaseExploreItemFragment fragment;

        ShowSearchControlsOnClick(BaseExploreItemFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            // Each control fades in from transparent. A null listener replaces any hide listener
            // left by a cancel, so the fade-in does not end in GONE.
            fragment.cancelButton.setVisibility(View.VISIBLE);
            fragment.cancelButton.setAlpha(0.0f);
            fragment.cancelButton.animate().alpha(1.0f).setListener(null);

            fragment.clearSearchButton.setVisibility(View.VISIBLE);
            fragment.clearSearchButton.setAlpha(0.0f);
            fragment.clearSearchButton.animate().alpha(1.0f).setListener(null);

        }
    }

    /**
     * On gaining focus, marks search active, fades in the cancel and clear controls, and opens the
     * category list after 500 ms if categories have been loaded. Losing focus changes nothing.
     */
    static class SearchFocusListener implements View.OnFocusChangeListener {
        final BaseExploreItemFragment fragment;

        SearchFocusListener(BaseExploreItemFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Log.d(fragment.getLogTag(), "search focus: " + hasFocus);
            if (hasFocus) {
                fragment.searchActive = true;

                fragment.cancelButton.setVisibility(View.VISIBLE);
                fragment.cancelButton.setAlpha(0.0f);
                fragment.cancelButton.animate().alpha(1.0f).setListener(null);

                fragment.clearSearchButton.setVisibility(View.VISIBLE);
                fragment.clearSearchButton.setAlpha(0.0f);
                fragment.clearSearchButton.animate().alpha(1.0f).setListener(null);

                if (fragment.categories != null) {
                    Log.d(fragment.getLogTag(), "adding category fragment");
                    // ShowCategoryRunnable checks isResumed again, because the fragment may pause
                    // within those 500 ms.
                    fragment.handler.postDelayed(new ShowCategoryRunnable(this), 500);
                }
            }
        }
    }

    static class ShowCategoryRunnable implements Runnable {
        final SearchFocusListener owner;

        ShowCategoryRunnable(SearchFocusListener owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            if (owner.fragment.isResumed()) {
                CategoryFragment categoryFragment = CategoryFragment.newInstance();
                // Replaces the container and adds the change to the back stack. The editor action
                // and cancel both close it with popBackStack.
                owner.fragment.getFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_out, R.anim.fade_out)
                        .addToBackStack((String) null)
                        .replace(R.id.category_container, categoryFragment)
                        .commit();
            }
        }
    }

    static class CancelSearchOnClick implements View.OnClickListener {
        final BaseExploreItemFragment fragment;

        CancelSearchOnClick(BaseExploreItemFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Resets searchActive, loading and query. An empty query lets the next non-empty
            // ImojiSearchRequest through the duplicate check. Then fades out the controls, closes
            // any category list and notifies searchCancelledListener last.
            fragment.searchActive = false;
            fragment.loading = false;
            fragment.query = "";
            fragment.searchBox.getText().clear();

            // The buttons go GONE only when their fade-out ends. The null checks in those
            // listeners cover a view destroyed mid-fade.
            fragment.cancelButton.animate().alpha(0.0f).setListener(new HideCancelButtonListener(this));
            fragment.clearSearchButton.animate().alpha(0.0f).setListener(new HideClearButtonListener(this));

            fragment.hideKeyboard();
            fragment.searchBox.clearFocus();

            if (fragment.getFragmentManager().findFragmentById(R.id.category_container) != null) {
                fragment.getFragmentManager().popBackStack();
            }
            if (fragment.searchCancelledListener != null) {
                fragment.searchCancelledListener.onSearchCancelled();
            }
        }
    }

    static class HideCancelButtonListener extends AnimatorListenerAdapter {
        final CancelSearchOnClick owner;

        HideCancelButtonListener(CancelSearchOnClick owner) {
            this.owner = owner;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (owner.fragment.cancelButton != null) {
                owner.fragment.cancelButton.setVisibility(View.GONE);
            }
        }
    }

    static class HideClearButtonListener extends AnimatorListenerAdapter {
        final CancelSearchOnClick owner;

        HideClearButtonListener(CancelSearchOnClick owner) {
            this.owner = owner;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (owner.fragment.clearSearchButton != null) {
                owner.fragment.clearSearchButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Saves the selected imojis off the main thread; an IOException counts as failure. The result
     * message, hiding the spinner and finishing actionMode all happen only if the fragment is
     * resumed when the task ends.
     */
    static class SaveToGalleryTask extends AsyncTask<Void, Void, Boolean> {
        final BaseExploreItemFragment fragment;
        final Set<Imoji> mImojis;
        final ActionMode mActionMode;

        SaveToGalleryTask(BaseExploreItemFragment fragment, Set<Imoji> imojis, ActionMode actionMode) {
            this.fragment = fragment;
            this.mImojis = imojis;
            this.mActionMode = actionMode;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result;
            try {
                result = Utils.saveImojisToGallery(Utils.getContext(), mImojis);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showSaveResult(result);
        }

        protected void showSaveResult(Boolean result) {

            if (fragment.isResumed()) {

                if (result) {
                    Crouton.makeText(fragment.getActivity(),
                            fragment.getString(R.string.successfully_saved_to_gallery), new Style.
                            Builder(Style.INFO)
                            .setHeight(Utils.getDimenPixelSize(R.dimen.dim_56dp))
                            .build()).show();
                } else {
                    Crouton.makeText(fragment.getActivity(),
                            fragment.getString(R.string.problem_saving_to_gallery), new Style.
                            Builder(Style.ALERT)
                            .setHeight(Utils.getDimenPixelSize(R.dimen.dim_56dp))
                            .build()).show();
                }
                fragment.loadingBar.setVisibility(View.GONE);
                mActionMode.finish();
            }
        }
    }

    /**
     * busy ignores further taps until ShareImojiRunnable clears it after the background blur.
     * Position 0 opens the camera page instead of sharing.
     */
    public static class ShareOnItemClick implements AdapterView.OnItemClickListener {
        final BaseExploreItemFragment fragment;
        boolean busy;

        public ShareOnItemClick(BaseExploreItemFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // the first cell opens the camera page
            if (position == 0) {
                ((MainActivity) fragment.getActivity()).selectPage(MainActivity.PAGE.CAMERA);
            } else {
                final Imoji imoji = (Imoji) parent.getItemAtPosition(position);

                if (imoji != null && !busy) {
                    busy = true;

                    Utils.blurActivityBackground(fragment.getActivity(), new ShareImojiRunnable(this, imoji));
                }
            }
        }
    }

    /**
     * Runs once the background is blurred. It posts the imoji as a sticky event so the share
     * fragment can still read it after it is created. It adds ShareFragment in reply mode and
     * ShareSheetFragment otherwise; both are given the blurred bitmap and the cell size.
     */
    static class ShareImojiRunnable extends Utils.OnBlurredRunnable {
        final ShareOnItemClick click;
        final Imoji imoji;

        ShareImojiRunnable(ShareOnItemClick click, Imoji imoji) {
            this.click = click;
            this.imoji = imoji;
        }

        @Override
        public void run() {
            if (click.fragment.isResumed()) {

                EventBus.getDefault().postSticky(new Events.ShareImoji(imoji));

                BaseFragment shareFragment = ((MainActivity)click.fragment.getActivity()).isReply() ?
                        ShareFragment.newInstance(blurredBitmap, click.fragment.getItemSize())
                        : ShareSheetFragment.newInstance(blurredBitmap, click.fragment.getItemSize());
                click.fragment.getFragmentManager().beginTransaction().addToBackStack((String) null)
                        .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_out, R.anim.fade_out)
                        .add(R.id.share_container, shareFragment)
                        .commit();

                // Turns off the root view's drawing cache once the share fragment has been added.
                click.fragment.getActivity()
                        .findViewById(android.R.id.content)
                        .getRootView()
                        .setDrawingCacheEnabled(false);
            }
            // Reset even when the fragment is not resumed, so a later tap can share again.
            click.busy = false;
        }
    }
}
