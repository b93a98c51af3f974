/*
 * Shows the profile screen's username, a grid of profile colors, a search box and a sliding imoji
 * tab container, and handles editing and saving the profile color and imoji. Views come from
 * ButterKnife in onCreateView, and a global layout listener measures the tab container once and
 * parks it below its place by its own height. Focus and clicks on the search box switch into
 * search mode, and a submitted query is posted on the EventBus. Picking a grid color saves it at
 * once and restarts MainActivity on its settings page, while Done commits pending changes and
 * Cancel drops them, each then sliding the tab container back to its parked offset.
 */
package com.jalvizo.imoji.fragments.profile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.Constants;
import com.jalvizo.imoji.MainActivity;
import com.jalvizo.imoji.ProfileUtils;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BaseFragment;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.util.SharedPreferenceManager;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.widget.CustomEditText;
import com.jalvizo.imoji.widget.CustomTextView;

import de.greenrobot.event.EventBus;

public class ProfileInfoFragment extends BaseFragment {

    public static final String TAG = ProfileInfoFragment.class.getSimpleName();
    static final String LOG_TAG = ProfileInfoFragment.class.getSimpleName();
    // Last picked color cell and its color, used to redraw the selection border when the grid is bound again
    static int selectedColorIndex = -1;
    /**
     * -1 means no pending selection; bindColorCell resets both statics to -1 after drawing the
     * border once. Being static, they outlive the fragment and the activity that a color pick
     * finishes.
     */
    static int selectedColor = -1;
    CustomTextView usernameText;
    ImageButton cancelButton;
    CustomEditText searchBox;
    RecyclerView colorGridView;
    FrameLayout imojiTabContainer;
    CustomTextView doneText;
    /**
     * Done acts only while this is true; Done and Cancel both set it false.
     */
    boolean inEditMode;
    /**
     * Imoji waiting to be saved by commitPendingChanges; Cancel sets it back to null.
     */
    Imoji pendingImoji;
    /**
     * Color last saved; starts from the theme's colorPrimary in onViewCreated.
     */
    int savedColor;
    /**
     * -1 means no color is waiting to be committed.
     */
    int pendingColor = -1;
    /**
     * Set by commitPendingChanges; RestartOnAnimationEnd restarts the activity only when it is
     * true.
     */
    boolean colorChanged = false;
    /**
     * -1 until MeasureTabOnGlobalLayout stores the tab container's height; that offset is where
     * the container is parked and where exitEditMode slides it back to.
     */
    int tabTranslationY = -1;
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new MeasureTabOnGlobalLayout(this);
    private ColorGridAdapter colorAdapter;

