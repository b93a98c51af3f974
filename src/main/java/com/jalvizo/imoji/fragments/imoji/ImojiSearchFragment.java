/*
 * Shows a grid of imoji thumbnails that holds either the featured list or the results of a text
 * search. Requests go out through ImojiApi from loadImojis, search and loadNextPage. Results come
 * back as EventBus completion events on the main thread, and handleSearchComplete builds or
 * refills the SearchAdapter from them. Shared state (inSearchMode, searchOffset, query and the
 * searching flag) decides which events are handled and which page is asked for next. Tapping a
 * grid item posts an InsertImoji event carrying the displayed bitmap, and vertical drags on the
 * grid post events that show or hide the toolbar.
 */
package com.jalvizo.imoji.fragments.imoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.view.inputmethod.EditorInfo;

import butterknife.ButterKnife;

import com.jalvizo.imoji.Constants;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BaseFragment;
import com.jalvizo.imoji.fragments.messaging.KeyboardFragment;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.networking.response.ImojiSearchResponse;
import com.jalvizo.imoji.renderscript.ImojiOutline;
import com.jalvizo.imoji.services.ImojiImageService;
import com.jalvizo.imoji.services.ImojiImageService.ImojiImageIdLookup;
import com.jalvizo.imoji.util.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ImojiSearchFragment extends BaseFragment implements KeyboardFragment.OnPageSelected {
    private static final String logTag = ImojiSearchFragment.class.getSimpleName();

    public static final String simpleName = ImojiSearchFragment.class.getSimpleName();

    /**
     * The first three keys hold the creation arguments written by newInstance, and the last two
     * hold values written in onSaveInstanceState.
     */
    private static final String LOAD_ON_START_BUNDLE_ARG_KEY = "LOAD_ON_START_BUNDLE_ARG_KEY";
    private static final String IN_SEARCH_MODE_BUNDLE_ARG_KEY = "IN_SEARCH_MODE_BUNDLE_ARG_KEY";
    private static final String EVENT_TARGET_BUNDLE_ARG_KEY = "EVENT_TARGET_BUNDLE_ARG_KEY";
    private static final String SEARCH_OFFSET_BUNDLE_ARG_KEY = "SEARCH_OFFSET_BUNDLE_ARG_KEY";
    private static final String IS_SEARCHING_BUNDLE_ARG_KEY = "IS_SEARCHING_BUNDLE_ARG_KEY";

    /**
     * Copied into the tag of each InsertImoji event posted when an item is clicked.
     */
    String eventTarget;
    /**
     * Chooses which completion event is handled and whether loadNextPage searches or pages the
     * featured list; the editor action sets it to true.
     */
    boolean inSearchMode;
    /**
     * Page number sent to the API. loadNextPage increments it before each request, so after the
     * editor action sets it to 0, the first request asks for page 1.
     */
    int searchOffset;
    private boolean loadOnStart;
    /**
     * Only loadImojis sets this flag, and every handled completion clears it, so at most one
     * featured load is outstanding.
     */
    private boolean searching;

    /**
     * Starts empty, so loadNextPage sends no search until an ImojiSearchRequest sets a non-empty
     * query.
     */
    private String query = "";

    /**
     * Instances must come from here, because onCreate reads getArguments() without a null check;
     * the Bundle also keeps these values across recreation.
     */
    public static ImojiSearchFragment newInstance(boolean inSearchMode, boolean loadOnStart, String eventTarget) {
        ImojiSearchFragment fragment = new ImojiSearchFragment();
        Bundle args = new Bundle();
        args.putBoolean(LOAD_ON_START_BUNDLE_ARG_KEY, loadOnStart);
        args.putBoolean(IN_SEARCH_MODE_BUNDLE_ARG_KEY, inSearchMode);
        args.putString(EVENT_TARGET_BUNDLE_ARG_KEY, eventTarget);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the page offset survives recreation. Results are fetched again.
        searchOffset = (savedInstanceState != null) ? savedInstanceState.getInt(SEARCH_OFFSET_BUNDLE_ARG_KEY) : 0;
        inSearchMode = getArguments().getBoolean(IN_SEARCH_MODE_BUNDLE_ARG_KEY);
        loadOnStart = getArguments().getBoolean(LOAD_ON_START_BUNDLE_ARG_KEY);
        eventTarget = getArguments().getString(EVENT_TARGET_BUNDLE_ARG_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_imoji_search, container, false);
        // Binds imojiGrid, which setupListeners and handleSearchComplete need before they run.
        ButterKnife.inject(this, v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupListeners();
        // On restore the searching flag starts cleared: the old instance's response may never
        // arrive here, and a late one is handled like any other. Nothing is loaded or attached here.
        if (savedInstanceState != null) {
            searching = false;
        } else if (adapter != null) {
            imojiGrid.setAdapter(adapter);
        } else {
            // The featured list loads at once only when loadOnStart is set; otherwise
            // onPageSelected triggers it later.
            if (!inSearchMode && loadOnStart) {
                loadImojis();
            }
        }
    }

    protected void setupListeners() {
        imojiGrid.setOnItemClickListener(itemClickListener);
        // Each call builds a new gesture detector for the current grid.
        imojiGrid.setOnTouchListener(new MyGestureListener(this, this.getActivity()));
    }

    public void loadImojis() {
        // Skips the request while one is outstanding or while the grid already has items. The
        // first featured request is page 0 with 54 items.
        if (!searching && (adapter == null || adapter.isEmpty())) {
            searching = true;
            ImojiApi.getFeaturedImojis(0, 54);
            Log.d(logTag, "loading imojis");
        }
    }

    /**
     * Both completion handlers pass their event to handleSearchComplete through the shared
     * Events.OnSearchComplete type, and the mode check routes each event to the matching fragment.
     */
    public void onEventMainThread(Events.OnImojiSearchComplete response) {
        // only handle this event while the fragment is attached and in search mode
        if (isAdded() && !isRemoving() && inSearchMode) {
            handleSearchComplete(response);
        }
    }

    public void onEventMainThread(Events.OnFeaturedImojiSearchComplete response) {
        // only handle this event while the fragment is attached and not in search mode
        if (isAdded() && !isRemoving() && !inSearchMode) {
            handleSearchComplete(response);
        }
    }

    public void onEventMainThread(Events.Search.ImojiSearchRequest event) {
        // TextUtils.equals tolerates null, and an unchanged query is ignored, so a repeated
        // request does not clear the grid.
        if (inSearchMode && isAdded() && !TextUtils.equals(query, event.query)) {
            query = event.query;
            if (adapter != null) {
                adapter.clear();
            }
            // A new query starts again from the first page.
            searchOffset = 1;
            search(query);
        }
    }

    /**
     * Clears searching before the view check, so a response that arrives after the view is gone
     * still lets a later loadImojis retry.
     */
    private void handleSearchComplete(Events.OnSearchComplete response) {
        ImojiSearchResponse result = response.response;
        searching = false;
        if (isAdded() && imojiGrid != null) {
            if (result != null) {
                if (adapter == null) {
                    adapter = new SearchAdapter(this, getActivity(),
                            R.layout.imoji_item_layout, result.results != null ? result.results : result.data);
                    imojiGrid.setAdapter(adapter);
                } else {
                    Log.d(logTag, "adapter is not null");
                    // Each response replaces the grid contents instead of appending. After
                    // loadNextPage asks for page 2, the page 1 items disappear.
                    adapter.clear();
                    // Rebinds the adapter in case the grid is a newer view than the one the
                    // adapter was first set on.
                    imojiGrid.setAdapter(adapter);
                    if (result.results != null) {
                        adapter.addAll(result.results);
                    } else if (result.data != null) {
                        adapter.addAll(result.data);
                    }
                    adapter.notifyDataSetChanged();
                }
            } else {
                // A null response body only shows a toast, and the grid keeps its current items.
                Toast.makeText(getActivity(), "can't search right now", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(IS_SEARCHING_BUNDLE_ARG_KEY, searching);
        outState.putInt(SEARCH_OFFSET_BUNDLE_ARG_KEY, searchOffset);
        super.onSaveInstanceState(outState);
    }

    /**
     * Bound in onCreateView and set to null by ButterKnife.reset in onDestroyView;
     * handleSearchComplete checks it for responses that arrive in between.
     */
    GridView imojiGrid;

    /**
     * Lives with the fragment instance rather than the view, so onActivityCreated can reattach it.
     */
    private SearchAdapter adapter;

    /**
     * Example: the editor action sets offset 0, so this call requests page 1, and the next call
     * requests page 2. In featured mode, loadImojis asked for page 0, so the first call here
     * requests page 1.
     */
    final void loadNextPage() {
        final String query = this.query;

        if (inSearchMode) {
            if (!query.isEmpty()) {
                searchOffset += 1;
                ImojiApi.searchImojis(query, searchOffset, 54);
            }
        } else {
            searchOffset += 1;
            ImojiApi.getFeaturedImojis(searchOffset, 54);
        }

    }

    /**
     * Uses searchOffset unchanged; the caller sets the page first.
     */
    private void search(String query) {
        ImojiApi.searchImojis(query, searchOffset, 54);
    }

    /**
     * Warms the image cache for the clicked imoji.
     *
     * @param imojiData imoji to warm the cache for
     */
    void warmImageCache(final Imoji imojiData) {
        Log.d(logTag, "warmup image cache");
        ImojiImageService.ImojiImageIdLookup.put(imojiData.getAnImojiId(), imojiData.thumbImageUrl);
        ImojiImageService.putImojiBitmapIntoCache(getActivity(), imojiData.getAnImojiId(), imojiData.thumbImageUrl,
                Constants.WHITE_OUTLINE_IMAGE_SIZE, Constants.WHITE_OUTLINE_IMAGE_SIZE, true, Color.WHITE);
        ImojiImageService.putImojiBitmapIntoCache(getActivity(), imojiData.getAnImojiId(), imojiData.thumbImageUrl,
                Constants.BLACK_OUTLINE_IMAGE_SIZE, Constants.BLACK_OUTLINE_IMAGE_SIZE, true, Color.BLACK);
    }

    /**
     * Listeners are created once per fragment and attached again to each new grid by
     * setupListeners.
     */
    AdapterView.OnItemClickListener itemClickListener = new InsertImojiOnItemClick(this);

    private View.OnFocusChangeListener focusListener = new NoOpFocusListener(this);

    /**
     * Starts a search from the editor's search action.
     */
    private TextView.OnEditorActionListener editorActionListener = new SearchOnEditorAction(this);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Setting imojiGrid to null lets late responses skip the destroyed view.
        ButterKnife.reset(this);
    }

    @Override
    protected String getLogTag() {
        return logTag;
    }

    @Override
    public void onPageSelected() {
        // loadImojis guards against a request in flight and against an already filled grid, so
        // selecting the page repeatedly does not fetch again.
        loadImojis();
    }

    /**
     * Stored as the item view's tag; InsertImojiOnItemClick reads it back to reach the shown
     * drawable.
     */
    static class ViewHolder {
        ImageView imoji;

        public ViewHolder(final View view) {
            ButterKnife.inject(this, view);
        }
    }

    static class SearchAdapter extends ArrayAdapter<Imoji> {
        final ImojiSearchFragment outerFragment;
        private LayoutInflater inflater;
        private int itemSize;

        public SearchAdapter(final ImojiSearchFragment fragment, final Context context, final int resId, final List<Imoji> objects) {
            super(context, resId, objects);
            this.outerFragment = fragment;
            this.inflater = LayoutInflater.from(context);
            // Six columns with seven 2dp gaps. Example: with a width of 1080px and dim_2dp equal
            // to 4px, (1080 - 28) / 6 = 175px after integer division.
            this.itemSize = (Constants.SCREEN_WIDTH - context.getResources().getDimensionPixelSize(R.dimen.dim_2dp) * 7) / 6;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder viewHolder;
            // Only a freshly inflated view gets its size and background set; a recycled view keeps
            // both and reuses its tagged holder.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.imoji_item_layout, parent, false);
                viewHolder = new ViewHolder(convertView);
                final ViewGroup.LayoutParams params = viewHolder.imoji.getLayoutParams();
                params.width = this.itemSize;
                params.height = this.itemSize;
                viewHolder.imoji.setLayoutParams(params);
                // View.setBackground exists from API 16; older versions use setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= 16) {
                    viewHolder.imoji.setBackground(Utils.createImojiBackground());
                }
                else {
                    viewHolder.imoji.setBackgroundDrawable(Utils.createImojiBackground());
                }
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            final Imoji imojiData = this.getItem(position);
            // Thumbnails are scaled to fit a dim_38dp square with their aspect ratio kept.
            final int resize = this.outerFragment.getResources().getDimensionPixelSize(R.dimen.dim_38dp);
            Picasso.with(this.getContext()).load(imojiData.thumbImageUrl).resize(resize, resize).centerInside().transform(new Transformation() {
                @Override
                public Bitmap transform(final Bitmap source) {
                    final ImojiOutline outline = new ImojiOutline(getContext(), source, -16777216);
                    final Bitmap b = outline.createOutline();
                    // Picasso's Transformation contract requires the source to be recycled when a
                    // new bitmap is returned.
                    source.recycle();
                    return b;
                }

                @Override
                public String key() {
                    // Picasso adds this key to its memory-cache key, so outlined thumbnails are
                    // cached apart from untransformed ones of the same URL.
                    return "outline_" + Color.BLACK;
                }
            }).into(viewHolder.imoji);
            // ViewCompat makes this a no-op on platforms without elevation.
            ViewCompat.setElevation(viewHolder.imoji, Utils.getResources().getDimensionPixelSize(R.dimen.dim_8dp));
            return convertView;
        }
    }

    static class MyGestureListener implements View.OnTouchListener {
        final ImojiSearchFragment outerFragment;
        private GestureDetector gestureDetector;

        public MyGestureListener(final ImojiSearchFragment fragment, final Context context) {
            this.outerFragment = fragment;
            final GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(final MotionEvent e) {
                    final Events.ImojiTab.ShowToolBar event = new Events.ImojiTab.ShowToolBar();
                    EventBus.getDefault().post(event);
                    return true;
                }

                @Override
                public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
                    // A downward drag longer than the dim_4dp threshold shows the toolbar, and an upward
                    // one longer than it hides it. Shorter drags do neither.
                    if (e2.getY() - e1.getY() > outerFragment.getActivity().getResources().getDimensionPixelSize(R.dimen.dim_4dp)) {
                        final Events.ImojiTab.ShowToolBar event = new Events.ImojiTab.ShowToolBar();
                        EventBus.getDefault().post(event);
                    }
                    else if (e2.getY() - e1.getY() < -outerFragment.getActivity().getResources().getDimensionPixelSize(R.dimen.dim_4dp)) {
                        final Events.ImojiTab.HideToolBar event2 = new Events.ImojiTab.HideToolBar();
                        EventBus.getDefault().post(event2);
                    }
                    return true;
                }
            };
            this.gestureDetector = new GestureDetector(context, simpleOnGestureListener);
        }

        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            this.gestureDetector.onTouchEvent(event);
            // Returning false leaves the event to the grid, so scrolling and item clicks still
            // work while gestures are watched.
            return false;
        }
    }

    static class NoOpFocusListener implements View.OnFocusChangeListener {
        final ImojiSearchFragment outerFragment;

        NoOpFocusListener(final ImojiSearchFragment fragment) {
            this.outerFragment = fragment;
        }

        @Override
        public void onFocusChange(final View v, final boolean isFocused) {
        }
    }

    static class InsertImojiOnItemClick implements AdapterView.OnItemClickListener {
        final ImojiSearchFragment outerFragment;

        InsertImojiOnItemClick(final ImojiSearchFragment fragment) {
            this.outerFragment = fragment;
        }

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            final Imoji imojiData = (Imoji) parent.getItemAtPosition(position);
            // The cache warm-up runs before the drawable check, so it happens even when the click
            // is rejected.
            outerFragment.warmImageCache(imojiData);
            final Events.MessagingKeyboardEvent.InsertImoji event = new Events.MessagingKeyboardEvent.InsertImoji();
            event.tag = outerFragment.eventTarget;
            event.imoji = imojiData;
            final ViewHolder holder = (ViewHolder)view.getTag();
            // The drawable is null until Picasso has loaded this cell's image; then only a toast
            // appears and no event is posted.
            if (holder.imoji.getDrawable() == null) {
                Toast.makeText(outerFragment.getActivity(), "imoji missing :(", Toast.LENGTH_SHORT).show();
            }
            else {
                event.bitmap = ((BitmapDrawable)holder.imoji.getDrawable()).getBitmap();
                EventBus.getDefault().post(event);
            }
        }
    }

    static class SearchOnEditorAction implements TextView.OnEditorActionListener {
        final ImojiSearchFragment outerFragment;

        SearchOnEditorAction(final ImojiSearchFragment fragment) {
            this.outerFragment = fragment;
        }

        @Override
        public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
            // A hardware Enter reports the unspecified action, so it also triggers a search.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                // Searches the stored query, not the editor's text. With an empty query,
                // loadNextPage sends nothing, although search mode is still switched on.
                outerFragment.inSearchMode = true;
                outerFragment.searchOffset = 0;
                outerFragment.loadNextPage();
                outerFragment.hideKeyboard();
                ((KeyboardFragment)outerFragment.getParentFragment()).focusMessageBox();
            }
            // Every editor action is reported as consumed, including ones that start no search.
            return true;
        }
    }
}
