package com.jalvizo.imoji.fragments.imoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalvizo.imoji.Constants;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.renderscript.ImojiOutline;
import com.jalvizo.imoji.util.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

class ImojiSearchFragment$SearchAdapter extends ArrayAdapter<Imoji> {
    final ImojiSearchFragment outerFragment;
    private LayoutInflater inflater;
    private int itemSize;

    public ImojiSearchFragment$SearchAdapter(final ImojiSearchFragment fragment, final Context context, final int resId, final List<Imoji> objects) {
        super(context, resId, objects);
        this.outerFragment = fragment;
        this.inflater = LayoutInflater.from(context);
        // Six columns with seven gaps of dim_2dp. For example, a width of 1080 with a 6px gap
        // gives (1080 - 42) / 6 = 173px per item.
        this.itemSize = (Constants.SCREEN_WIDTH - context.getResources().getDimensionPixelSize(R.dimen.dim_2dp) * 7) / 6;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ImojiSearchFragment$ViewHolder viewHolder;
        // Size and background are set only when a view is inflated. Recycled views keep them.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.imoji_item_layout, parent, false);
            viewHolder = new ImojiSearchFragment$ViewHolder(convertView);
            final ViewGroup.LayoutParams params = viewHolder.imoji.getLayoutParams();
            params.width = this.itemSize;
            params.height = this.itemSize;
            viewHolder.imoji.setLayoutParams(params);
            // setBackground exists only from API 16. Older devices need the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                viewHolder.imoji.setBackground(Utils.createImojiBackground());
            }
            else {
                viewHolder.imoji.setBackgroundDrawable(Utils.createImojiBackground());
            }
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ImojiSearchFragment$ViewHolder)convertView.getTag();
        }
        final Imoji imojiData = this.getItem(position);
        final int resize = this.outerFragment.getResources().getDimensionPixelSize(R.dimen.dim_38dp);
        Picasso.with(this.getContext()).load(imojiData.thumbImageUrl).resize(resize, resize).centerInside().transform(new Transformation() {
            @Override
            public Bitmap transform(final Bitmap source) {
                final ImojiOutline outline = new ImojiOutline(getContext(), source, -16777216);
                final Bitmap b = outline.createOutline();
                // The source is recycled after rendering, so render must return a separate bitmap.
                source.recycle();
                return b;
            }

            @Override
            public String key() {
                // Picasso caches transformed bitmaps under this key, so a different outline colour
                // needs a different key.
                return "outline_" + Color.BLACK;
            }
        }).into(viewHolder.imoji);
        ViewCompat.setElevation(viewHolder.imoji, Utils.getResources().getDimensionPixelSize(R.dimen.dim_8dp));
        return convertView;
    }
}
