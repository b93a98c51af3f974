/*
 * Fills a grid with square imoji thumbnails, one per list item, with no text. The constructor
 * fixes the cell side from the screen width. getView reuses recycled cells through a ViewHolder
 * kept in the view tag. Picasso then loads the thumbnail from a local file, or else from a URL,
 * scales it into a fixed box and draws an outline around it with ImojiOutline. The owning fragment
 * supplies resources and the log tag.
 */
package com.jalvizo.imoji.fragments.imoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalvizo.imoji.Constants;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.renderscript.ImojiOutline;
import com.jalvizo.imoji.services.ImojiImageService;
import com.jalvizo.imoji.util.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.List;

/**
 * slim arrayadapter for images only, no text views
 */
class ImojiAdapter extends ArrayAdapter<Imoji> {
    /**
     * Side in pixels of every cell's image, set once in the constructor and applied only when a
     * cell is first inflated.
     */
    private final int itemSize;
    final ImojiGroupFragment fragment;
    private LayoutInflater inflater;

    public ImojiAdapter(ImojiGroupFragment fragment, Context context, int resource,
                                     int textViewResourceId, List<Imoji> objects) {
        super(context, resource, textViewResourceId, objects);
        this.fragment = fragment;

        // For the cell size below: with a 1080px screen and dim_2dp at 6px, (1080 - 42) / 6 =
        // 173px, and integer division drops any remainder.
        inflater = LayoutInflater.from(context);
        // six columns separated by seven 2dp gaps
        itemSize = (Constants.SCREEN_WIDTH - context.getResources().getDimensionPixelSize(R.dimen.dim_2dp) * 7) / 6;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Imoji item = getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.imoji_item_layout, parent, false);
            holder = new ViewHolder(convertView);

            // Size and background are set only on fresh cells; recycled cells keep them, so only
            // the image has to be rebound on every call.
            ViewGroup.LayoutParams vgl = holder.imageView.getLayoutParams();
            vgl.width = itemSize;
            vgl.height = itemSize;
            holder.imageView.setLayoutParams(vgl);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.imageView.setBackground(Utils.createImojiBackground());
            } else {
                holder.imageView.setBackgroundDrawable(Utils.createImojiBackground());
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // A new transformation is built on every call, but its key is constant, so Picasso treats
        // them all as one and can reuse cached outlined results.
        final Transformation transformation = new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                final Bitmap strokedBitmap = new ImojiOutline(getContext(), source,
                                                          -16777216).createOutline();

                // Picasso expects the input bitmap to be recycled when a transformation returns a
                // different bitmap.
                source.recycle();
                return strokedBitmap;
            }

            @Override
            public String key() {
                return "outline_-16777216";
            }
        };

        // Both loads resize into this square with centerInside, so the thumbnail keeps its aspect
        // ratio and fits within the box.
        int thumbSize = fragment.getResources().getDimensionPixelSize(R.dimen.dim_38dp);

        // A local file takes precedence over the network. With neither, any pending load is
        // cancelled and the cell cleared.
        if (item.localThumbFilename != null) {
            String imageFilename = item.localThumbFilename;
            Picasso
                .with(getContext())
                .load(new File(imageFilename))
                .resize(thumbSize, thumbSize)
                .centerInside()
                .transform(transformation)
                .into(holder.imageView, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        // Failure only logs whether three files exist on disk: the stored path,
                        // the thumb path built from the imoji id and the one built from the parent
                        // imoji id.
                        Log.d(ImojiGroupFragment.TAG, "failed to load " + item.localThumbFilename);
                        File f = new File(item.localThumbFilename);
                        if (f.exists()) {
                            Log.d(ImojiGroupFragment.TAG, "file exists");
                        } else {
                            Log.d(ImojiGroupFragment.TAG, "file doesn't exist");
                        }

                        File f1 = new File(ImojiImageService.getThumbFilename(item.getAnImojiId()));
                        if (f1.exists()) {
                            Log.d(ImojiGroupFragment.TAG, "file with imoji id exists");
                        } else {
                            Log.d(ImojiGroupFragment.TAG, "file with imoji id doesn't exist");
                        }

                        File f2 = new File(ImojiImageService.getThumbFilename(item.getParentImojiId()));
                        if (f2.exists()) {
                            Log.d(ImojiGroupFragment.TAG, "file with parent imoji id exists");
                        } else {
                            Log.d(ImojiGroupFragment.TAG, "file with parent id doesn't exist");
                        }
                    }
                });
        } else if (item.thumbImageUrl != null) {
            // Reached only when no local thumbnail path is stored.
            Log.d(ImojiGroupFragment.TAG, "imoji loaded from url: " + item.thumbImageUrl);
            Picasso
                    .with(getContext())
                    .load(item.thumbImageUrl)
                    .resize(thumbSize, thumbSize)
                    .centerInside()
                    .transform(transformation)
                    .into(holder.imageView);
        } else {
            Log.w(ImojiGroupFragment.TAG, "hmmm..image not downloaded?");
            // A recycled cell may still have a load in flight for its previous item; cancelling it
            // stops that image from landing here after the cell is cleared.
            Picasso.with(getContext()).cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }

        return convertView;
    }
}
