/*
 * Lets the user search web images by text, shows the results one image per page, and hands a
 * tapped image on to the editor. The keyboard's search action runs the validator, and on success
 * SearchOnValidation calls performSearch, which sends the query and sets searching. Results and
 * network errors come back as EventBus events and go through showResults, which gives the pager a
 * new SearchResultAdapater of WebResultFragment pages. Each page loads its image with Picasso and
 * posts events back: the first loaded image stops the top progress bar, and a tap posts the
 * WebImage, which opens ImojiEditorFragment on the back stack.
 */
package com.jalvizo.imoji.fragments.imoji;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.support.v4.view.PagerAdapter;
import android.view.inputmethod.EditorInfo;

import butterknife.ButterKnife;

import com.jalvizo.imoji.Constants;
import com.jalvizo.imoji.ImojiApplication;
import com.jalvizo.imoji.analytics.ImojiAnalytics;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BaseFragment;
import com.jalvizo.imoji.models.WebImage;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.networking.response.WebSearchResponse;
import com.jalvizo.imoji.util.BitmapUtils;
import com.jalvizo.imoji.util.ToolbarUtils;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.widget.CustomEditText;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.Validator.ValidationListener;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import de.keyboardsurfer.android.widget.crouton.Style.Builder;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class ImojiWebSearchFragment extends BaseFragment {

    static final String TAG = ImojiWebSearchFragment.class.getSimpleName();

    public static final String SIMPLE_CLASS_NAME = ImojiWebSearchFragment.class.getSimpleName();

    ViewPager pager;

    /**
     * The validator checks these in order: first that there is text, then that it has at least one
     * character. A failure goes to SearchOnValidation.onValidationFailed.
     */
    @Required(order = 1)
    @TextRule(minLength = 1, order = 2)
    CustomEditText searchEditText;

    SmoothProgressBar loadingProgressBar;

    View searchBoxLayout;

    Toolbar toolbar;

    ImageButton clearButton;

    /**
     * True from performSearch until showResults handles a result or an error. It is saved across
     * recreation and blocks a second search while one is pending.
     */
    boolean searching;

    /**
     * Replaced by a new adapter for every result set, and null until the first results arrive.
     */
    private SearchResultAdapater resultAdapter;

    /**
     * Set on the first loaded image and cleared when a new search starts. Later loads of the same
     * search therefore leave the progress bar alone.
     */
    private boolean loadingHidden;

    Validator validator;

    /**
     * Created with the fragment, so it already exists when onCreate hands it to the validator.
     */
    private Validator.ValidationListener validationListener = new SearchOnValidation(this);

    @Override
    protected String getLogTag() {
        return null;
    }

    public static ImojiWebSearchFragment newInstance() {
        ImojiWebSearchFragment frag = new ImojiWebSearchFragment();
        // The Bundle stays empty, because the fragment reads no arguments.
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        validator = new Validator(this);
        validator.setValidationListener(validationListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_imoji_web_search, container, false);
        // Fills the view fields through the generated injector. They stay null before this runs
        // and after onDestroyView resets them.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    protected void onFragmentReady() {
        // The keyboard's search action starts validation rather than searching directly.
        searchEditText.setOnEditorActionListener(new ValidateOnEditorAction(this));


        searchBoxLayout.setBackgroundDrawable(Utils.createRoundedCardDrawable());
        ToolbarUtils.setCustomTitle(getActivity(), toolbar, getString(R.string
                .search_camel_case), 17);

        // back
        toolbar.setNavigationIcon(R.drawable.create_imoji_back);

        // The back arrow closes the whole activity as cancelled instead of popping a fragment.
        toolbar.setNavigationOnClickListener(new CancelOnNavigationClick(this));

        // clear
        clearButton.setOnClickListener(new ClearSearchBoxOnClick(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        ImojiApplication.getInstance().getAnalytics().trackScreen(SIMPLE_CLASS_NAME);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only on recreation. The saved flag is restored first. A sticky response takes
        // priority, and without one the spinner restarts if a search was pending. Example: rotated
        // mid-search with no sticky response gives searching true and the bar shown again.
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

    final void performSearch() {
        // The bar is started before the request, and the flags are set before it too, so a
        // response that arrives later finds them already in place.
        loadingProgressBar.setVisibility(View.VISIBLE);
        loadingProgressBar.progressiveStart();
        hideKeyboard();
        searching = true;
        // Reset so the first image of this new search stops the bar again.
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
        // The query is the event's only property.
        ImojiAnalytics.getMixpanel().track("publicImageSearch", properties);
    }

    /**
     * Ends the searching state in both cases. A null response, as sent on network errors, just
     * stops the bar. Otherwise the pager gets a fresh adapter, and the bar keeps running until an
     * image reports it has loaded.
     */
    private void showResults(WebSearchResponse searchResponse) {
        searching = false;
        if (searchResponse == null) {
            loadingProgressBar.progressiveStop();
        } else {
            Log.d(TAG, "updating pager with new results");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                resultAdapter = new SearchResultAdapater(getChildFragmentManager(),
                        searchResponse.results);
            } else {
                resultAdapter = new SearchResultAdapater(getChildFragmentManager(),
                        searchResponse.results);
            }
            pager.setAdapter(resultAdapter);
            resultAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(WebSearchResponse searchResponse) {
        showResults(searchResponse);
    }

    /**
     * Only the first loaded image after a search stops the bar. Later ones fall through, including
     * the neighbouring pages that the pager loads ahead.
     */
    public void onEventMainThread(Events.WebSearch.OnImageLoaded event) {
        if (!loadingHidden) {
            loadingHidden = true;
            loadingProgressBar.progressiveStop();
        }
    }

    // skip to the next result when an image fails to load
    public void onEventMainThread(Events.WebSearch.OnImageLoadFailed event) {
        // Example: with 5 results on index 3, the pager moves to 4. On index 4, the last page, it
        // stays put.
        if (pager.getCurrentItem() < resultAdapter.getCount() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }

    /**
     * Posted by a result page when its loaded image is tapped. The editor is added over
     * R.id.container on the back stack, so back returns to the results.
     */
    public void onEventMainThread(WebImage webImage) {
        Log.d(TAG, "got the web image, let's pass this info on to the editor");

        hideKeyboard();

        ImojiEditorFragment fragment = ImojiEditorFragment.newInstance(webImage);
        FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .addToBackStack((String) null)
                .add(R.id.container, fragment);
        commitTransaction(transaction);
    }

    @Override
    public void onEvent(RetrofitError error) {
        // The base handling runs first. Then showResults(null) clears searching, so the user can
        // search again, and stops the bar.
        super.onEvent(error);
        showResults(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onActivityCreated under the same key.
        outState.putBoolean("IS_SEARCHING_BUNDLE_ARG_KEY", searching);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views through the injector's reset.
        ButterKnife.reset(this);
    }

    /**
     * Pages one WebResultFragment per WebImage. FragmentStatePagerAdapter keeps only saved state
     * for pages that have left the screen, so getItem rebuilds them when revisited.
     */
    static class SearchResultAdapater extends FragmentStatePagerAdapter {

        public SearchResultAdapater(FragmentManager manager, ArrayList<WebImage> results)
        {
            super(manager);
            this.results = results;
        }

        @Override
        public Fragment getItem(int i)
        {
            return WebResultFragment.newInstance((WebImage)results.get(i));
        }

        /**
         * Maps a page back to where its image sits in the current list, using indexOf. For
         * example, an image now at index 2 keeps its page at position 2.
         */
        @Override
        public int getItemPosition(Object object)
        {
            int j;
            // A page whose image is no longer in results is removed on notifyDataSetChanged.
            int i = results.indexOf(((WebResultFragment)object).webImage);
            if(i < 0)
                j = PagerAdapter.POSITION_NONE;
            else
                j = i;
            return j;
        }

        @Override
        public int getCount()
        {
            int i;
            // A null list counts as zero pages.
            if(results == null)
                i = 0;
            else
                i = results.size();
            return i;
        }

        private ArrayList<WebImage> results;
    }

    /**
     * One result page. It keeps its WebImage in its arguments, loads a resized copy with Picasso,
     * and reports load success and taps back through EventBus.
     */
    public static class WebResultFragment extends BaseFragment
    {

        public static WebResultFragment newInstance(WebImage webimage)
        {
            WebResultFragment webresultfragment = new WebResultFragment();
            Bundle bundle = new Bundle();
            // Stored in the arguments so that a recreated page reads the same image in onCreate.
            bundle.putSerializable("WEB_IMAGE_BUNDLE_ARG_KEY", webimage);
            webresultfragment.setArguments(bundle);
            return webresultfragment;
        }

        @Override
        public void onCreate(Bundle bundle)
        {
            super.onCreate(bundle);
            webImage = (WebImage)getArguments().getSerializable("WEB_IMAGE_BUNDLE_ARG_KEY");
        }

        @Override
        protected String getLogTag()
        {
            return TAG;
        }

        @Override
        public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
        {
            View view = layoutinflater.inflate(R.layout.fragment_web_result, viewgroup, false);
            ButterKnife.inject(this, view);
            return view;
        }

        @Override
        protected void onFragmentReady()
        {
            // Scales the full image size into the Constants.shorterSide and longerSide bounds, so
            // Picasso decodes a smaller bitmap. resize takes dims[0] as the width and dims[1] as
            // the height.
            int dims[] = BitmapUtils.getScaledDimensions(Integer.valueOf(webImage.fullImage.width).intValue(), Integer.valueOf(webImage.fullImage.height).intValue(), Constants.shorterSide, Constants.longerSide, false);
            Picasso.with(getActivity()).load(webImage.fullImage.url).resize(dims[0], dims[1]).into(imageView, new ImageLoadCallback(this));
        }

        public void onWebImageClick()
        {
            // A null drawable means the image hasn't loaded yet. The tap then shows an alert over
            // the parent fragment's view instead of posting the image.
            if(imageView.getDrawable() == null)
            {
                Activity activity = getActivity();
                String s = getString(R.string.image_not_loaded);
                Style style = (new Style.Builder(Style.ALERT)).setHeight(Utils.getDimenPixelSize(R.dimen.dim_56dp)).build();
                Crouton.makeText(activity, s, style, (ViewGroup)getParentFragment().getView()).show();
            } else
            {
                // Handled by the search fragment's onEventMainThread(WebImage).
                EventBus.getDefault().post(webImage);
            }
        }

        @Override
        public void onDestroyView()
        {
            super.onDestroyView();
            ButterKnife.reset(this);
        }

        private static final String TAG = WebResultFragment.class.getSimpleName();

        ImageView imageView;

        CircularProgressBar progressBar;

        WebImage webImage;

        public WebResultFragment()
        {
        }

        /**
         * Picasso reports the outcome of one page's load here. The callback holds the page so it
         * can update that page's spinner.
         */
        static class ImageLoadCallback implements Callback {

            ImageLoadCallback(WebResultFragment webresultfragment) {
                fragment = webresultfragment;
            }

            // image loaded
            @Override
            public void onSuccess() {
                // Posted before the isAdded check, so the search bar stops even if this page was
                // already removed. The spinner is touched only while the page is attached.
                EventBus.getDefault().post(new ImageLoadedEvent(this));
                if(fragment.isAdded())
                    fragment.progressBar.setVisibility(View.INVISIBLE);
            }

            // image failed to load
            @Override
            public void onError() {
                // Skipped entirely when detached, since getString and getParentFragment need an
                // attached fragment.
                if(fragment.isAdded()) {
                    Activity activity = fragment.getActivity();
                    String s = fragment.getString(R.string.cant_load_image);
                    Style style = (new Style.Builder(Style.ALERT)).setHeight(Utils.getDimenPixelSize(R.dimen.dim_56dp)).build();
                    Crouton.makeText(activity, s, style, (ViewGroup)fragment.getParentFragment().getView()).show();
                    fragment.progressBar.setVisibility(View.INVISIBLE);
                }
            }

            final WebResultFragment fragment;

            /**
             * A marker event. The search fragment's handler only looks at its type.
             */
            static class ImageLoadedEvent implements Events.WebSearch.OnImageLoaded {

                ImageLoadedEvent(ImageLoadCallback callback) {
                    owner = callback;
                }

                final ImageLoadCallback owner;
            }
        }
    }

    static class ValidateOnEditorAction implements TextView.OnEditorActionListener {

        ValidateOnEditorAction(ImojiWebSearchFragment imojiwebsearchfragment) {
            fragment = imojiwebsearchfragment;
        }

        // validate and search on the search or unspecified IME action
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Hardware Enter arrives with actionId 0, which equals IME_ACTION_UNSPECIFIED, so it
            // searches too. Returning true consumes the action.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                // validate() reports to SearchOnValidation, which runs the search on success.
                fragment.validator.validate();
                return true;
            } else {
                Log.d(ImojiWebSearchFragment.TAG, (new StringBuilder()).append("event: ").append(event != null ? String.valueOf(event.getKeyCode()) : "null").toString());
                // Other actions are only logged and left to default handling.
                return false;
            }
        }

        final ImojiWebSearchFragment fragment;
    }

    static class CancelOnNavigationClick implements android.view.View.OnClickListener {

        CancelOnNavigationClick(ImojiWebSearchFragment imojiwebsearchfragment) {
            fragment = imojiwebsearchfragment;
        }

        @Override
        public void onClick(View v) {
            // The caller sees the screen closed without a picked image.
            fragment.getActivity().setResult(Activity.RESULT_CANCELED);
            fragment.getActivity().finish();
        }

        final ImojiWebSearchFragment fragment;
    }

    static class ClearSearchBoxOnClick implements android.view.View.OnClickListener {

        ClearSearchBoxOnClick(ImojiWebSearchFragment imojiwebsearchfragment) {
            fragment = imojiwebsearchfragment;
        }

        @Override
        public void onClick(View v) {
            // Only the text is cleared, and the pager keeps the last results.
            fragment.searchEditText.setText("");
        }

        final ImojiWebSearchFragment fragment;
    }

    static class SearchOnValidation implements Validator.ValidationListener {

        SearchOnValidation(ImojiWebSearchFragment imojiwebsearchfragment) {
            fragment = imojiwebsearchfragment;
        }

        @Override
        public void onValidationSucceeded() {
            // Ignored while a request is pending, so repeated Enter presses send just one query.
            if (!fragment.searching)
                fragment.performSearch();
        }

        @Override
        public void onValidationFailed(View failedView, Rule<?> failedRule) {
            Toast.makeText(fragment.getActivity(), "TODO: Validate Failure", 0).show();
        }

        final ImojiWebSearchFragment fragment;
    }
}
