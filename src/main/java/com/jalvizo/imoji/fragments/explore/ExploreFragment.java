/*
 * Shows the explore screen: a toolbar with logo and menu, and two tabs that swap a trending grid
 * and a collection grid in a child container. onViewCreated adds or recovers the current child
 * through the child fragment manager. It then wires the tab listener, which swaps cached child
 * instances. Last, it may show a rate-app dialog based on times and a response kept in shared
 * preferences. A user-created imoji event switches to the collection tab through the same
 * radio-group path.
 */
package com.jalvizo.imoji.fragments.explore;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.jalvizo.imoji.MainActivity;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BaseFragment;
import com.jalvizo.imoji.fragments.RateAppFragment;
import com.jalvizo.imoji.models.ImojiGroup;
import com.jalvizo.imoji.util.SharedPreferenceManager;

/**
 * The view fields are package-private because the injector in this package assigns and clears them
 * directly.
 */
public class ExploreFragment extends BaseFragment {

    private static final String logTag = ExploreFragment.class.getSimpleName();

    Toolbar toolbar;

    RadioGroup radioGroup;

    FrameLayout childContainer;

    /**
     * Child instances are cached so switching tabs reuses them instead of rebuilding;
     * collectionFragment is created only when its tab is first chosen.
     */
    ExploreTrendingFragment trendingFragment;
    ExploreCollectionFragment collectionFragment;

    public static final String EXPLORE_SIMPLE_NAME = ExploreFragment.class.getSimpleName();

