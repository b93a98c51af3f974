package com.jalvizo.imoji.fragments.messaging;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.squareup.picasso.Picasso;

/**
 * The adapter for the gallery grid: a camera placeholder followed by the device's photos and videos
 */
class ImageGalleryFragment$GalleryAdapter extends RecyclerView.Adapter<ImageGalleryFragment$ViewHolder> {
    private android.database.Cursor cursor;
    final ImageGalleryFragment fragment;

    /**
     * Prepends a one-row cursor so the merged position 0 is the camera entry and position n is
     * media row n-1. For example, position 1 is the newest item.
     */
    public ImageGalleryFragment$GalleryAdapter(ImageGalleryFragment fragment, Cursor cursor) {
        //Fake out a cursor to provide a placeholder
        MatrixCursor entry = new MatrixCursor(new String[]{"_id"});
        // The id -1 is never read; this row only exists to shift every media row down by one.
        entry.addRow(new String[]{"-1"});

        Cursor[] cursors = {entry, cursor};

        Cursor mergeCursor = new MergeCursor(cursors);
        this.fragment = fragment;
        this.cursor = mergeCursor;
    }

    @Override
    public ImageGalleryFragment$ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.create_photo_grid_item, parent, false);
        } else {
            view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.gallery_item_layout, parent, false);
        }

        ImageGalleryFragment$ViewHolder holder = new ImageGalleryFragment$ViewHolder(fragment, view);
        // All holders share the adapter's merged cursor and move it themselves on click, so its
        // position is not stable between bind calls.
        holder.cursor = this.cursor;

        ViewCompat.setElevation(holder.thumbnail, fragment.itemSpacing);

        // Cells are square at a third of the list width, e.g. 1080 px gives 360 by 360. The list
        // must already be laid out, or the width is 0.
        int width = fragment.galleryList.getWidth();
        ViewGroup.LayoutParams layout = view.getLayoutParams();
        layout.width = width / 3;
        layout.height = width / 3;
        view.setLayoutParams(layout);

        return holder;
    }

    @Override
    public void onViewRecycled(ImageGalleryFragment$ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(ImageGalleryFragment$ViewHolder holder, int position) {
        //If this is the placeholder, just show the plus sign
        if (position == 0) {
            bindPlaceholder(holder);
        } else {
            // Positions map directly onto the merged cursor because the placeholder is its row 0.
            cursor.moveToPosition(position);
            long photoId = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
            int mediaType = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));

            // 1 is the media store's image type. Only the video branch shows the play overlay.
            if (1 == mediaType) {
                holder.playButton.setVisibility(View.GONE);
                Picasso.with(fragment.getActivity())
                        .load(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(photoId)))
                        .resize(512, 384)
                        .centerCrop()
                        .into(holder.thumbnail);
            } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                holder.playButton.setVisibility(View.VISIBLE);
                Picasso.with(fragment.getActivity())
                        .load(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(photoId)))
                        .resize(512, 384)
                        .centerCrop()
                        .into(holder.thumbnail);
            }
        }
    }

    private void bindPlaceholder(ImageGalleryFragment$ViewHolder holder) {
        holder.thumbnail.setImageResource(android.R.drawable.btn_plus);
    }


    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        //If this is the first item, it should be the placeholder
        if (position == 0) {
            return 0;
        }
        return 1;
    }
}
