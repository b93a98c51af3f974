/*
 * Hosts a tabbed imoji panel made of a bottom toolbar of tab buttons and a container that shows
 * one child fragment at a time. newInstance stores a load-on-start flag and an event target as
 * arguments, which onCreate reads back and which every content fragment it creates receives.
 * onViewCreated inflates the tab bar, wires a click listener on each button and clicks the saved
 * or default tab, so every tab switch runs through selectTab. selectTab creates each tab's
 * fragment once, caches it by tab id, swaps it into the container and posts search enter or exit
 * events on the EventBus. Bus handlers and onPageSelected slide the bar in or out.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.activeandroid.util.Log;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BaseFragment;
import com.jalvizo.imoji.fragments.imoji.ImojiGroupFragment;
import com.jalvizo.imoji.fragments.imoji.ImojiSearchFragment;
import com.jalvizo.imoji.models.ImojiGroup;

import de.greenrobot.event.EventBus;

public class ImojiTabManagerFragment extends BaseFragment implements KeyboardFragment.OnPageSelected {
    public static final String TAG = ImojiTabManagerFragment.class.getSimpleName();
    private static final String LOG_TAG = ImojiTabManagerFragment.class.getSimpleName();
    public static final String LOAD_ON_START_BUNDLE_ARG_KEY = "LOAD_ON_START_BUNDLE_ARG_KEY";
    public static final String SELECTED_ID_BUNDLE_ARG_KEY = "SELECTED_ID_BUNDLE_ARG_KEY";
    public static final String EVENT_TARGET_BUNDLE_ARG_KEY = "EVENT_TARGET_BUNDLE_ARG_KEY";

    /**
     * Both views are assigned by the injector during onCreateView and nulled in onDestroyView, so
     * they are usable only between those calls.
     */
    volatile Toolbar bottomBar;
    FrameLayout tabContainer;

    /**
     * View id of the current tab. It is kept across recreation through onSaveInstanceState, and
     * selectTab reads its old value to detect leaving search.
     */
    private int selectedTabId;
    private boolean loadOnStart;
    private String eventTarget;

    /**
     * Cache of content fragments keyed by tab view id, so returning to a tab reuses its fragment.
     */
    private SparseArray<Fragment> fragments;

    /**
     * onCreate reads both values from getArguments(). A fragment built with the bare constructor
     * has no arguments, so onCreate would fail.
     */
    public static ImojiTabManagerFragment newInstance(final boolean loadOnStart, final String eventTarget) {
        final ImojiTabManagerFragment result = new ImojiTabManagerFragment();
        final Bundle args = new Bundle();
        args.putBoolean(LOAD_ON_START_BUNDLE_ARG_KEY, loadOnStart);
        args.putString(EVENT_TARGET_BUNDLE_ARG_KEY, eventTarget);

        result.setArguments(args);
        return result;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        Log.d(LOG_TAG, "attached");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(LOG_TAG, "this: " + this);
        if (fragments == null) {
            fragments = new SparseArray<Fragment>();
        }

        eventTarget = getArguments().getString(EVENT_TARGET_BUNDLE_ARG_KEY);
        // A restored instance goes back to its saved tab. A fresh one starts on trending.
        if (savedInstanceState != null) {
            selectedTabId = savedInstanceState.getInt(SELECTED_ID_BUNDLE_ARG_KEY);
        } else {
            selectedTabId = R.id.tab_trending;
        }
        loadOnStart = getArguments().getBoolean(LOAD_ON_START_BUNDLE_ARG_KEY);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_imoji_tab_manager, container, false);
        ButterKnife.inject(this, view);
        Log.d(LOG_TAG, "view created");
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Inflating with the Toolbar as parent but without attaching gives the layout its Toolbar
        // params. The view is then added explicitly.
        final ViewGroup bottomBarView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.imoji_tab_bottom_bar, bottomBar, false);
        bottomBar.addView(bottomBarView);
        final ViewGroup tabLayout = (ViewGroup) bottomBarView.findViewById(R.id.tab_layout);
        // Every child of tab_layout gets the listener, including the backspace button, which is
        // why onClick branches on the id.
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            tabLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // the backspace button sits in the tab bar but sends a key event instead of switching tabs
                    if (v.getId() != R.id.ib_backspace) {
                        // Clears every button first, so only the clicked tab shows as selected.
                        for (int i = 0; i < tabLayout.getChildCount(); i++) {
                            tabLayout.getChildAt(i).setSelected(false);
                        }
                        v.setSelected(true);
                        selectTab(v.getId());
                    } else {
                        final Events.MessagingKeyboardEvent.ImojiKeyEvent imojiKeyEvent = new Events.MessagingKeyboardEvent.ImojiKeyEvent();
                        imojiKeyEvent.keyEvent = Events.MessagingKeyboardEvent.ImojiKeyEvent.KeyEvent.BACKSPACE;
                        EventBus.getDefault().post(imojiKeyEvent);
                    }
                }
            });
        }

        // Clicking the saved tab runs the listener path, so both the highlight and the content
        // come from selectTab. The saved id must be a view inside the bar.
        bottomBar.findViewById(selectedTabId).performClick();
    }

    public void clickTab(int id) {
        // Only works while the fragment's view exists. Going through performClick keeps the
        // selection highlight in step.
        ButterKnife.findById(getView(), id).performClick();
    }

    final void selectTab(final int tabId) {
        Fragment contentFragment = null;
        // Ids outside these four cases leave contentFragment null, so nothing changes. For
        // example, the first tab_recents click creates an ImojiGroupFragment for the recents group
        // id, and later clicks reuse it.
        switch (tabId) {
            case R.id.tab_search:
                contentFragment = fragments.get(R.id.tab_search);
                if (contentFragment == null) {
                    // The same class serves both search (true) and trending (false), so only this
                    // flag tells them apart.
                    contentFragment = ImojiSearchFragment.newInstance(true, loadOnStart, eventTarget);
                    fragments.put(R.id.tab_search, contentFragment);
                }

                break;
            case R.id.tab_trending:
                contentFragment = fragments.get(R.id.tab_trending);
                if (contentFragment == null) {
                    contentFragment = ImojiSearchFragment.newInstance(false, loadOnStart, eventTarget);
                    fragments.put(R.id.tab_trending, contentFragment);
                }
                break;
            case R.id.tab_recents:
                contentFragment = fragments.get(R.id.tab_recents);
                if (contentFragment == null) {
                    contentFragment = ImojiGroupFragment.newInstance(ImojiGroup.getRecentsGroup().getId(), loadOnStart, eventTarget);
                    fragments.put(R.id.tab_recents, contentFragment);
                }

                break;
            case R.id.tab_downloaded:
                contentFragment = fragments.get(R.id.tab_downloaded);
                if (contentFragment == null) {
                    contentFragment = ImojiGroupFragment.newInstance(ImojiGroup.getDownloadGroup().getId(), loadOnStart, eventTarget);
                    fragments.put(R.id.tab_downloaded, contentFragment);
                }

                break;
        }

        // Must be computed before selectedTabId is overwritten. Going from tab_search to
        // tab_recents gives true here, but after the update the old tab would be lost.
        final boolean isExitingSearch = this.selectedTabId == R.id.tab_search && tabId != R.id.tab_search;
        if (contentFragment != null) {
            this.selectedTabId = tabId;
            getChildFragmentManager().beginTransaction().replace(R.id.imoji_tab_container, contentFragment).commit();

            // There is no check for search already being active, so clicking search again posts
            // EnterSearchMode again.
            if (this.selectedTabId == R.id.tab_search) {
                Events.MessagingKeyboardEvent.EnterSearchMode enterSearchMode = new Events.MessagingKeyboardEvent.EnterSearchMode(eventTarget);
                EventBus.getDefault().post(enterSearchMode);
            }

            if (isExitingSearch) {
                Events.MessagingKeyboardEvent.ExitSearhcMode exitSearhcMode = new Events.MessagingKeyboardEvent.ExitSearhcMode(eventTarget);
                EventBus.getDefault().post(exitSearhcMode);
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to restore the active tab.
        outState.putInt(SELECTED_ID_BUNDLE_ARG_KEY, selectedTabId);
    }

    public void onEventMainThread(final Events.ImojiTab.ShowToolBar showToolBarEvent) {
        bottomBar.animate().translationY(0);
    }

    public void onEventMainThread(final Events.ImojiTab.HideToolBar hideToolBarEvent) {
        // Moves the bar down by its own height so it slides out of view. ShowToolBar and
        // onPageSelected return it to 0.
        bottomBar.animate().translationY(bottomBar.getHeight());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ButterKnife.reset(this);
    }

    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }

    @Override
    public void onPageSelected() {
        // bottomBar is bound only while the fragment's view exists, so page changes that arrive
        // while the fragment is not added are ignored.
        if (isAdded()) {
            this.bottomBar.animate().translationY(0);
        }
    }
}
