/*
 * Shows a three-column grid of imoji categories for the classification passed in the arguments,
 * under a header whose title depends on that classification. Categories come from the application
 * cache if present, or else from an ImojiApi request whose callback caches them, fills the grid
 * and stops the progress bar. The adapter pads the list with null entries to a multiple of three,
 * draws dividers by row and loads outlined thumbnails with Picasso. Tapping a category adds a
 * SearchFragment on top, on the back stack. The adapter outlives view recreation, so
 * onActivityCreated reuses it instead of loading again.
 */
package com.jalvizo.imoji.fragments;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.Constants;
import com.jalvizo.imoji.ImojiApplication;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiCategoryV2;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.networking.response.GetCategoryResponse;
import com.jalvizo.imoji.renderscript.ImojiOutline;
import com.jalvizo.imoji.util.PicassoWebpRequestHandler;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.widget.AutoResizeTextView;
import com.jalvizo.imoji.widget.HeaderGridView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CategoryFragment extends BaseFragment {

  public static final String TAG = CategoryFragment.class.getSimpleName();

  static final String LOG_TAG = CategoryFragment.class.getSimpleName();

  HeaderGridView gridView;

  SmoothProgressBar progressBar;

  String classification;
  /**
   * Width of one of three square columns, with integer division: a shorter side of 1080 and a 60
   * pixel dimension give (1080 - 60) / 3 = 340.
   */
  int itemSize = (Constants.shorterSide - Utils.getDimenPixelSize(R.dimen.dim_20dp)) / 3;

  private CategoryAdapter adapter; //Holds the adapter so that we do not need to recreate the entire dataset

  private AdapterView.OnItemClickListener itemClickListener = new OpenSearchOnItemClick(this);

  public static CategoryFragment newInstance(String classification) {
    CategoryFragment fragment = new CategoryFragment();
    Bundle args = new Bundle();
    args.putString("CLASSIFICATION_BUNDLE_ARG_KEY", classification);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Stays null when the key is missing, and it is then used as the cache key and request
    // argument as is.
    classification = getArguments().getString("CLASSIFICATION_BUNDLE_ARG_KEY", null);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // With no adapter yet, the cache is checked first, and only a miss starts a request and shows
    // the progress bar until the callback stops it.
    if (null == adapter) {
      List<ImojiCategoryV2> categoriesList = (List<ImojiCategoryV2>) ImojiApplication.getInstance()
          .getCache()
          .getIfPresent(classification);
      if (null == categoriesList) {
        ImojiApi.getImojiCategories(classification, callback);
        progressBar.setVisibility(View.VISIBLE);
      } else {
        showCategories(categoriesList);
      }
    } else {
      // The view was recreated but the data is kept, so the old adapter is put on the new grid and
      // no loading is shown.
      gridView.setAdapter(adapter);
      progressBar.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  protected String getLogTag() {
    return LOG_TAG;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_category, container, false);
    ButterKnife.inject(this, rootView);
    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    gridView.setOnItemClickListener(itemClickListener);
    //to add headers to grid view
    View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.grid_header_layout, gridView, false);
    Log.d(LOG_TAG, "layout params" + headerView.getLayoutParams().width + "x" + headerView.getLayoutParams().height);

    // Only these two classifications set a title; any other keeps the header layout's own text.
    if ("trending".equals(classification)) {
      ((TextView) ButterKnife.findById(headerView, R.id.tv_title)).setText("TRENDING");
    } else if ("generic".equals(classification)) {
      ((TextView) ButterKnife.findById(headerView, R.id.tv_title)).setText("REACTIONS");
    }
    // Passing false makes the header unselectable, so taps on it never reach the item click
    // listener.
    gridView.addHeaderView(headerView, null, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    ButterKnife.reset(this);
  }

  /**
   * Process the new categories.
   * Add extra lint to ui if necessary, in order to keep a multiple of 3 to make everything look nice in grid.
   */
  void showCategories(List<ImojiCategoryV2> categoriesList) {
    // The constructor pads categoriesList in place with nulls, so the caller's list object grows
    // too.
    adapter = new CategoryAdapter(this, getActivity(), R.layout.category_item_layout,
        categoriesList);
    gridView.setAdapter(adapter);
  }

  /**
   * Handle the callback framework for retrofit when query returns
   */
  private CategoryCallback callback = new CategoryCallback(this);

  /**
   * set up itemclick listener to switch search fragment in.
   */
  static class OpenSearchOnItemClick implements AdapterView.OnItemClickListener {

    final CategoryFragment fragment;

    OpenSearchOnItemClick(CategoryFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Taps after pause are dropped so no fragment transaction is started while the activity may
      // be saving state.
      if (!fragment.isResumed()) {
        return; //ignore clicks while the fragment is not resumed
      }
      ImojiCategoryV2 imojiCategory = (ImojiCategoryV2) fragment.gridView.getItemAtPosition(position);
      // Null items are the padding cells, so tapping them does nothing.
      if (null != imojiCategory) {
        SearchFragment searchFragment = SearchFragment.newInstance(imojiCategory.id, imojiCategory.title);
        // Adding rather than replacing keeps the grid under the search fragment, and the back
        // stack entry lets back remove it again.
        fragment.getActivity().getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.abc_fade_in, -1, -1, R.anim.abc_fade_out)
            .add(R.id.search_container, searchFragment)
            .addToBackStack((String) null)
            .commit();
      }
    }
  }

  /**
   * custom adapter to hold grid view items
   */
  static class CategoryAdapter extends ArrayAdapter<ImojiCategoryV2> {

    final CategoryFragment fragment;

    private long itemId = 0;

    private LayoutInflater inflater;

    public CategoryAdapter(CategoryFragment fragment, Context context, int resource, List<ImojiCategoryV2> categoriesList) {
      super(context, resource, categoriesList);
      this.fragment = fragment;
      inflater = LayoutInflater.from(context);

      // Fills the last row: 7 categories give 7 % 3 = 1, so 3 - 1 = 2 nulls are appended and the
      // grid shows 9 cells.
      int extraItemsToAdd = categoriesList.size() % 3;
      if (0 != extraItemsToAdd) {
        extraItemsToAdd = 3 - extraItemsToAdd;
      }
      Log.d(CategoryFragment.LOG_TAG, "num items: " + categoriesList.size() + " need to add: " + extraItemsToAdd);
      for (int i = 0; i < extraItemsToAdd; i++) {
        categoriesList.add(null);
      }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // Only new cells are inflated and sized, and recycled cells bring their holder back through
      // the tag.
      if (null == convertView) {
        convertView = inflater.inflate(R.layout.category_item_layout, parent, false);
        holder = new ViewHolder(convertView);
        //squarify according to column size
        ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
        layoutParams.width = fragment.itemSize;
        // The cell is square plus a fixed 55dp strip under the image.
        layoutParams.height = fragment.itemSize + Utils.getDimenPixelSize(R.dimen.dim_55dp);
        convertView.setLayoutParams(layoutParams);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      updateDividers(holder, position);
      final ImojiCategoryV2 imojiCategory = getItem(position);
      if (null == imojiCategory) {
        // Cancelling first keeps a pending load for the cell's earlier category from landing in a
        // padding cell.
        Picasso.with(getContext()).cancelRequest(holder.imojiView);
        holder.imojiView.setImageDrawable(null);
        holder.titleView.setText("");
      } else {
        //set categories
        holder.titleView.setText(imojiCategory.title);
        //load imoji
        final Imoji anImoji = imojiCategory.imoji;
        // The stable key caches the thumbnail under the imoji id rather than the URL, and it is
        // scaled to fit the square cell before the outline is drawn.
        RequestCreator picassoRequestCreator = Picasso.with(getContext())
            .load(anImoji.getWebpThumbIfAvailable())
            .stableKey(anImoji.getAnImojiId())
            .resize(fragment.itemSize, fragment.itemSize)
            .centerInside()
            .transform(new OutlineTransformation(this));

        // The extra transformation is added only when the WebP thumbnail is the one loaded.
        if (anImoji.hasWebpThumb()) {
          picassoRequestCreator.transform(new PicassoWebpRequestHandler.WebpDummyTransformation());
        }
        picassoRequestCreator.into(holder.imojiView);
      }
      return convertView;
    }

    /**
     * add appropriate dividers to the view for square look and feel.
     */
    private void updateDividers(ViewHolder holder, int position) {
      holder.bottomDivider.setVisibility(View.VISIBLE);
      holder.topDivider.setVisibility(View.VISIBLE);
      switch ((position + 1) % 3) {
        case 0: //right most category for the row
          break;
        case 1: //left most category for the row
          break;
        default: //middle category for the row
          break;
      }
      // Positions 0 to 2 form the first row, which has no top divider.
      switch (position) {
        case 0:
        case 1:
        case 2:
          holder.topDivider.setVisibility(View.INVISIBLE);
          break;
      }
      int count = getCount();
      // Padding keeps the count a multiple of three, so the last three positions are the whole
      // last row: with 9 cells that is 6, 7 and 8.
      if (position == count - 1 || position == count - 2 || position == count -3) {
        holder.bottomDivider.setVisibility(View.INVISIBLE);
      }
    }

    /**
     * Outlines the loaded thumbnail and recycles the source bitmap.
     */
    static class OutlineTransformation implements Transformation {

      final CategoryAdapter adapter;

      OutlineTransformation(CategoryAdapter adapter) {
        this.adapter = adapter;
      }

      @Override
      public Bitmap transform(Bitmap source) {
        // A new outlined bitmap is made and the source is recycled, as Picasso requires when a
        // transformation returns a different bitmap.
        ImojiOutline imojiOutline = new ImojiOutline(adapter.getContext(), source, -1);
        Bitmap b = imojiOutline.createOutline();
        source.recycle();
        return b;
      }

      @Override
      public String key() {
        // Picasso uses this key to cache transformed results, so it has to change if the outline
        // settings change.
        return "outline_-1";
      }
    }
  }

  /**
   * Handles categories being loaded successfully
   */
  public static class CategoryCallback implements Callback {

    final CategoryFragment fragment;

    public CategoryCallback(CategoryFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void success(Object o, Response response) {
      // The response body is cast without a check, so it must be a GetCategoryResponse.
      onCategoriesLoaded((GetCategoryResponse) o, response);
    }

    /**
     * Caches the loaded categories and shows them in the grid.
     */
    public void onCategoriesLoaded(GetCategoryResponse getCategoryResponse, Response response) {
      // An unsuccessful response is neither cached nor shown.
      if (!fragment.isAdded() || !getCategoryResponse.isSuccess()) {
        return; //fragment is no longer shown or has errors
      }
      // Caching before showing means a later fragment for the same classification skips the
      // request.
      ImojiApplication.getInstance().getCache().put(fragment.classification, getCategoryResponse.categories);
      fragment.showCategories(getCategoryResponse.categories);
      fragment.progressBar.progressiveStop();
    }

    @Override
    public void failure(RetrofitError error) {
      error.printStackTrace();
      // After the fragment is detached its views may already be reset, so the bar is touched only
      // while it is added.
      if (fragment.isAdded()) {
        fragment.progressBar.progressiveStop();
      }
    }
  }

  static class ViewHolder {
    View topDivider;

    AutoResizeTextView titleView;

    View bottomDivider;

    ImageView imojiView;

    AnimatorSet animator;

    public ViewHolder(View view) {
      ButterKnife.inject(this, view);
      // Each holder gets its own animator, aimed at its image; it is only set up here, not
      // started.
      animator = (AnimatorSet) AnimatorInflater.loadAnimator(Utils.getContext(), R.animator.imoji_animator);
      animator.setTarget(imojiView);
    }
  }

}
