/*
 * Shows the device's images and videos in a three-column grid whose first cell starts the camera.
 * After the activity is created, a background task queries the media store, newest first, and the
 * adapter puts one placeholder row in front of that cursor so adapter positions map directly onto
 * cursor rows. Tapping a media cell posts an InsertMedia event on the EventBus with that row's id
 * and type. Tapping the placeholder stores the new photo's path in mediaPath, which survives
 * recreation through the saved state. When an OnMediaTaken event arrives, that path is scanned
 * into the media store and the resulting row is posted the same way.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BaseFragment;
import com.jalvizo.imoji.util.MediaUtils;
import com.jalvizo.imoji.util.Utils;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * Grid of the device's photos and videos, with a camera entry as the first item
 */
public class ImageGalleryFragment extends BaseFragment {

    public static final String CLASS_NAME = ImageGalleryFragment.class.getSimpleName();
    static final String TAG = ImageGalleryFragment.class.getSimpleName();

    /**
     * Filled by the view injector in onCreateView and nulled in onDestroyView, so it is only
     * usable while the view exists.
     */
    RecyclerView galleryList;
    /**
     * Outlives the view: when the view is recreated and the adapter has items, onActivityCreated
     * reattaches it instead of querying again.
     */
    GalleryAdapter galleryAdapter;
    /**
     * Pixel size of the 8dp dimension, applied as the elevation of each cell's thumbnail.
     */
    int itemSpacing;
    /**
     * Path of the photo requested from the camera cell; it stays null until a capture starts.
     */
    String mediaPath;

    private GridLayoutManager layoutManager;

    public static ImageGalleryFragment newInstance() {
        ImageGalleryFragment fragment = new ImageGalleryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the path written by onSaveInstanceState, so a capture started before recreation
        // can still be scanned in onEvent.
        if (savedInstanceState != null && savedInstanceState.containsKey("MEDIA_PATH_BUNDLE_ARG_KEY")) {
            mediaPath = savedInstanceState.getString("MEDIA_PATH_BUNDLE_ARG_KEY");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_gallery, container, false);
        ButterKnife.inject(this, view);

        return view;
    }

