package com.jalvizo.imoji.fragments.messaging;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.util.MediaUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * The ViewHolder for each item of the gallery grid
 */

public class ImageGalleryFragment$ViewHolder extends RecyclerView.ViewHolder
{
    ImageView thumbnail;
    ImageView playButton;
    android.database.Cursor cursor;
    final ImageGalleryFragment fragment;

    public ImageGalleryFragment$ViewHolder(ImageGalleryFragment fragment, View view)
    {
        super(view);
        this.fragment = fragment;
        ButterKnife.inject(this, view);
    }

    /**
     * Handles a tap on a cell's thumbnail. Position 0 starts the camera; any other position posts
     * that item for insertion.
     */
    public void onItemClick(View view)
    {
        // The first item is the camera placeholder
        if (getAdapterPosition() == 0)
        {
            // The returned path is kept on the fragment for the OnMediaTaken handler and saved
            // with the fragment's state.
            try {
                // 102 is the request code for the camera result
                fragment.mediaPath = MediaUtils.takePhoto((Activity) view.getContext(), 102);
            } catch (IOException ex) {
                ex.printStackTrace();
                Toast.makeText(view.getContext(), "couldn't take photo", Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            // Move cursor to the selected item so we can pass it back to handle
            this.cursor.moveToPosition(getAdapterPosition());
            Events.MessagingKeyboardEvent.InsertMedia media = new Events.MessagingKeyboardEvent.InsertMedia();
            // The media type carries the store's code (1 image, 3 video), matching what onEvent
            // derives for a newly taken photo.
            media.mediaId = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
            media.mediaType = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));

            Log.d(ImageGalleryFragment.TAG, "insert " + cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE))
                    +" data:  "+ cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
            EventBus.getDefault().post(media);
        }
    }
}
