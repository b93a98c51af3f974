package com.jalvizo.imoji.fragments.messaging;

import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BaseFragment;
import com.jalvizo.imoji.util.Utils;

import de.greenrobot.event.EventBus;

/**
 * Grid of the device's photos and videos, with a camera entry as the first item
 */
public class ImageGalleryFragment extends BaseFragment {

    public static final String CLASS_NAME = ImageGalleryFragment.class.getSimpleName();
    static final String TAG = ImageGalleryFragment.class.getSimpleName();

    RecyclerView galleryList;
    ImageGalleryFragment$GalleryAdapter galleryAdapter;
    int itemSpacing;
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
        // Restores the path of a photo started before the fragment was recreated, so the later
        // OnMediaTaken event can still find and scan that file.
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
        // Three columns. The adapter sizes each cell to a third of the list width, so changing the
        // span count here also means changing that divisor.
        layoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        galleryList.setLayoutManager(layoutManager);
        itemSpacing = Utils.getResources().getDimensionPixelSize(R.dimen.dim_8dp);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupGallery();
        // An existing adapter is reattached instead of querying again. Its count includes the
        // placeholder row, so it is at least 1.
        if (galleryAdapter != null && galleryAdapter.getItemCount() != 0) {
            galleryList.setAdapter(galleryAdapter);
        } else {
            // The media store query runs on the shared thread pool; only the adapter creation is
            // posted back.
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

                    // The external files table holds images and videos together, so one cursor
                    // serves both kinds of grid item.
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

                    // Newest modified first. The adapter takes this cursor over and reads from it
                    // for as long as the grid shows.
                    final Cursor cursor = MediaStore.Images.Media.query(Utils.getContext().getContentResolver(),
                            queryUri, projection, selection, null, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");

                    // The adapter is set through the handler because the view may only be touched
                    // from its own thread.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // The fragment may have been detached while the query ran; in that
                            // case the result is dropped.
                            if (isAdded()) {
                                galleryAdapter = new ImageGalleryFragment$GalleryAdapter(ImageGalleryFragment.this, cursor);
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
        // The path is only stored when a photo was started, so onCreate's containsKey check means
        // a photo is pending.
        if(mediaPath != null) {
            savedBundleInstance.putString("MEDIA_PATH_BUNDLE_ARG_KEY", mediaPath);
        }
        super.onSaveInstanceState(savedBundleInstance);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the injected view field so the destroyed view is not held until onCreateView runs
        // again.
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
        // Ignored when no photo was started or the fragment is detached.
        if (mediaPath != null && isAdded()) {

            // Scanning registers the new file in the media store so it gets a row id, like the
            // items already in the grid.
            MediaScannerConnection.scanFile(Utils.getContext(),
                    new String[]{mediaPath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            if (uri == null) {
                                return;
                            }

                            Events.MessagingKeyboardEvent.InsertMedia insertMedia = new Events.MessagingKeyboardEvent.InsertMedia();
                            // The last path segment of the returned content URI is the row id,
                            // e.g. ".../images/media/42" gives 42.
                            insertMedia.mediaId = new Long(uri.getLastPathSegment());
                            // 1 and 3 are the media store's image and video type codes, the same
                            // ones gallery rows carry. Any path without "jpg" is sent as a video.
                            insertMedia.mediaType = path.contains("jpg") ? 1 : 3;
                            EventBus.getDefault().post(insertMedia);
                        }
                    });
        }
    }
}
