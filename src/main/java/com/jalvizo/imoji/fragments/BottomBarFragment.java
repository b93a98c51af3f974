/*
 * Bottom navigation bar that inflates a row of tab views into an injected Toolbar and swaps the
 * matching content fragment into R.id.tab_container when a tab is clicked. The selected tab id
 * comes from the newInstance argument on first creation, or from saved state after recreation.
 * onResume clicks that tab, or the reactions tab by default, once per view creation to load its
 * content. selectedTabId is shared by the click listener and onSaveInstanceState, while
 * restoredSelection stops the first click after a restore from popping the back stack.
 */
package com.jalvizo.imoji.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.MainActivity;
import com.jalvizo.imoji.ProfileUtils;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.explore.BaseExploreItemFragment;
import com.jalvizo.imoji.fragments.explore.ExploreCollectionFragment;
import com.jalvizo.imoji.models.ImojiGroup;
import com.jalvizo.imoji.util.Utils;

public class BottomBarFragment extends Fragment {
    public static final String TAG = BottomBarFragment.class.getSimpleName();

    private static final String LOG_TAG = BottomBarFragment.class.getSimpleName();

    /**
     * View.NO_ID means no tab has been chosen yet; onResume then falls back to the reactions tab,
     * and onSaveInstanceState stores nothing.
     */
    int selectedTabId = View.NO_ID;
    private boolean needsInitialClick;
    /**
     * Set when the selection came from saved state; the next tab click reads it to leave the back
     * stack alone, then clears it.
     */
    boolean restoredSelection;

    Toolbar bottomBar;

    public BottomBarFragment() {

    }

    public static BottomBarFragment newInstance(int selectedTabId) {
        BottomBarFragment ret = new BottomBarFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("SELECTED_TAB_BUNDLE_ARG_KEY", selectedTabId);
        ret.setArguments(arguments);
        return ret;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_bar, container, false);
        ButterKnife.inject(this, view);

        // The bar layout is inflated against bottomBar only for its layout params, and is attached
        // by hand once every child has the click listener and elevation.
        View innerView = inflater.inflate(R.layout.bottom_bar, bottomBar, false);
        ViewGroup container2 = (ViewGroup) innerView;

        // Every direct child of the inflated root is treated as a tab, and selectTab later walks
        // the same children through getParent.
        int count = container2.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = container2.getChildAt(i);
            v.setOnClickListener(tabClickListener);

            ViewCompat.setElevation(v, Utils.getDimenPixelSize(R.dimen.dim_2dp));
        }

        bottomBar.addView(innerView);

        return view;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null && getArguments().containsKey("SELECTED_TAB_BUNDLE_ARG_KEY")) {
            this.selectedTabId = getArguments().getInt("SELECTED_TAB_BUNDLE_ARG_KEY");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.containsKey("SELECTED_TAB_BUNDLE_ARG_KEY")) {
            this.selectedTabId = savedInstanceState.getInt("SELECTED_TAB_BUNDLE_ARG_KEY");
            this.restoredSelection = true;
        }

        // Set on every view creation, including after recreation, so onResume clicks the tab again
        // and the content fragment is reloaded into the fresh container.
        this.needsInitialClick = true;

        Drawable d = getResources().getDrawable(R.drawable.nav_create);
        d = DrawableCompat.wrap(d);
        DrawableCompat.setTint(d, ProfileUtils.getSavedProfileColor());
        ((ImageView) bottomBar.findViewById(R.id.tab_create)).setImageDrawable(d);
    }

    @Override
    public void onResume() {
        super.onResume();
        Fragment f = getFragmentManager().findFragmentById(R.id.tab_container);
        Log.d(LOG_TAG, "f is null: " + (f == null));
        if (f != null) {
            Log.d(LOG_TAG, "name: " + f.getClass().getSimpleName());
        }

        if (needsInitialClick) {
            this.needsInitialClick = false;
            // performClick goes through tabClickListener, so the first load takes the same path as
            // a user tap; the flag is cleared first so a later resume does not reload.
            bottomBar.findViewById(this.selectedTabId != View.NO_ID ? this.selectedTabId : R.id.tab_reactions).performClick();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved while no tab is chosen; after recreation onCreate also skips the
        // arguments, so onResume falls back to the reactions tab.
        if (selectedTabId != View.NO_ID) {
            outState.putInt("SELECTED_TAB_BUNDLE_ARG_KEY", selectedTabId);
        }
        super.onSaveInstanceState(outState);
    }

    public void clickTab(int tabId) {
        bottomBar.findViewById(tabId).performClick();
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isAdded() || !isResumed())
                return;

            // One back-stack entry is popped so the tab content shows again; right after a
            // restore, the first click leaves the back stack alone.
            if (!restoredSelection && getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            }
            ((MainActivity) getActivity()).clearSearchText();
            restoredSelection = false;

            // Re-clicking the selected tab stops here, after the pop and the search clear, so it
            // acts as a return to that tab's root.
            if (v.isSelected())
                return;

            // The create tab is never remembered, so saved state keeps pointing at the last
            // content tab.
            if (v.getId() != R.id.tab_create)
                selectedTabId = v.getId();
            selectTab(v);

            Fragment f = null;
            switch (v.getId()) {
                case R.id.tab_reactions:
                    f = CategoryFragment.newInstance("generic");
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_from_bottom_delayed, R.anim.scale_out_80)
                            .replace(R.id.tab_container, f).commit();
                    break;
                case R.id.tab_trending:
                    f = CategoryFragment.newInstance("trending");
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_from_bottom_delayed, R.anim.scale_out_80)
                            .replace(R.id.tab_container, f).commit();
                    break;
                case R.id.tab_create:
                    // The camera is shown over tab content. If the container is still empty, for
                    // example when create is the first tab clicked, the generic category is loaded
                    // first without animation.
                    if (getFragmentManager().findFragmentById(R.id.tab_container) == null) {
                        f = CategoryFragment.newInstance("generic");
                        getFragmentManager().beginTransaction().replace(R.id.tab_container, f).commit();
                    }
                    ((MainActivity) getActivity()).showCameraFragment();
                    break;
                case R.id.tab_favorites:
                    f = ExploreCollectionFragment.newInstance(ImojiGroup.getDownloadGroup().getId(), BaseExploreItemFragment.ClickAction.SHARE);
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_from_bottom_delayed, R.anim.scale_out_80)
                            .replace(R.id.tab_container, f).commit();
                    break;
                case R.id.tab_recents:
                    f = ExploreCollectionFragment.newInstance(ImojiGroup.getRecentsGroup().getId(), BaseExploreItemFragment.ClickAction.SHARE);
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_from_bottom_delayed, R.anim.scale_out_80)
                            .replace(R.id.tab_container, f).commit();
                    break;

            }
        }
    };

    /**
     * Clears every sibling first, so clicking create leaves no tab highlighted.
     */
    private void selectTab(View v) {
        ViewGroup container = (ViewGroup) v.getParent();
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = container.getChildAt(i);
            child.setSelected(false);
        }

        if (v.getId() != R.id.tab_create) {
            v.setSelected(true);
        }
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.reset(this);
	}
}
