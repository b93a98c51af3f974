package com.jalvizo.imoji.fragments.imoji;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.jalvizo.imoji.ImojiApplication;
import com.jalvizo.imoji.analytics.ImojiAnalytics;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BaseFragment;
import com.jalvizo.imoji.models.WebImage;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.networking.response.WebSearchResponse;
import com.jalvizo.imoji.util.ToolbarUtils;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.widget.CustomEditText;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.Validator.ValidationListener;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;

import de.greenrobot.event.EventBus;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

/**
 * Screen that sends a web image query and pages through the results one per page. A chosen image
 * goes to the editor. Results, errors and image-load news all arrive as bus events on the handlers
 * below.
 */
public class ImojiWebSearchFragment extends BaseFragment {

    static final String TAG = ImojiWebSearchFragment.class.getSimpleName();

    public static final String SIMPLE_CLASS_NAME = ImojiWebSearchFragment.class.getSimpleName();

    ViewPager pager;

    /**
     * Saripaar checks these rules in the given order when validator.validate() runs. An empty box
     * fails them, so no search starts.
     */
    @Required(order = 1)
    @TextRule(minLength = 1, order = 2)
    CustomEditText searchEditText;

    SmoothProgressBar loadingProgressBar;

    View searchBoxLayout;

    Toolbar toolbar;

    ImageButton clearButton;

    /**
     * True from performSearch until showResults runs. It blocks a second search while one is
     * pending, and it is saved across recreation.
     */
    boolean searching;

    private ImojiWebSearchFragment$SearchResultAdapater resultAdapter;

    /**
     * Set on the first loaded image and cleared when a new search starts. Later loads of the same
     * search therefore leave the progress bar alone.
     */
    private boolean loadingHidden;

    Validator validator;

    private Validator.ValidationListener validationListener = new ImojiWebSearchFragment$4(this);

    @Override
    protected String getLogTag() {
        return null;
    }

    public static ImojiWebSearchFragment newInstance() {
        ImojiWebSearchFragment frag = new ImojiWebSearchFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The validator is built on this fragment so it reads the annotated fields. The listener
        // starts the search on success.
        validator = new Validator(this);
        validator.setValidationListener(validationListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_imoji_web_search, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    protected void onFragmentReady() {
        searchEditText.setOnEditorActionListener(new ImojiWebSearchFragment$1(this));


        searchBoxLayout.setBackgroundDrawable(Utils.createRoundedCardDrawable());
        ToolbarUtils.setCustomTitle(getActivity(), toolbar, getString(R.string
                .search_camel_case), 17);

        // back
        toolbar.setNavigationIcon(R.drawable.create_imoji_back);

        toolbar.setNavigationOnClickListener(new ImojiWebSearchFragment$2(this));

        // clear
        clearButton.setOnClickListener(new ImojiWebSearchFragment$3(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        ImojiApplication.getInstance().getAnalytics().trackScreen(SIMPLE_CLASS_NAME);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only on recreation. A response still held by the bus is shown again; otherwise a pending
        // search keeps the progress bar visible.
        if (savedInstanceState != null) {
            searching = savedInstanceState.getBoolean("IS_SEARCHING_BUNDLE_ARG_KEY");
            WebSearchResponse response = EventBus.getDefault().getStickyEvent
                    (WebSearchResponse.class);
            if (response != null) {
                showResults(response);
            } else if (searching) {
                loadingProgressBar.setVisibility(View.VISIBLE);
                loadingProgressBar.progressiveStart();
            }
        }
    }

    /**
     * Called only after validation passed, so the query has at least one character.
     */
    final void performSearch() {
        loadingProgressBar.setVisibility(View.VISIBLE);
        loadingProgressBar.progressiveStart();
        hideKeyboard();
        searching = true;
        loadingHidden = false;
        Utils.prepareRequest();
        String query = searchEditText.getText().toString();
        ImojiApi.searchImages(query);
        JSONObject properties = new JSONObject();
        try {
            properties.put("query", query);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ImojiAnalytics.getMixpanel().track("publicImageSearch", properties);
    }

    /**
     * A null response means the request failed. It then only hides the progress bar and keeps the
     * current adapter.
     */
    private void showResults(WebSearchResponse searchResponse) {
        searching = false;
        if (searchResponse == null) {
            loadingProgressBar.progressiveStop();
        } else {
            Log.d(TAG, "updating pager with new results");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                resultAdapter = new ImojiWebSearchFragment$SearchResultAdapater(getChildFragmentManager(),
                        searchResponse.results);
            } else {
                resultAdapter = new ImojiWebSearchFragment$SearchResultAdapater(getChildFragmentManager(),
                        searchResponse.results);
            }
            pager.setAdapter(resultAdapter);
            resultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * EventBus handler; it runs on the main thread, so views can be touched here.
     */
    public void onEventMainThread(WebSearchResponse searchResponse) {
        showResults(searchResponse);
    }

    public void onEventMainThread(Events.WebSearch.OnImageLoaded event) {
        if (!loadingHidden) {
            loadingHidden = true;
            loadingProgressBar.progressiveStop();
        }
    }

    // skip to the next result when an image fails to load
    public void onEventMainThread(Events.WebSearch.OnImageLoadFailed event) {
        // Stops at the last page. resultAdapter exists here only once results have been shown.
        if (pager.getCurrentItem() < resultAdapter.getCount() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }

    public void onEventMainThread(WebImage webImage) {
        Log.d(TAG, "got the web image, let's pass this info on to the editor");

        hideKeyboard();

        ImojiEditorFragment fragment = ImojiEditorFragment.newInstance(webImage);
        // The editor is added on the back stack, so Back returns to these results.
        FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .addToBackStack((String) null)
                .add(R.id.container, fragment);
        commitTransaction(transaction);
    }

    @Override
    public void onEvent(RetrofitError error) {
        super.onEvent(error);
        // A failed request clears the searching flag and hides the progress bar.
        showResults(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onActivityCreated to decide whether the progress bar stays visible.
        outState.putBoolean("IS_SEARCHING_BUNDLE_ARG_KEY", searching);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the view fields; they stay null until the next onCreateView.
        ButterKnife.reset(this);
    }

}