    public static ProfileInfoFragment newInstance() {
        ProfileInfoFragment fragment = new ProfileInfoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // When the view is rebuilt for an instance that already measured the tabs, the stored
        // offset is applied directly, since the layout listener only measures while the value is
        // -1.
        if (tabTranslationY != -1) {
            imojiTabContainer.setTranslationY(tabTranslationY);
        }
        colorAdapter = new ColorGridAdapter(this, getActivity());
        // Four columns, scrolling vertically, not reversed.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
        colorGridView.setLayoutManager(manager);
        colorGridView.setAdapter(colorAdapter);

        // The profile color is read from the theme's colorPrimary attribute, falling back to
        // profile_color_1 when the theme lacks it; the TypedArray must be recycled after reading.
        TypedArray ta = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.colorPrimary});
        savedColor = ta.getColor(0, getResources().getColor(R.color.profile_color_1));
        ta.recycle();
    }

    @Override
    protected void onFragmentReady() {
        // Each listener below holds this fragment and reads its fields only when it fires, so it
        // depends on the injected views still being bound at that time.
        usernameText.setText(Utils.getCurrentUser().username);
        searchBox.setOnEditorActionListener(new SearchOnEditorAction(this));
        searchBox.setOnFocusChangeListener(new SearchModeOnFocusChange(this));
        searchBox.setOnClickListener(new SearchModeOnClick(this));
        doneText.setOnClickListener(new DoneOnClick(this));
        cancelButton.setOnClickListener(new CancelOnClick(this));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_info, container, false);
        ButterKnife.inject(this, view);
        // The listener measures the tab container on the first layout pass after inflation.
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // removeOnGlobalLayoutListener exists from API 16; older versions only have the
            // deprecated removeGlobalOnLayoutListener, which does the same.
            getView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } else {
            getView().getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the injected fields, which the null checks in MeasureTabOnGlobalLayout and
        // SearchModeOnFocusChange rely on to tell that the views are gone.
        ButterKnife.reset(this);
    }

    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }

    final void commitPendingChanges() {
        // pendingImoji is cleared before the asynchronous save starts, so a second call cannot
        // save the same imoji twice.
        if (pendingImoji != null) {
            Imoji im = pendingImoji;
            pendingImoji = null;
            ProfileUtils.saveProfileImojiAsync(im);
        }
        if (pendingColor != -1) {
            // The preference stores the resource returned by getProfileColorResource, not the
            // color value itself. Setting colorChanged makes the end of the exit animation restart
            // the activity.
            SharedPreferenceManager.putInt("PROFILE_COLOR_KEY", ProfileUtils.getProfileColorResource(pendingColor));
            savedColor = pendingColor;
            pendingColor = -1;
            colorChanged = true;
        }
    }

    final void enterSearchMode() {
        // Hiding the grid and tabs leaves the search box; adjustResize makes the window shrink
        // above the soft keyboard rather than be covered by it.
        colorGridView.animate().alpha(0);
        imojiTabContainer.setVisibility(View.GONE);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        showKeyboard();
    }

    final void exitEditMode() {
        cancelButton.setVisibility(View.GONE);
        hideKeyboard();
        searchBox.setVisibility(View.GONE);
        // The container moves to its parked offset tabTranslationY; RestartOnAnimationEnd then
        // restarts the activity if colorChanged is set.
        imojiTabContainer.animate().translationY(tabTranslationY).setListener(new RestartOnAnimationEnd(this));
    }

    /**
     * greenrobot EventBus calls onEventMainThread methods on the main thread, so the views can be
     * touched directly.
     */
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

    static class SearchOnEditorAction implements TextView.OnEditorActionListener {

        final ProfileInfoFragment fragment;

        SearchOnEditorAction(ProfileInfoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            boolean handled;
            // Length is checked after trimming, so text of only spaces posts no query. Empty or blank
            // text returns false, leaving the action to the default handling.
            if(view.getText().toString().trim().length() > 0) {
                String query = view.getText().toString().trim();
                Events.Search.ImojiSearchRequest request = new Events.Search.ImojiSearchRequest();
                request.query = query;
                EventBus.getDefault().post(request);
                view.setText("");
                this.fragment.hideKeyboard();
                // Shows the tab container again, which enterSearchMode set to GONE; returning true
                // tells the editor the action was consumed.
                this.fragment.imojiTabContainer.setVisibility(View.VISIBLE);
                handled = true;
            } else {
                handled = false;
            }

            return handled;
        }
    }

    static class SearchModeOnFocusChange implements View.OnFocusChangeListener {

        final ProfileInfoFragment fragment;

        SearchModeOnFocusChange(ProfileInfoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Gaining focus enters search mode; losing it fades the grid back in and hides the
            // keyboard but leaves the tab container as it is.
            if(hasFocus) {
                this.fragment.enterSearchMode();
            } else {
                // colorGridView is null once ButterKnife.reset has run, so a focus change after
                // onDestroyView skips the fade.
                if(this.fragment.colorGridView != null) {
                    this.fragment.colorGridView.animate().alpha(1.0F);
                }

                this.fragment.hideKeyboard();
            }
        }
    }

    static class SearchModeOnClick implements View.OnClickListener {

        final ProfileInfoFragment fragment;

        SearchModeOnClick(ProfileInfoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            // A tap on a box that already has focus fires no focus change, so this click re-enters
            // search mode for that case.
            if(view.hasFocus()) {
                this.fragment.enterSearchMode();
            }

        }
    }

    static class DoneOnClick implements View.OnClickListener {

        final ProfileInfoFragment fragment;

        DoneOnClick(ProfileInfoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            // Done does nothing outside edit mode.
            if(this.fragment.inEditMode) {
                this.fragment.cancelButton.setVisibility(View.GONE);
                Log.d(ProfileInfoFragment.LOG_TAG, "execute done");
                this.fragment.doneText.setVisibility(View.GONE);
                // Starting the animation before committing still works, because its end callback
                // comes on a later frame, after commitPendingChanges has set colorChanged.
                this.fragment.exitEditMode();
                this.fragment.commitPendingChanges();
                ProfileInfoFragment target = this.fragment;
                boolean toggled;
                // Inside this branch inEditMode is true, so toggled always comes out false and
                // edit mode ends.
                if(!this.fragment.inEditMode) {
                    toggled = true;
                } else {
                    toggled = false;
                }

                target.inEditMode = toggled;
            }

        }
    }

    static class CancelOnClick implements View.OnClickListener {

        final ProfileInfoFragment fragment;

        CancelOnClick(ProfileInfoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            this.fragment.inEditMode = false;
            this.fragment.doneText.setVisibility(View.GONE);
            // Discard any pending changes
            this.fragment.pendingImoji = null;
            // A grid pick already saves its color and resets pendingColor to -1 in
            // PickColorOnClick, so clearing it here does not undo that save.
            this.fragment.pendingColor = -1;
            this.fragment.exitEditMode();
        }
    }

    static class MeasureTabOnGlobalLayout implements ViewTreeObserver.OnGlobalLayoutListener {

        final ProfileInfoFragment fragment;

        MeasureTabOnGlobalLayout(ProfileInfoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onGlobalLayout() {
            // Runs on every layout pass while registered but acts only once: after tabTranslationY
            // is set, or once the views are reset to null, it does nothing.
            if(this.fragment.tabTranslationY == -1 && this.fragment.imojiTabContainer != null) {
                ProfileInfoFragment target = this.fragment;
                int height = this.fragment.imojiTabContainer.getHeight();
                // Translating by the container's own height moves it just below its laid-out
                // position; a height of 240 px gives translationY 240.
                target.tabTranslationY = height;
                this.fragment.imojiTabContainer.setTranslationY((float)this.fragment.tabTranslationY);
                Log.d(ProfileInfoFragment.LOG_TAG, "imoji tab translation: " + this.fragment.tabTranslationY);
            }

        }
    }

    static class RestartOnAnimationEnd extends AnimatorListenerAdapter {

        final ProfileInfoFragment fragment;

        RestartOnAnimationEnd(ProfileInfoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Restart on the settings page so a changed profile color is applied
            if(this.fragment.colorChanged) {
                // The settings page index travels as an int extra under
                // LANDING_PAGE_BUNDLE_ARG_KEY, and finish() removes the current activity so the
                // new one replaces it.
                Intent intent = new Intent();
                intent.setClass(this.fragment.getActivity(), MainActivity.class);
                String pageKey = "LANDING_PAGE_BUNDLE_ARG_KEY";
                int pageIndex = MainActivity.PAGE.SETTINGS.getPageIndex();
                intent.putExtra(pageKey, pageIndex);
                this.fragment.getActivity().startActivity(intent);
                this.fragment.getActivity().finish();
            }

        }
    }

    /**
     * Feeds the color grid with one cell per entry of the profile_colors array, bordering the
     * saved or just-picked color and giving each cell a click listener that saves its color and
     * restarts the activity.
     */
    public static class ColorGridAdapter extends RecyclerView.Adapter {

        final ProfileInfoFragment fragment;
        int[] colors;
        /**
         * Cell whose background carries the selection border, so the next pick can clear it.
         */
        View selectedView;
        private Context context;
        private LayoutInflater inflater;
        /**
         * Set in createColorCell from the screen size; drawSelectionBorder uses half of it as
         * stroke width.
         */
        private int cellPadding;

        public ColorGridAdapter(ProfileInfoFragment fragment, Context context) {
            this.fragment = fragment;
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            this.colors = fragment.getResources().getIntArray(R.array.profile_colors);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createColorCell(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindColorCell((ViewHolder) holder, position);
        }

        public ViewHolder createColorCell(ViewGroup parent, int viewType) {
            View view = this.inflater.inflate(R.layout.profile_color_cell_item, parent, false);
            ViewHolder holder = new ViewHolder(view);
            // Cell size scales with Constants.shorterSide: for 1080, width is 162 and height 162 /
            // 1.2205882 ≈ 132.7, truncated to 132.
            float cellWidth = (float) Constants.shorterSide * 0.15f;
            float cellHeight = cellWidth / 1.2205882F;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = (int) cellWidth;
            lp.height = (int) cellHeight;
            view.setLayoutParams(lp);
            // Padding is 1% of the shorter side, so 1080 gives 10 px after truncation and the
            // border stroke becomes 5 px.
            this.cellPadding = (int) ((float) Constants.shorterSide * 0.02f / 2.0f);
            view.setPadding(this.cellPadding, this.cellPadding, this.cellPadding, this.cellPadding);
            return holder;
        }

        public void bindColorCell(ViewHolder holder, int position) {
            holder.colorButton.setImageDrawable(new ColorDrawable(this.colors[position]));
            // Recycled holders may still show a border from another position, so the background is
            // cleared before deciding anew.
            holder.itemView.setBackgroundResource(0);
            // A just-picked index wins and is consumed: both statics return to -1 after its first
            // bind, so later binds fall back to the saved-color check.
            if (ProfileInfoFragment.selectedColorIndex == position) {
                ProfileInfoFragment.selectedColorIndex = -1;
                this.drawSelectionBorder(holder.itemView, ProfileInfoFragment.selectedColor);
                ProfileInfoFragment.selectedColor = -1;
            } else if (ProfileUtils.getSavedProfileColor() == this.colors[position]) {
                this.selectedView = holder.itemView;
                this.drawSelectionBorder(holder.itemView, this.colors[position]);
            }

            // A new listener per bind captures the position this holder now shows.
            holder.colorButton.setOnClickListener(new PickColorOnClick(this, position));
        }

        /**
         * Static bridge that lets PickColorOnClick reach the private drawSelectionBorder.
         */
        static void applySelectionBorder(ColorGridAdapter adapter, View view, int color) {
            adapter.drawSelectionBorder(view, color);
        }

        private void drawSelectionBorder(View v, int color) {
            // Only a stroke is set, so the cell's inside shows through; its width is cellPadding /
            // 2.
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setStroke(this.cellPadding / 2, color);
            if (Build.VERSION.SDK_INT >= 16) {
                v.setBackground(gd);
            } else {
                v.setBackgroundDrawable(gd);
            }

        }

        @Override
        public int getItemCount() {
            return this.colors.length;
        }

        static class PickColorOnClick implements View.OnClickListener {

            final ColorGridAdapter adapter;
            final int position;

            PickColorOnClick(ColorGridAdapter adapter, int position) {
                this.adapter = adapter;
                this.position = position;
            }

            @Override
            public void onClick(View view) {
                // Clear the border from the previously selected cell first.
                if(this.adapter.selectedView != null) {
                    if(Build.VERSION.SDK_INT >= 16) {
                        this.adapter.selectedView.setBackground((Drawable)null);
                    } else {
                        this.adapter.selectedView.setBackgroundDrawable((Drawable)null);
                    }
                }

                // view is the clicked color button, which becomes the new selectedView.
                this.adapter.selectedView = view;
                ProfileInfoFragment fragment = this.adapter.fragment;
                int[] colors = this.adapter.colors;
                int index = this.position;
                int color = colors[index];
                fragment.pendingColor = color;
                // The picked color and index go into the statics, so the grid built after the
                // restart below borders this cell in this color on its first bind.
                ProfileInfoFragment.selectedColor = this.adapter.fragment.pendingColor;
                ProfileInfoFragment.selectedColorIndex = this.position;
                this.adapter.fragment.usernameText.setTextColor(this.adapter.fragment.pendingColor);
                ColorGridAdapter colorAdapter = this.adapter;
                ProfileInfoFragment borderFragment = this.adapter.fragment;
                int borderColor = borderFragment.pendingColor;
                ColorGridAdapter.applySelectionBorder(colorAdapter, view, borderColor);
                // Save the color right away
                String colorKey = "PROFILE_COLOR_KEY";
                ProfileInfoFragment colorFragment = this.adapter.fragment;
                int pendingColor = colorFragment.pendingColor;
                // As in commitPendingChanges, the resource from getProfileColorResource is stored;
                // then savedColor takes the color and pendingColor returns to -1, so a later Done
                // has nothing left to commit.
                int colorResource = ProfileUtils.getProfileColorResource(pendingColor);
                SharedPreferenceManager.putInt(colorKey, colorResource);
                ProfileInfoFragment savedFragment = this.adapter.fragment;
                ProfileInfoFragment sourceFragment = this.adapter.fragment;
                int savedColor = sourceFragment.pendingColor;
                savedFragment.savedColor = savedColor;
                this.adapter.fragment.pendingColor = -1;
                // Restart on the settings page without a transition so the new color is applied
                Intent intent = new Intent();
                Activity activity = this.adapter.fragment.getActivity();
                intent.setClass(activity, MainActivity.class);
                String pageKey = "LANDING_PAGE_BUNDLE_ARG_KEY";
                int pageIndex = MainActivity.PAGE.SETTINGS.getPageIndex();
                intent.putExtra(pageKey, pageIndex);
                Activity startingActivity = this.adapter.fragment.getActivity();
                startingActivity.startActivity(intent);
                Activity transitionActivity = this.adapter.fragment.getActivity();
                int enterAnim = 0;
                int exitAnim = 0;
                // Must follow startActivity to apply to that switch.
                transitionActivity.overridePendingTransition(enterAnim, exitAnim);
                this.adapter.fragment.getActivity().finish();
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageButton colorButton;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
    }
}
