package com.jalvizo.imoji.fragments;

import android.graphics.Bitmap;

import com.jalvizo.imoji.renderscript.ImojiOutline;
import com.squareup.picasso.Transformation;

/**
 * Outlines the loaded thumbnail and recycles the source bitmap.
 */
class CategoryFragment$CategoryAdapter$1 implements Transformation {

    final CategoryFragment$CategoryAdapter adapter;

    CategoryFragment$CategoryAdapter$1(CategoryFragment$CategoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Picasso requires a transformation that returns a new bitmap to recycle its input, hence
        // the recycle after outlining.
        ImojiOutline imojiOutline = new ImojiOutline(adapter.getContext(), source, -1);
        Bitmap b = imojiOutline.createOutline();
        source.recycle();
        return b;
    }

    @Override
    public String key() {
        // This is Picasso's cache key. Change it whenever the outline arguments change, or cached
        // bitmaps with the old look are reused.
        return "outline_-1";
    }
}
