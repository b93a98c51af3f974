package com.jalvizo.imoji.fragments;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiCategoryV2;
import com.jalvizo.imoji.util.PicassoWebpRequestHandler;
import com.jalvizo.imoji.util.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

/**
 * custom adapter to hold grid view items
 */
class CategoryFragment$CategoryAdapter extends ArrayAdapter<ImojiCategoryV2> {

    final CategoryFragment fragment;

    private long itemId = 0;

    private LayoutInflater inflater;

    /**
     * Pads categoriesList in place with nulls to a multiple of 3 so the last row is full. For
     * example, 7 items gives 7 % 3 = 1, so 2 nulls are added to make 9. The caller's list grows
     * too.
     */
    public CategoryFragment$CategoryAdapter(CategoryFragment fragment, Context context, int resource, List<ImojiCategoryV2> categoriesList) {
        super(context, resource, categoriesList);
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);

        int extraItemsToAdd = categoriesList.size() % 3;
        if (0 != extraItemsToAdd) {
            extraItemsToAdd = 3 - extraItemsToAdd;
        }
        Log.d(CategoryFragment.LOG_TAG, "num items: " + categoriesList.size() + " need to add: " + extraItemsToAdd);
        for (int i = 0; i < extraItemsToAdd; i++) {
            categoriesList.add(null);
        }
    }

    /**
     * Cells are recycled. The holder and size are set only for new views, while content and
     * dividers are reset for every position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryFragment$ViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.category_item_layout, parent, false);
            holder = new CategoryFragment$ViewHolder(convertView);
            //squarify according to column size
            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            layoutParams.width = fragment.itemSize;
            // Width is one column. Height adds 55dp for the title below the square image.
            layoutParams.height = fragment.itemSize + Utils.getDimenPixelSize(R.dimen.dim_55dp);
            convertView.setLayoutParams(layoutParams);
            convertView.setTag(holder);
        } else {
            holder = (CategoryFragment$ViewHolder) convertView.getTag();
        }
        updateDividers(holder, position);
        final ImojiCategoryV2 imojiCategory = getItem(position);
        // Padding entries clear the image and the title so a recycled cell keeps nothing from its
        // previous item.
        if (null == imojiCategory) {
            Picasso.with(getContext()).cancelRequest(holder.imojiView);
            holder.imojiView.setImageDrawable(null);
            holder.titleView.setText("");
        } else {
            //set categories
            holder.titleView.setText(imojiCategory.title);
            //load imoji
            final Imoji anImoji = imojiCategory.imoji;
            // The thumbnail is loaded at itemSize square and outlined. WebP thumbs get an extra
            // transform below.
            RequestCreator picassoRequestCreator = Picasso.with(getContext())
                    .load(anImoji.getWebpThumbIfAvailable())
                    .stableKey(anImoji.getAnImojiId())
                    .resize(fragment.itemSize, fragment.itemSize)
                    .centerInside()
                    .transform(new CategoryFragment$CategoryAdapter$1(this));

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
    private void updateDividers(CategoryFragment$ViewHolder holder, int position) {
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
        switch (position) {
            case 0:
            case 1:
            case 2:
                holder.topDivider.setVisibility(View.INVISIBLE);
                break;
        }
        int count = getCount();
        if (position == count - 1 || position == count - 2 || position == count -3) {
            holder.bottomDivider.setVisibility(View.INVISIBLE);
        }
    }
}
