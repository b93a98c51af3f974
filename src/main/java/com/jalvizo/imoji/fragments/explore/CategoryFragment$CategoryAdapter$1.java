package com.jalvizo.imoji.fragments.explore;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.jalvizo.imoji.renderscript.ImojiOutline;
import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that draws a black outline around each category thumbnail.
 */
class CategoryFragment$CategoryAdapter$1 implements Transformation {
                final CategoryFragment$CategoryAdapter adapter;
                CategoryFragment$CategoryAdapter$1(CategoryFragment$CategoryAdapter adapter) {
                  this.adapter = adapter;
                }

                @Override
                public Bitmap transform(Bitmap source) {
                  ImojiOutline imojiOutline =
                      new ImojiOutline(adapter.fragment.getActivity(), source, Color.BLACK);
                  Bitmap result = imojiOutline.createOutline();
                  // Picasso expects the input to be recycled when a new bitmap is returned. source
                  // must not be used after this.
                  source.recycle();
                  return result;
                }

                @Override
                public String key() {
                  // Part of Picasso's cache key, so it includes the color. Color.BLACK is
                  // -16777216, which gives "outline_-16777216".
                  return "outline_" + Color.BLACK;
                }
              }
