package com.jalvizo.imoji.fragments.imoji;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.jalvizo.imoji.Constants;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BaseFragment;
import com.jalvizo.imoji.fragments.messaging.KeyboardFragment;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.networking.response.ImojiSearchResponse;
import com.jalvizo.imoji.services.ImojiImageService;
import com.jalvizo.imoji.services.ImojiImageService.ImojiImageIdLookup;

/**
 * Grid page that shows either featured imojis or search results, depending on inSearchMode.
 * Results of the other kind are ignored. Selecting the keyboard page triggers the featured load.
 */
public class ImojiSearchFragment extends BaseFragment implements KeyboardFragment.OnPageSelected {
    private static final String logTag = ImojiSearchFragment.class.getSimpleName();

    public static final String simpleName = ImojiSearchFragment.class.getSimpleName();

    private static final String LOAD_ON_START_BUNDLE_ARG_KEY = "LOAD_ON_START_BUNDLE_ARG_KEY";
    private static final String IN_SEARCH_MODE_BUNDLE_ARG_KEY = "IN_SEARCH_MODE_BUNDLE_ARG_KEY";
    private static final String EVENT_TARGET_BUNDLE_ARG_KEY = "EVENT_TARGET_BUNDLE_ARG_KEY";
    private static final String SEARCH_OFFSET_BUNDLE_ARG_KEY = "SEARCH_OFFSET_BUNDLE_ARG_KEY";
    private static final String IS_SEARCHING_BUNDLE_ARG_KEY = "IS_SEARCHING_BUNDLE_ARG_KEY";

    String eventTarget;
    boolean inSearchMode;
    int searchOffset;
    private boolean loadOnStart;
    private boolean searching;

    private String query = "";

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
        // getArguments() is non-null only when the fragment was built through newInstance.
        inSearchMode = getArguments().getBoolean(IN_SEARCH_MODE_BUNDLE_ARG_KEY);
        loadOnStart = getArguments().getBoolean(LOAD_ON_START_BUNDLE_ARG_KEY);
        eventTarget = getArguments().getString(EVENT_TARGET_BUNDLE_ARG_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_imoji_search, container, false);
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
            // Featured imojis load on start only outside search mode and only when asked to.
            if (!inSearchMode && loadOnStart) {
                loadImojis();
            }
        }
    }

    protected void setupListeners() {
        imojiGrid.setOnItemClickListener(itemClickListener);
        imojiGrid.setOnTouchListener(new ImojiSearchFragment$MyGestureListener(this, this.getActivity()));
    }

    public void loadImojis() {
        // Prevents a second request while one is pending, and a reload once items are shown.
        // handleSearchComplete clears the flag.
        if (!searching && (adapter == null || adapter.isEmpty())) {
            searching = true;
            ImojiApi.getFeaturedImojis(0, 54);
            Log.d(logTag, "loading imojis");
        }
    }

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
        // A repeat of the current query is ignored, and so is an empty first query, since query
        // starts as "".
        if (inSearchMode && isAdded() && !TextUtils.equals(query, event.query)) {
            query = event.query;
            if (adapter != null) {
                // Old results are cleared before the request is sent, so stale items never sit
                // beside the new query's results.
                adapter.clear();
            }
            // A new query starts again from the first page.
            searchOffset = 1;
            search(query);
        }
    }

    private void handleSearchComplete(Events.OnSearchComplete response) {
        ImojiSearchResponse result = response.response;
        // Cleared before the attached check, so a result that arrives while detached still
        // unblocks loadImojis.
        searching = false;
        // imojiGrid is null between onDestroyView and the next onCreateView.
        if (isAdded() && imojiGrid != null) {
            if (result != null) {
                if (adapter == null) {
                    adapter = new ImojiSearchFragment$SearchAdapter(this, getActivity(),
                            R.layout.imoji_item_layout, result.results != null ? result.results : result.data);
                    imojiGrid.setAdapter(adapter);
                } else {
                    Log.d(logTag, "adapter is not null");
                    adapter.clear();
                    imojiGrid.setAdapter(adapter);
                    if (result.results != null) {
                        adapter.addAll(result.results);
                    } else if (result.data != null) {
                        adapter.addAll(result.data);
                    }
                    adapter.notifyDataSetChanged();
                }
            } else {
                // A null response counts as a failed request.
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

    GridView imojiGrid;

    private ImojiSearchFragment$SearchAdapter adapter;

    /**
     * Each call advances searchOffset by one. In featured mode the next page is requested at that
     * offset.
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
        // Both outline sizes are cached up front, so whichever variant is used later is already
        // available.
        ImojiImageService.ImojiImageIdLookup.put(imojiData.getAnImojiId(), imojiData.thumbImageUrl);
        ImojiImageService.putImojiBitmapIntoCache(getActivity(), imojiData.getAnImojiId(), imojiData.thumbImageUrl,
                Constants.WHITE_OUTLINE_IMAGE_SIZE, Constants.WHITE_OUTLINE_IMAGE_SIZE, true, Color.WHITE);
        ImojiImageService.putImojiBitmapIntoCache(getActivity(), imojiData.getAnImojiId(), imojiData.thumbImageUrl,
                Constants.BLACK_OUTLINE_IMAGE_SIZE, Constants.BLACK_OUTLINE_IMAGE_SIZE, true, Color.BLACK);
    }

    AdapterView.OnItemClickListener itemClickListener = new ImojiSearchFragment$2(this);

    private View.OnFocusChangeListener focusListener = new ImojiSearchFragment$1(this);

    private TextView.OnEditorActionListener editorActionListener = new ImojiSearchFragment$3(this);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls imojiGrid, which is why handlers check it before touching the view.
        ButterKnife.reset(this);
    }

    @Override
    protected String getLogTag() {
        return logTag;
    }

    @Override
    public void onPageSelected() {
        loadImojis();
    }
}
