package com.jalvizo.imoji.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.Constants;
import com.jalvizo.imoji.ImojiApplication;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.models.ImojiCategoryV2;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.widget.HeaderGridView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.List;

/**
 * Grid of categories for one classification. The list is fetched once, then reused from the
 * application cache or from the adapter kept across view recreation.
 */
public class CategoryFragment extends BaseFragment {

  public static final String TAG = CategoryFragment.class.getSimpleName();

  static final String LOG_TAG = CategoryFragment.class.getSimpleName();

  HeaderGridView gridView;

  SmoothProgressBar progressBar;

  String classification;
  /**
   * Width of one of three columns across the shorter screen side, less a 20dp margin. For example,
   * (1080 - 60) / 3 = 340 px when 20dp is 60 px.
   */
  int itemSize = (Constants.shorterSide - Utils.getDimenPixelSize(R.dimen.dim_20dp)) / 3;

  private CategoryFragment$CategoryAdapter adapter; //Holds the adapter so that we do not need to recreate the entire dataset

  private AdapterView.OnItemClickListener itemClickListener = new CategoryFragment$1(this);

  /**
   * The classification travels in the arguments bundle so it survives the fragment being
   * recreated.
   */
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
    // This is null when the argument is absent, and it is used both as the cache key and as the
    // API parameter.
    classification = getArguments().getString("CLASSIFICATION_BUNDLE_ARG_KEY", null);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // A kept adapter means only the view was recreated, so nothing is fetched or rebuilt.
    if (null == adapter) {
      List<ImojiCategoryV2> categoriesList = (List<ImojiCategoryV2>) ImojiApplication.getInstance()
          .getCache()
          .getIfPresent(classification);
      // On a cache miss the request starts and the progress bar shows until the callback handles
      // it. A hit renders at once.
      if (null == categoriesList) {
        ImojiApi.getImojiCategories(classification, callback);
        progressBar.setVisibility(View.VISIBLE);
      } else {
        showCategories(categoriesList);
      }
    } else {
      // Views were injected again, so the new grid needs the kept adapter.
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
    // gridView and progressBar are null before this binding and again after onDestroyView.
    ButterKnife.inject(this, rootView);
    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    gridView.setOnItemClickListener(itemClickListener);
    //to add headers to grid view
    View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.grid_header_layout, gridView, false);
    // The layout params are non-null because inflate was given gridView as the parent.
    Log.d(LOG_TAG, "layout params" + headerView.getLayoutParams().width + "x" + headerView.getLayoutParams().height);

    // Any other classification keeps the layout's default title.
    if ("trending".equals(classification)) {
      ((TextView) ButterKnife.findById(headerView, R.id.tv_title)).setText("TRENDING");
    } else if ("generic".equals(classification)) {
      ((TextView) ButterKnife.findById(headerView, R.id.tv_title)).setText("REACTIONS");
    }
    // onViewCreated runs before onActivityCreated, so the header is added before any setAdapter
    // call. Passing false keeps the header from being selectable.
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
    // The adapter constructor pads categoriesList to a multiple of 3.
    adapter = new CategoryFragment$CategoryAdapter(this, getActivity(), R.layout.category_item_layout,
        categoriesList);
    gridView.setAdapter(adapter);
  }

  /**
   * Handle the callback framework for retrofit when query returns
   */
  private CategoryFragment$CategoryCallback callback = new CategoryFragment$CategoryCallback(this);

}