    /**
     * Android recreates fragments through a public no-argument constructor, so one must exist.
     */
    public ExploreFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_explore, container, false);
        // Injection must run here, before onViewCreated touches toolbar and radioGroup.
        ButterKnife.inject(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        setupToolbar();

        // On first creation the trending child is added; after recreation the child fragment
        // manager already holds the restored child, so only its reference is recovered, and adding
        // again would stack a second child.
        if (savedInstanceState == null) {
            trendingFragment = ExploreTrendingFragment.newInstance(true, false, BaseExploreItemFragment.ClickAction.SHARE,
                    getArguments().getString("SEARCH_QUERY_BUNDLE_ARG_KEY"));
            getChildFragmentManager().beginTransaction().add(R.id.child_container, trendingFragment).commit();
        }
        else {
            Fragment f = getChildFragmentManager().findFragmentById(R.id.child_container);
            if (f instanceof ExploreTrendingFragment) {
                trendingFragment = ((ExploreTrendingFragment) f);
            }
            else {
                // If the restored child is not trending it is treated as the collection child; a
                // null child leaves collectionFragment null and it is rebuilt on demand.
                collectionFragment = ((ExploreCollectionFragment) f);
            }
        }
        // When the collection child was restored, a trending instance is still prepared,
        // unattached, so the trending tab has something to show.
        if (trendingFragment == null) {
            trendingFragment = ExploreTrendingFragment.newInstance(true, false, BaseExploreItemFragment.ClickAction.SHARE,
                    getArguments().getString("SEARCH_QUERY_BUNDLE_ARG_KEY"));
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Check changes that arrive while not resumed, such as a restored checked state,
                // do not swap the child.
                if (!isResumed()) {
                    return;
                }
                if (checkedId == R.id.bt_trending) {
                    getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_from_bottom_delayed, R.anim.scale_out_80).replace(R.id.child_container, trendingFragment).commit();
                }
                else if (checkedId == R.id.bt_collection) {
                    // The collection tab shows the download group, looked up by its id when the
                    // child is first built.
                    if (collectionFragment == null) {
                        collectionFragment = ExploreCollectionFragment.newInstance(
                                ImojiGroup.getDownloadGroup().getId(),
                                BaseExploreItemFragment.ClickAction.SHARE);
                    }
                    getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_from_bottom_delayed, R.anim.scale_out_80).replace(R.id.child_container, collectionFragment).commit();
                }
            }
        });
        // Runs on every onViewCreated, after the tabs are wired.
        showRateAppPromptIfDue();
    }

    private void showRateAppPromptIfDue() {
        // A prompt already held by the fragment manager, as after recreation, is not shown again.
        if (getFragmentManager().findFragmentByTag(RateAppFragment.TAG) != null) {
            return;
        }
        // A value of 0 means no LOGIN_TIME has been stored yet.
        long timeLoggedIn = SharedPreferenceManager.getLong("LOGIN_TIME", 0l);

        if (timeLoggedIn == 0l) {
            // Backdates the stored time by exactly one day, so the check below is met at once: now
            // minus (now minus 86400000) is 86400000, which passes the >= test.
            timeLoggedIn = System.currentTimeMillis() - 24 * 3600 * 1000;
            SharedPreferenceManager.putLong("LOGIN_TIME", timeLoggedIn);
        }
        // The prompt appears only once a day has passed since LOGIN_TIME. This runs on every
        // onViewCreated, so it can appear again each time the view is recreated while the
        // conditions hold and no prompt is already present.
        if (System.currentTimeMillis() - timeLoggedIn >= 24 * 3600 * 1000) {
            // A null response means the user never answered, so the prompt shows. RESPONSE_REMIND
            // shows it again once a day has passed since RATE_APP_REMIND_TIME, and a missing
            // remind time (0) counts as long past. Any other stored response never shows it.
            String response = SharedPreferenceManager.getString("RATE_APP_RESPONSE", null);
            if (response == null) {
                RateAppFragment f = RateAppFragment.newInstance();
                // Shown under RateAppFragment.TAG, which is what the check at the top of this
                // method looks for.
                f.show(getFragmentManager(), RateAppFragment.TAG);
            }
            else if ("RESPONSE_REMIND".equals(response)) {
                long timeRemindMeLater = SharedPreferenceManager.getLong("RATE_APP_REMIND_TIME", 0l);
                if (System.currentTimeMillis() - timeRemindMeLater >= 24 * 3600 * 1000) {
                    RateAppFragment f = RateAppFragment.newInstance();
                    f.show(getFragmentManager(), RateAppFragment.TAG);
                }
            }
        }
    }

    /**
     * Called before the tab listener is set, so the toolbar is ready when the first child appears.
     */
    private void setupToolbar() {
        addLogoToToolbar(toolbar);

        toolbar.inflateMenu(R.menu.menu_explore);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                boolean handled = false;
                // Only the profile item is consumed and opens settings; other items return false
                // so they fall through to other handlers.
                if (menuItem.getItemId() == R.id.mi_profile) {
                    ((MainActivity) getActivity()).selectPage(MainActivity.PAGE.SETTINGS);
                    handled = true;
                }
                return handled;
            }
        });

        toolbar.setNavigationIcon(R.drawable.navigation_header_create);
        // The navigation button jumps to the camera page.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).selectPage(MainActivity.PAGE.CAMERA, true);
            }
        });
    }

    private void addLogoToToolbar(Toolbar toolbar) {
        // The LOGO tag lets repeated calls find an existing logo, so at most one is added.
        if (toolbar.findViewWithTag("LOGO") == null) {
            ImageView iv = new ImageView(getActivity());
            iv.setTag("LOGO");
            Toolbar.LayoutParams params = new Toolbar.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);
            iv.setLayoutParams(params);
            iv.setImageResource(R.drawable.navigation_header_title);
            toolbar.addView(iv);
        }
    }

    /**
     * When the user creates an imoji, checks the collection tab, and the radio listener then swaps
     * in the collection child. The guard skips the event once the view is gone, since reset nulls
     * radioGroup. Posting defers the check to a later main-thread message, and the listener still
     * ignores it if the fragment is not resumed by then.
     */
    public void onEventMainThread(Events.ImojiEvent.OnUserImojiCreated event) {
        if (!isAdded() || radioGroup == null) return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                radioGroup.check(R.id.bt_collection);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view fields bound in onCreateView so they do not outlive the view.
        ButterKnife.reset(this);
    }

    @Override
    protected String getLogTag() {
        return logTag;
    }
}
