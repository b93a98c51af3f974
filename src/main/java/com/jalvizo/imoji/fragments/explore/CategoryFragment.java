package com.jalvizo.imoji.fragments.explore;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.MainActivity;
import com.jalvizo.imoji.ProfileUtils;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BaseFragment;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiCategory;
import com.jalvizo.imoji.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Grid of imoji categories. Each cell shows the category title and an outlined thumbnail of the
 * category's imoji.
 */
public class CategoryFragment extends BaseFragment {

  public static final String TAG = CategoryFragment.class.getSimpleName();

  GridView categoryGrid;

  CategoryFragment$CategoryAdapter adapter;
  List<ImojiCategory> categories;
  HashMap<String, String> imojiUrls;
  private static final String LOG_TAG = CategoryFragment.class.getSimpleName();

  public static CategoryFragment newInstance() {
    CategoryFragment fragment = new CategoryFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_category, container, false);
    ButterKnife.inject(this, root);
    return root;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // When the event or its list is null, categories keeps its previous value. With no categories,
    // no adapter is created.
    Events.OnImojiCategoriesLoaded imojiCategoriesLoaded =
        EventBus.getDefault().getStickyEvent(Events.OnImojiCategoriesLoaded.class);

    if (imojiCategoriesLoaded != null && imojiCategoriesLoaded.categories != null) {
      categories = imojiCategoriesLoaded.categories;
    }

    // URLs saved by onSaveInstanceState come back here. The adapter falls back to them when the
    // activity's imoji map has no URL.
    if (savedInstanceState != null
        && savedInstanceState.containsKey("IMOJI_URLS_BUNDLE_ARG_KEY")) {
      imojiUrls = (HashMap<String, String>) savedInstanceState.getSerializable("IMOJI_URLS_BUNDLE_ARG_KEY");
      Log.d(LOG_TAG, "imoji size: " + imojiUrls.size());
    }

    if (adapter == null && categories != null) {
      adapter = new CategoryFragment$CategoryAdapter(this, getActivity(), R.layout.category_item, categories);
    }
    if (adapter != null) {
      categoryGrid.setAdapter(adapter);
    }

    // Set on every view creation because each inflation produces a new grid.
    categoryGrid.setOnItemClickListener(new CategoryFragment$1(this));
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // The host activity must be a MainActivity.
    LinkedHashMap<String, Imoji> imojis = ((MainActivity) getActivity()).getImojis();
    if (imojis != null) {
      // Only id→thumbnail URL pairs are saved, not whole Imoji objects. LinkedHashMap keeps the
      // activity's key order, so 3 imojis give 3 entries in the same order.
      LinkedHashMap<String, String> imojiUrls = new LinkedHashMap<String, String>();
      Set<String> keys = imojis.keySet();
      for (String key : keys) {
        imojiUrls.put(key, imojis.get(key).thumbImageUrl);
      }
      outState.putSerializable("IMOJI_URLS_BUNDLE_ARG_KEY", imojiUrls);
    } else if (imojiUrls != null) { // restored from saved instance
      outState.putSerializable("IMOJI_URLS_BUNDLE_ARG_KEY", imojiUrls);
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    ButterKnife.reset(this);
  }

  @Override
  protected String getLogTag() {
    return TAG;
  }

  /**
   * A StateListDrawable uses the first state set that matches. The empty default set must
   * therefore be added after the pressed one, or it would match every time.
   */
  public static Drawable createPressedStateDrawable() {
    StateListDrawable stateListDrawable = new StateListDrawable();
    GradientDrawable pressed = new GradientDrawable();
    pressed.setColor(Utils.getResources().getColor(R.color.black_overlay));
    pressed.setCornerRadius(Utils.getDimenPixelSize(R.dimen.dim_8dp));
    pressed.setShape(GradientDrawable.RECTANGLE);

    stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
    GradientDrawable defaultDrawable = new GradientDrawable();
    defaultDrawable.setColor(ProfileUtils.getSavedProfileColor());
    defaultDrawable.setCornerRadius(Utils.getDimenPixelSize(R.dimen.dim_8dp));
    defaultDrawable.setShape(GradientDrawable.RECTANGLE);
    stateListDrawable.addState(new int[] {}, defaultDrawable);
    return stateListDrawable;
  }

  /**
   * Profile color with a black layer on top. Alpha 0x4C is 76/255, about 30% opacity, which
   * darkens the color.
   */
  public static Drawable createLayerBackground() {
    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setColor(ProfileUtils.getSavedProfileColor());
    gradientDrawable.setCornerRadius(Utils.getDimenPixelSize(R.dimen.dim_8dp));
    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
    GradientDrawable blackOpacity = new GradientDrawable();
    blackOpacity.setColor(Color.parseColor("#4C000000"));
    // Uses the same radius as the base layer, so the corners of both layers line up.
    blackOpacity.setCornerRadius(Utils.getDimenPixelSize(R.dimen.dim_8dp));
    blackOpacity.setShape(GradientDrawable.RECTANGLE);

    LayerDrawable layers = new LayerDrawable(new Drawable[] { gradientDrawable, blackOpacity });
    return layers;
  }
}
