package com.jalvizo.imoji.fragments.profile;

import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.jalvizo.imoji.ProfileUtils;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BaseFragment;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.util.SharedPreferenceManager;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.widget.CustomEditText;
import com.jalvizo.imoji.widget.CustomTextView;

/**
 * Profile screen: username, color grid, search box and an imoji tab that slides up in edit mode.
 * Done commits the pending imoji and color; cancel drops them.
 */
public class ProfileInfoFragment extends BaseFragment {

    public static final String TAG = ProfileInfoFragment.class.getSimpleName();
    static final String LOG_TAG = ProfileInfoFragment.class.getSimpleName();
    // Last picked color cell and its color, used to redraw the selection border when the grid is bound again
    static int selectedColorIndex = -1;
    static int selectedColor = -1;
    CustomTextView usernameText;
    ImageButton cancelButton;
    CustomEditText searchBox;
    RecyclerView colorGridView;
    FrameLayout imojiTabContainer;
    CustomTextView doneText;
    boolean inEditMode;
    Imoji pendingImoji;
    int savedColor;
    int pendingColor = -1;
    boolean colorChanged = false;
    int tabTranslationY = -1;
    /**
     * Measures the tab container once and parks it below its resting place by its own height.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ProfileInfoFragment$6(this);
    private ProfileInfoFragment$ColorGridAdapter colorAdapter;

    public static ProfileInfoFragment newInstance() {
        ProfileInfoFragment fragment = new ProfileInfoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // -1 means the tab has not been measured yet. A recreated view reuses the stored offset
        // because the layout listener measures only once.
        if (tabTranslationY != -1) {
            imojiTabContainer.setTranslationY(tabTranslationY);
        }
        colorAdapter = new ProfileInfoFragment$ColorGridAdapter(this, getActivity());
        // Four color cells per row.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
        colorGridView.setLayoutManager(manager);
        colorGridView.setAdapter(colorAdapter);

        // Falls back to profile_color_1 when the theme has no colorPrimary. The TypedArray must be
        // recycled after reading.
        TypedArray ta = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.colorPrimary});
        savedColor = ta.getColor(0, getResources().getColor(R.color.profile_color_1));
        ta.recycle();
    }

    @Override
    protected void onFragmentReady() {
        usernameText.setText(Utils.getCurrentUser().username);
        searchBox.setOnEditorActionListener(new ProfileInfoFragment$1(this));
        searchBox.setOnFocusChangeListener(new ProfileInfoFragment$2(this));
        searchBox.setOnClickListener(new ProfileInfoFragment$3(this));
        doneText.setOnClickListener(new ProfileInfoFragment$4(this));
        cancelButton.setOnClickListener(new ProfileInfoFragment$5(this));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_info, container, false);
        ButterKnife.inject(this, view);
        // Registered here so the first layout pass is caught; onPause removes it and onResume adds
        // it back.
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops the copy added in onCreateView so onPause leaves none registered.
        getView().getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        getView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // removeOnGlobalLayoutListener exists only from API 16; older releases use the deprecated
        // name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } else {
            getView().getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views, so callbacks that check for null views skip their work once the
        // view is gone.
        ButterKnife.reset(this);
    }

    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }

    /**
     * The pending imoji is cleared before the async save, so a second call does not save it twice.
     * Setting colorChanged makes the exit animation listener restart the activity.
     */
    final void commitPendingChanges() {
        if (pendingImoji != null) {
            Imoji im = pendingImoji;
            pendingImoji = null;
            ProfileUtils.saveProfileImojiAsync(im);
        }
        if (pendingColor != -1) {
            SharedPreferenceManager.putInt2("PROFILE_COLOR_KEY", ProfileUtils.getProfileColorResource(pendingColor));
            savedColor = pendingColor;
            pendingColor = -1;
            colorChanged = true;
        }
    }

    /**
     * ADJUST_RESIZE shrinks the window above the keyboard instead of panning it.
     */
    final void enterSearchMode() {
        colorGridView.animate().alpha(0);
        imojiTabContainer.setVisibility(View.GONE);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        showKeyboard();
    }

    final void exitEditMode() {
        cancelButton.setVisibility(View.GONE);
        hideKeyboard();
        searchBox.setVisibility(View.GONE);
        // The listener reads colorChanged only when the animation ends, so a commit right after
        // this call still triggers the restart.
        imojiTabContainer.animate().translationY(tabTranslationY).setListener(new ProfileInfoFragment$7(this));
    }

    public void onEventMainThread(Events.MessagingKeyboardEvent.EnterSearchMode event) {
        // Events meant for other screens carry another event.tag and are ignored.
        if (ProfileFragment.FRAGMENT_NAME.equals(event.tag)) {
            searchBox.setVisibility(View.VISIBLE);
            searchBox.requestFocus();
        }
    }

    public void onEventMainThread(Events.MessagingKeyboardEvent.ExitSearhcMode event) {
        if (ProfileFragment.FRAGMENT_NAME.equals(event.tag)) {
            searchBox.setVisibility(View.GONE);
            searchBox.clearFocus();
            hideKeyboard();
        }
    }
}