    protected void setupGallery() {
        // Three columns, matching the width / 3 cell size set in onCreateViewHolder.
        layoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        galleryList.setLayoutManager(layoutManager);
        itemSpacing = Utils.getResources().getDimensionPixelSize(R.dimen.dim_8dp);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupGallery();
        // setupGallery has to run first so the list has its layout manager before any adapter is
        // attached.
        if (galleryAdapter != null && galleryAdapter.getItemCount() != 0) {
            galleryList.setAdapter(galleryAdapter);
        } else {
            // The media query runs on the thread pool; the cursor is then handed to handler, and
            // the adapter is built and attached there.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    final String[] projection = new String[]{
                            MediaStore.Files.FileColumns._ID,
                            MediaStore.Images.Media.DATA,
                            MediaStore.Files.FileColumns.DATE_ADDED,
                            MediaStore.Files.FileColumns.MEDIA_TYPE,
                            MediaStore.Files.FileColumns.MIME_TYPE,
                            MediaStore.Files.FileColumns.TITLE
                    };

                    // The external Files table holds images and videos together, so one query
                    // covers both.
                    Uri queryUri = MediaStore.Files.getContentUri("external");

                // Return only video and image metadata.
                String selection = "( "
                        + MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                        + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                        + " OR "
                        + MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                        + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                        + " ) AND "
                        + MediaStore.Images.Media.DATA + " IS NOT NULL"
                        ;

                    // Sorted by modification time, newest first, which is the order the grid shows
                    // after the placeholder.
                    final Cursor cursor = MediaStore.Images.Media.query(Utils.getContext().getContentResolver(),
                            queryUri, projection, selection, null, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");

                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // If the fragment was detached during the query, nothing will own the
                            // cursor, so it is closed here; otherwise the adapter keeps it open.
                            if (isAdded()) {
                                galleryAdapter = new GalleryAdapter(ImageGalleryFragment.this, cursor);
                                galleryList.setAdapter(galleryAdapter);
                            } else if (cursor != null) {
                                cursor.close();
                            }
                        }
                    });

                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedBundleInstance) {
        // Only stored once a capture has started, so onCreate finds the key only in that case.
        if(mediaPath != null) {
            savedBundleInstance.putString("MEDIA_PATH_BUNDLE_ARG_KEY", mediaPath);
        }
        super.onSaveInstanceState(savedBundleInstance);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Called after a photo was taken: scans it into the media store and inserts it
     */
    public void onEvent(Events.MessagingKeyboardEvent.OnMediaTaken onMediaTaken) {
        // Nothing is scanned unless a capture path was recorded and the fragment is still
        // attached.
        if (mediaPath != null && isAdded()) {

            MediaScannerConnection.scanFile(Utils.getContext(),
                    new String[]{mediaPath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            // A null URI means the file was not added to the media store, so no
                            // media is inserted.
                            if (uri == null) {
                                return;
                            }

                            Events.MessagingKeyboardEvent.InsertMedia insertMedia = new Events.MessagingKeyboardEvent.InsertMedia();
                            // The scanned URI ends in the row id, e.g. a URI ending in /42 gives
                            // mediaId 42; a segment that is not a number would throw
                            // NumberFormatException.
                            insertMedia.mediaId = new Long(uri.getLastPathSegment());
                            // 1 and 3 are the media store's image and video type values, so paths
                            // containing jpg count as images and every other path counts as a
                            // video.
                            insertMedia.mediaType = path.contains("jpg") ? 1 : 3;
                            EventBus.getDefault().post(insertMedia);
                        }
                    });
        }
    }

    /**
     * The adapter for the gallery grid: a camera placeholder followed by the device's photos and videos
     */
    static class GalleryAdapter extends RecyclerView.Adapter<ViewHolder> {
        /**
         * The merged cursor with the placeholder row first; every holder shares it.
         */
        private android.database.Cursor cursor;
        final ImageGalleryFragment fragment;

        public GalleryAdapter(ImageGalleryFragment fragment, Cursor cursor) {
            //Fake out a cursor to provide a placeholder
            MatrixCursor entry = new MatrixCursor(new String[]{"_id"});
            // The row with _id -1 takes position 0 and shifts every media row down by one, so
            // adapter position n is merged row n.
            entry.addRow(new String[]{"-1"});

            Cursor[] cursors = {entry, cursor};

            // MergeCursor puts the two cursors end to end, e.g. 10 media rows give a count of 11.
            Cursor mergeCursor = new MergeCursor(cursors);
            this.fragment = fragment;
            this.cursor = mergeCursor;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // View type 0 is the placeholder from getItemViewType; every other position uses the
            // media cell layout.
            if (viewType == 0) {
                view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.create_photo_grid_item, parent, false);
            } else {
                view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.gallery_item_layout, parent, false);
            }

            ViewHolder holder = new ViewHolder(fragment, view);
            // Holders read the clicked row from this same cursor.
            holder.cursor = this.cursor;

            ViewCompat.setElevation(holder.thumbnail, fragment.itemSpacing);

            // Cells are square, one third of the list's current width each, e.g. a width of 1080
            // px gives 360 x 360.
            int width = fragment.galleryList.getWidth();
            ViewGroup.LayoutParams layout = view.getLayoutParams();
            layout.width = width / 3;
            layout.height = width / 3;
            view.setLayoutParams(layout);

            return holder;
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            super.onViewRecycled(holder);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            //If this is the placeholder, just show the plus sign
            if (position == 0) {
                bindPlaceholder(holder);
            } else {
                // Adapter position and merged-cursor position match because of the placeholder
                // row, so position 5 reads the fifth media row.
                cursor.moveToPosition(position);
                long photoId = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                int mediaType = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));

                // 1 is the image media type: images load from the Images table and hide the play
                // button, videos load from the Video table and show it, and any other type leaves
                // the thumbnail unchanged.
                if (1 == mediaType) {
                    holder.playButton.setVisibility(View.GONE);
                    // The picture is scaled and center-cropped to 512 x 384 before it is shown in
                    // the thumbnail.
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

        private void bindPlaceholder(ViewHolder holder) {
            // The placeholder cell shows the platform's plus drawable and does not touch
            // playButton.
            holder.thumbnail.setImageResource(android.R.drawable.btn_plus);
        }


        @Override
        public int getItemCount() {
            // The count includes the placeholder row as well as every media row.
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

    /**
     * The ViewHolder for each item of the gallery grid
     */

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * thumbnail is bound in every layout, playButton only where the layout has one, and cursor
         * is set by the adapter right after construction.
         */
        ImageView thumbnail;
        ImageView playButton;
        android.database.Cursor cursor;
        final ImageGalleryFragment fragment;

        public ViewHolder(ImageGalleryFragment fragment, View view)
        {
            super(view);
            this.fragment = fragment;
            ButterKnife.inject(this, view);
        }

        public void onItemClick(View view)
        {
            // The first item is the camera placeholder
            if (getAdapterPosition() == 0)
            {
                // The camera path is stored on the fragment so onEvent can scan that file when
                // OnMediaTaken arrives.
                try {
                    // 102 is the request code for the camera result
                    fragment.mediaPath = MediaUtils.takePhoto((Activity) view.getContext(), 102);
                } catch (IOException ex) {
                    // On failure mediaPath keeps its previous value and the user only sees a
                    // toast.
                    ex.printStackTrace();
                    Toast.makeText(view.getContext(), "couldn't take photo", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                // Move cursor to the selected item so we can pass it back to handle
                this.cursor.moveToPosition(getAdapterPosition());
                // The id and media type sent come from the same row that onBindViewHolder showed
                // at this position.
                Events.MessagingKeyboardEvent.InsertMedia media = new Events.MessagingKeyboardEvent.InsertMedia();
                media.mediaId = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                media.mediaType = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));

                Log.d(ImageGalleryFragment.TAG, "insert " + cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE))
                        +" data:  "+ cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
                // Posts the same InsertMedia event that the scan path posts for a newly taken
                // photo.
                EventBus.getDefault().post(media);
            }
        }
    }
}
