package com.jalvizo.imoji.fragments.explore;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalvizo.imoji.Constants;
import com.jalvizo.imoji.MainActivity;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiCategory;
import com.squareup.picasso.Picasso;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Thumbnail URLs come first from the activity's imoji map and otherwise from the fragment's
 * restored URL map.
 */
class CategoryFragment$CategoryAdapter extends ArrayAdapter<ImojiCategory> {

  private LayoutInflater inflater;
  private final LinkedHashMap<String, Imoji> imojiMap;
  final CategoryFragment fragment;

  public CategoryFragment$CategoryAdapter(final CategoryFragment fragment, Context context, int resource,
      List<ImojiCategory> objects) {
    super(context, resource, objects);
    this.fragment = fragment;
    inflater = LayoutInflater.from(context);
    // The map reference is read once, at construction.
    imojiMap = ((MainActivity) fragment.getActivity()).getImojis();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    CategoryFragment$ViewHolder holder;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.category_item, parent, false);
      holder = new CategoryFragment$ViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (CategoryFragment$ViewHolder) convertView.getTag();
    }

    // View.setBackground exists only from API 16. Older versions use setBackgroundDrawable. Each
    // row gets new drawables so rows do not share drawable state.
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
    // The activity map wins whenever it has a URL. The restored map is only the fallback.
    if (imojiMap != null && imojiMap.get(category.imoji_id) != null
        && imojiMap.get(category.imoji_id).thumbImageUrl != null) {
      thumbnailUrl = imojiMap.get(category.imoji_id).thumbImageUrl;
    } else {
      if (fragment.imojiUrls != null) {
        thumbnailUrl = fragment.imojiUrls.get(category.imoji_id);
      }
    }
    if (thumbnailUrl != null) {
      Picasso.with(fragment.getActivity())
          .load(thumbnailUrl)
          .stableKey(category.imoji_id)
          .resize(Constants.dimen48dp, Constants.dimen48dp)
          .centerInside()
          .transform(new CategoryFragment$CategoryAdapter$1(this))
          .into(holder.imojiIv);
    } else {
      Picasso.with(fragment.getActivity()).cancelRequest(holder.imojiIv);
      holder.imojiIv.setImageDrawable(null);
    }
    return convertView;
  }
}
