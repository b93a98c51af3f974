/*
 * Shows imoji categories in a grid where each cell is tinted with the saved profile color and
 * shows an outlined thumbnail; tapping a cell starts a search for that category. Categories come
 * from the sticky categories-loaded event on the event bus. Thumbnail URLs come from the
 * activity's imoji map or, after a restore, from a URL map the fragment saved itself. The adapter
 * reads both maps as it builds each cell, and the click listener reads the adapter to find the
 * tapped category.
 */
package com.jalvizo.imoji.fragments.explore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.Constants;
import com.jalvizo.imoji.MainActivity;
import com.jalvizo.imoji.ProfileUtils;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BaseFragment;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiCategory;
import com.jalvizo.imoji.renderscript.ImojiOutline;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.widget.CustomTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class CategoryFragment extends BaseFragment {

  public static final String TAG = CategoryFragment.class.getSimpleName();

  GridView categoryGrid;

  CategoryAdapter adapter;
  List<ImojiCategory> categories;
  /**
   * Maps an imoji id to its thumbnail URL; it is set only from saved state and is used when the
   * activity's map has no entry for an id.
   */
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
    // A sticky event stays on the bus after it is posted, so categories loaded before this view
    // existed are still found here; without the event the grid gets no adapter.
    Events.OnImojiCategoriesLoaded imojiCategoriesLoaded =
        EventBus.getDefault().getStickyEvent(Events.OnImojiCategoriesLoaded.class);

    if (imojiCategoriesLoaded != null && imojiCategoriesLoaded.categories != null) {
      categories = imojiCategoriesLoaded.categories;
    }

    if (savedInstanceState != null
        && savedInstanceState.containsKey("IMOJI_URLS_BUNDLE_ARG_KEY")) {
      imojiUrls = (HashMap<String, String>) savedInstanceState.getSerializable("IMOJI_URLS_BUNDLE_ARG_KEY");
      Log.d(LOG_TAG, "imoji size: " + imojiUrls.size());
    }

    // The adapter field outlives the view, so only the first view that has categories creates it,
    // and later views reattach the same adapter.
    if (adapter == null && categories != null) {
      adapter = new CategoryAdapter(this, getActivity(), R.layout.category_item, categories);
    }
    if (adapter != null) {
      categoryGrid.setAdapter(adapter);
    }

    categoryGrid.setOnItemClickListener(new SearchCategoryOnItemClick(this));
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // URLs are saved rather than the imojis themselves, so a restored fragment can still draw
    // thumbnails while the activity's imoji map is null.
    LinkedHashMap<String, Imoji> imojis = ((MainActivity) getActivity()).getImojis();
    if (imojis != null) {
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

  public static Drawable createPressedStateDrawable() {
    StateListDrawable stateListDrawable = new StateListDrawable();
    GradientDrawable pressed = new GradientDrawable();
    pressed.setColor(Utils.getResources().getColor(R.color.black_overlay));
    pressed.setCornerRadius(Utils.getDimenPixelSize(R.dimen.dim_8dp));
    pressed.setShape(GradientDrawable.RECTANGLE);

    // In a state list the first matching state set wins, and the empty set matches every state, so
    // the pressed overlay has to be added before the profile-colored default.
    stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
    GradientDrawable defaultDrawable = new GradientDrawable();
    defaultDrawable.setColor(ProfileUtils.getSavedProfileColor());
    defaultDrawable.setCornerRadius(Utils.getDimenPixelSize(R.dimen.dim_8dp));
    defaultDrawable.setShape(GradientDrawable.RECTANGLE);
    stateListDrawable.addState(new int[] {}, defaultDrawable);
    return stateListDrawable;
  }

  /**
   * Stacks a translucent black rectangle over a profile-colored one with the same corner radius,
   * so the cell shows a darkened profile color.
   */
  public static Drawable createLayerBackground() {
    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setColor(ProfileUtils.getSavedProfileColor());
    gradientDrawable.setCornerRadius(Utils.getDimenPixelSize(R.dimen.dim_8dp));
    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
    GradientDrawable blackOpacity = new GradientDrawable();
    blackOpacity.setColor(Color.parseColor("#4C000000"));
    blackOpacity.setCornerRadius(Utils.getDimenPixelSize(R.dimen.dim_8dp));
    blackOpacity.setShape(GradientDrawable.RECTANGLE);

    LayerDrawable layers = new LayerDrawable(new Drawable[] { gradientDrawable, blackOpacity });
    return layers;
  }

  /**
   * The activity's imoji map is read once, at construction; if it was null then, every cell falls
   * back to the fragment's restored URLs.
   */
  static class CategoryAdapter extends ArrayAdapter<ImojiCategory> {

    private LayoutInflater inflater;
    private final LinkedHashMap<String, Imoji> imojiMap;
    final CategoryFragment fragment;

    public CategoryAdapter(final CategoryFragment fragment, Context context, int resource,
        List<ImojiCategory> objects) {
      super(context, resource, objects);
      this.fragment = fragment;
      inflater = LayoutInflater.from(context);
      imojiMap = ((MainActivity) fragment.getActivity()).getImojis();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // The holder is stored as the view's tag when the cell is inflated, and is reused when the
      // grid hands back a recycled cell.
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.category_item, parent, false);
        holder = new ViewHolder(convertView);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      // setBackground exists from API level 16, and older devices use setBackgroundDrawable. Fresh
      // drawables are built on every call, so no two cells share one drawable instance.
      if (Build.VERSION.SDK_INT >= 16) {
        convertView.setBackground(CategoryFragment.createLayerBackground());
        holder.background.setBackground(CategoryFragment.createPressedStateDrawable());
      } else {
        convertView.setBackgroundDrawable(CategoryFragment.createLayerBackground());
        holder.background.setBackgroundDrawable(CategoryFragment.createPressedStateDrawable());
      }

      ImojiCategory category = getItem(position);
      holder.categoryTv.setText(category.title);
      String thumbnailUrl = null;
      // The activity's live map is tried first and the restored URL map second; a cell found in
      // neither gets no image.
      if (imojiMap != null && imojiMap.get(category.imoji_id) != null
          && imojiMap.get(category.imoji_id).thumbImageUrl != null) {
        thumbnailUrl = imojiMap.get(category.imoji_id).thumbImageUrl;
      } else {
        if (fragment.imojiUrls != null) {
          thumbnailUrl = fragment.imojiUrls.get(category.imoji_id);
        }
      }
      if (thumbnailUrl != null) {
        // stableKey caches the image by imoji id instead of by URL. centerInside keeps the aspect
        // ratio within the square box: if Constants.dimen48dp were 96 pixels, a 200x100 image
        // would become 96x48.
        Picasso.with(fragment.getActivity())
            .load(thumbnailUrl)
            .stableKey(category.imoji_id)
            .resize(Constants.dimen48dp, Constants.dimen48dp)
            .centerInside()
            .transform(new BlackOutlineTransformation(this))
            .into(holder.imojiIv);
      } else {
        // A recycled cell may still have a load pending or an old image, and cancelling and
        // clearing keeps the previous category's thumbnail from appearing here.
        Picasso.with(fragment.getActivity()).cancelRequest(holder.imojiIv);
        holder.imojiIv.setImageDrawable(null);
      }
      return convertView;
    }

    static class BlackOutlineTransformation implements Transformation {
      final CategoryAdapter adapter;
      BlackOutlineTransformation(CategoryAdapter adapter) {
        this.adapter = adapter;
      }

      @Override
      public Bitmap transform(Bitmap source) {
        ImojiOutline imojiOutline =
            new ImojiOutline(adapter.fragment.getActivity(), source, Color.BLACK);
        Bitmap result = imojiOutline.createOutline();
        source.recycle();
        return result;
      }

      @Override
      public String key() {
        return "outline_" + Color.BLACK;
      }
    }
  }

  static class ViewHolder {
    ImageView imojiIv;
    CustomTextView categoryTv;
    View background;

    public ViewHolder(View view) {
      // Binds through the generated holder injector, so the cell layout must contain all three
      // views.
      ButterKnife.inject(this, view);
    }
  }

  static class SearchCategoryOnItemClick implements AdapterView.OnItemClickListener {
    final CategoryFragment fragment;

    SearchCategoryOnItemClick(CategoryFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      ImojiCategory category = fragment.adapter.getItem(position);
      Events.Search.ImojiSearchRequest request = new Events.Search.ImojiSearchRequest();
      request.query = category.id;
      EventBus.getDefault().post(request);
      fragment.hideKeyboard();
      fragment.getFragmentManager().popBackStack();
    }
  }
}
