/*
 * Shows a share dialog for one imoji on top of a background bitmap passed in the fragment
 * arguments. The imoji comes from a sticky ShareImoji event read in onCreate. onCreate also starts
 * a background task that renders the imoji with an outline, letterboxes it to 16:9, writes it as a
 * PNG into app storage and exposes it through a FileProvider URI. The Messenger and save actions
 * set selectedItem and call performShare, which does nothing until both the chosen action and
 * imageUri exist; the image task calls performShare again when it finishes, so a choice made
 * before the image is ready is carried out as soon as it is. A Messenger share hands the URI to
 * the Messenger SDK and closes the dialog, while a save moves the imoji into the download group on
 * a worker thread and then starts the sync service.
 */
package com.jalvizo.imoji.fragments.explore;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.facebook.messenger.sdk.MessengerUtils;
import com.facebook.messenger.sdk.ShareToMessengerParams;
import com.jalvizo.imoji.MainActivity;
import com.jalvizo.imoji.analytics.ImojiAnalytics;
import com.jalvizo.imoji.camera.NumberUtils;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BaseFragment;
import com.jalvizo.imoji.fragments.explore.ShareSheetFragment.ShareAdapter;
import com.jalvizo.imoji.fragments.explore.ShareSheetFragment.ShareItem;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiGroup;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.networking.response.FetchImojisResponse;
import com.jalvizo.imoji.renderscript.ImojiOutline;
import com.jalvizo.imoji.services.ImojiImageService;
import com.jalvizo.imoji.services.ImojiImageService.SaveStatus;
import com.jalvizo.imoji.services.ImojiSyncService;
import com.jalvizo.imoji.util.ImojiOutlineTransformation;
import com.jalvizo.imoji.util.PicassoWebpRequestHandler;
import com.jalvizo.imoji.util.ToolbarUtils;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.widget.CustomTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import de.keyboardsurfer.android.widget.crouton.Style.Builder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShareFragment extends BaseFragment {

    public static final String TAG = ShareFragment.class.getSimpleName();
    static final String logTag = ShareFragment.class.getSimpleName();

    private static final String BACKGROUND_BITMAP_BUNDLE_ARG_KEY = "BACKGROUND_BITMAP_BUNDLE_ARG_KEY";
    private static final String IMOJI_CONTAINER_SIZE_BUNDLE_ARG_KEY = "IMOJI_CONTAINER_SIZE_BUNDLE_ARG_KEY";
    /**
     * Read once from resources when the class is first loaded, so Utils.getResources() must
     * already work at that point; it is sent as the application id extra on the Messenger intent.
     */
    private static final String facebookAppId = Utils.getResources().getString(R.string.facebook_app_id);

    /**
     * These view fields are filled by ShareFragment$$ViewInjector.inject from onCreateView and
     * nulled by reset in onDestroyView, so they are usable only between those two calls.
     */
    Toolbar toolbar;
    View tintBackground;
    View tintForeground;
    CustomTextView newChatText;
    ImageView imojiImage;
    ListView shareList;
    ViewStub viewStub;
    ImageButton cancelButton;
    ImageButton addToCollectionButton;
    CardView cardDialog;
    /**
     * Taken from the sticky event only when the fragment is first created; it is not restored from
     * saved state.
     */
    Imoji imoji;
    List<ShareItem> shareItems = new ArrayList<ShareItem>();
    /**
     * The action the user picked. The list and the send button act only while it is null, so
     * repeated taps do not share twice; the add-to-collection button replaces it whatever it
     * holds.
     */
    ShareItem selectedItem;
    ShareAdapter shareAdapter;
    /**
     * Stays null until prepareShareImage's task delivers a URI; performShare returns early for as
     * long as it is null.
     */
    Uri imageUri;
    /**
     * Always the same imoji.png in the app's files directory, so each prepared share image
     * overwrites the previous one.
     */
    File imageFile;
    private Bitmap backgroundBitmap;
    private int containerSize;

    /**
     * The bitmap and size go into the arguments Bundle rather than fields, so they are still there
     * when the system recreates the fragment.
     */
    public static ShareFragment newInstance(Bitmap bitmap, int containerSize) {
        ShareFragment fragment = new ShareFragment();
        Bundle args = new Bundle();
        args.putParcelable(BACKGROUND_BITMAP_BUNDLE_ARG_KEY, bitmap);
        args.putInt(IMOJI_CONTAINER_SIZE_BUNDLE_ARG_KEY, containerSize);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the two list rows, a Messenger send aimed at package com.facebook.orca and a save to
     * collection; this runs on every instantiation, including recreation by the system.
     */
    @SuppressLint("NewApi")
    public ShareFragment() {
        shareItems.add(new ShareItem(ShareItem.Action.MESSENGER,
                "Messenger", "com.facebook.orca", R.drawable.explore_share_facebook));
        shareItems.add(new ShareItem(ShareItem.Action.SAVE,
                Utils.getResources().getString(R.string.add_to_collection), null, R.drawable.explore_share_download));
    }

    @Override
    public void onCreate(Bundle outState) {
        super.onCreate(outState);
        backgroundBitmap = getArguments().getParcelable(BACKGROUND_BITMAP_BUNDLE_ARG_KEY);
        // On recreation outState is non-null, so imoji stays null and no image is prepared;
        // onActivityCreated then pops this fragment.
        if (outState == null) {
            Events.ShareImoji imojiToShare =
                    EventBus.getDefault().getStickyEvent(Events.ShareImoji.class);
            // getStickyEvent only reads the event and leaves it posted, so later readers still see
            // the same imoji.
            imoji = imojiToShare.imoji;
            if (imoji != null) {
                // Image preparation starts before any view exists, so it may finish either before
                // or after the user chooses an action.
                prepareShareImage();
            }
        }
        containerSize = getArguments().getInt(IMOJI_CONTAINER_SIZE_BUNDLE_ARG_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle outState) {
        View view = inflater.inflate(R.layout.fragment_share, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The image box is a square 65% of the dialog width; for example, a dialog width of 400 px
        // gives (int)(0.65*400) = 260 px on each side.
        int imageOutlinedSize = (int)(0.65*Utils.getDimenPixelSize(R.dimen.share_dialog_width));
        ViewGroup.LayoutParams lp = imojiImage.getLayoutParams();
        lp.width = imageOutlinedSize;
        lp.height = imageOutlinedSize;
        imojiImage.setLayoutParams(lp);

        // Tapping the tint outside the card closes the dialog; the isRemoving check stops a second
        // pop when taps repeat while removal is already under way.
        tintForeground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(logTag, "onclick");
                if (!isRemoving()) {
                    getFragmentManager().popBackStack();
                }
            }
        });

        // An empty listener makes the card clickable, so taps on it are taken by the card instead
        // of reaching the tint listener that closes the dialog.
        cardDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // View.setBackground exists only from API 16; older releases need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            newChatText.setBackground(Utils.createStateColorDrawable());
            view.setBackground(new BitmapDrawable(backgroundBitmap));
        } else {
            newChatText.setBackgroundDrawable(Utils.createStateColorDrawable());
            view.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
        }
        addToCollectionButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the image is not ready yet, performShare returns at once, and the save then
                // runs from onShareImageReady when the URI arrives.
                selectedItem = new ShareItem(ShareItem.Action.SAVE,
                        Utils.getResources().getString(R.string.add_to_collection), null, R.drawable.explore_share_download);
                performShare();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRemoving()) {
                    getFragmentManager().popBackStack();
                }
            }
        });

        // The adapter is given this fragment as well as the activity and the shared shareItems
        // list that the constructor filled.
        shareAdapter = new ShareAdapter(this, getActivity(), R.layout.share_item_layout, shareItems);
        shareList.setAdapter(shareAdapter);
        shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> aView, View view,
                                    int position, long id) {
                if (selectedItem == null) {
                    selectedItem = (ShareItem) shareAdapter.getItem(position);
                    performShare();
                }

            }
        });

        ToolbarUtils.setCustomTitle(getActivity(), toolbar, getString(R.string.share_camel), Gravity.CENTER);
        toolbar.setNavigationIcon(R.drawable.message_thread_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        // ViewStub.inflate swaps the stub for the Messenger send button layout and can succeed
        // only once per stub, which holds here because each new view brings a fresh stub.
        viewStub.setLayoutResource(R.layout.messenger_button_send_blue_large);
        final View stubView = this.viewStub.inflate();
        stubView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedItem == null) {
                    selectedItem = new ShareItem(ShareItem.Action.MESSENGER,
                            "Messenger", "com.facebook.orca", R.drawable.explore_share_facebook);
                    performShare();
                }
            }
        });

        //Animation
        cardDialog.setScaleX(0.1f);
        // The card starts at 10% scale and grows to full size over 300 ms.
        cardDialog.setScaleY(0.1f);
        cardDialog.animate()
            .scaleX(1.0f)
            .scaleY(1.0f)
            .setDuration(300)
            .start();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // After recreation the imoji was never restored and no image task ran, so the dialog
        // removes itself instead of showing an empty share.
        if (savedInstanceState != null) {
            (getActivity()).getSupportFragmentManager().popBackStack();
            return;
        }

        // Make sure the imoji isn't null
        if (imoji == null) {
            Crouton.makeText(getActivity(), getString(R.string.invalid_imoji_message), Style.ALERT).show();
            (getActivity()).getSupportFragmentManager().popBackStack();
            return;
        }

        // Check for local thumb
        if (imoji.getId() != null &&
                imoji.localThumbFilename != null) {
            Log.d(logTag, "local thumb: " + imoji.localThumbFilename);
            // A local thumbnail is preferred when the imoji has an id and a stored thumb path; the
            // early return below skips the remote load.
            Picasso.with(getActivity())
                    .load(new File(imoji.localThumbFilename))
                    .transform(new Transformation() {
                        @Override
                        public Bitmap transform(Bitmap source) {
                            Bitmap result = new ImojiOutline(getActivity(),
                                    source, -1).createOutline();
                            // Picasso's transformation contract requires the source to be recycled
                            // when a different bitmap is returned, as createOutline does here.
                            source.recycle();
                            return result;
                        }

                        @Override
                        public String key() {
                            // The key becomes part of Picasso's cache key; every outline with the
                            // -1 argument shares "outline_-1", which is why it must change if the
                            // outline arguments change.
                            return "outline_-1";
                        }
                    })
                    .into(imojiImage);

            return;
        }

        // Otherwise, load the remote thumb, webp if available
        RequestCreator requestCreator = Picasso.with(getActivity())
                .load(imoji.getWebpThumbIfAvailable())
                .stableKey(imoji.getAnImojiId())
                .transform(new com.squareup.picasso.Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        Bitmap result = new ImojiOutline(getActivity(),
                                source, -1).createOutline();
                        source.recycle();
                        return result;
                    }

                    @Override
                    public String key() {
                        return "outline_-1";
                    }
                });

        // The extra PicassoWebpRequestHandler transformation is added only when the webp thumbnail
        // was requested.
        if (imoji.hasWebpThumb()) {
            requestCreator.transform(new PicassoWebpRequestHandler.WebpDummyTransformation());
        }

        requestCreator.into(imojiImage);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    protected String getLogTag() {
        return logTag;
    }

    /**
     * Called from clicks and from onShareImageReady, and acts only once the imoji, imageUri and
     * selectedItem all exist. If the user taps Messenger first, the call returns because imageUri
     * is null, and the later call from onShareImageReady performs the share. If the image is ready
     * first, that call returns because selectedItem is null, and the tap then shares.
     */
    final void performShare() {
        // isAdded is checked because this can run from an AsyncTask callback after the fragment
        // has been detached.
        if (imoji == null || !isAdded()) {
            Log.w(logTag, "target imoji is null");
            return;
        }

        if (imageUri == null) {
            return;
        }

        if(null == selectedItem) {
            return;
        }

        if (selectedItem.action == ShareItem.Action.MESSENGER) {
            shareToMessenger(selectedItem);
        }else if (selectedItem.action == ShareItem.Action.SAVE) {
            // An imoji counts as already saved when it has an id and either has no group or
            // belongs to the "downloaded" group type; in that case only a message is shown.
            if (imoji.getId() != null && (
                    imoji.imojiGroup == null
                            || "downloaded".equals(imoji.imojiGroup.groupType))) {
                /** Imoji has already been saved. Show crouton **/
                if (isAdded()) {
                    Crouton.makeText(getActivity(),
                            getString(R.string.imoji_is_already_saved),
                            new Style.Builder(Style.ALERT).setHeight(Utils.getDimenPixelSize(R.dimen.dim_56dp)).build()).show();
                }
                return;
            }
            ImojiAnalytics.getMixpanel().track("exploreImojiSaved", null);
            ImojiAnalytics.getMixpanel().track("imojiSaved", null);
            // Runs on the thread-pool executor, so the save does not wait behind other tasks on
            // AsyncTask's default serial executor and stays off the main thread.
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... voids) {
                    return saveImojiInBackground(voids);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    onSaveFinished(result);
                }

                /**
                 * Long running method to prepare and save an imoji. Should be called from background thread.
                 *
                 * @return Boolean indicating success or failure
                 */
                protected Boolean saveImojiInBackground(Void... voids) {
                    // Move the imoji to the downloaded group
                    imoji.imojiGroup = ImojiGroup.getDownloadGroup();
                    // Changes the shared imoji object from the worker thread: it moves to the
                    // download group, takes its own an-id as parent, is flagged NEW_PENDING_NOTIF,
                    // is time-stamped, and is saved before the image is written.
                    imoji.setParentImojiId(imoji.getAnImojiId());
                    imoji.state = "NEW_PENDING_NOTIF";
                    imoji.updatedAt = System.currentTimeMillis();
                    imoji.save();

                    // Save imoji to user's media
                    ImojiImageService.SaveStatus saveStatus =
                            ImojiImageService.saveImojiImage(imoji);


                    // Indicate that save was a success if error did not occur
                    if (saveStatus == ImojiImageService.SaveStatus.FAILED) {
                        // Only FAILED counts as failure; every other SaveStatus is reported as
                        // success.
                        return false;
                    }
                    return true;
                }


                /**
                 * Method that runs on main thread after imoji is prepared.
                 *
                 * @param saveSuccessful Whether save operation was successful.
                 */
                protected void onSaveFinished(Boolean saveSuccessful) {
                    // onPostExecute runs on the main thread. When the fragment is detached, the
                    // sync service is still started through the application context from Utils,
                    // and only the message is skipped.
                    if (saveSuccessful) {
                        final Intent intent = new Intent();
                        if (isAdded()) {
                            intent.setClass(getActivity(), ImojiSyncService.class);
                            getActivity().startService(intent);

                            Crouton.makeText(getActivity(),
                                getString(R.string.imoji_saved),
                                new Style.Builder(Style.INFO).setHeight(Utils.getDimenPixelSize(R.dimen.dim_56dp)).build()).show();
                        } else {
                            intent.setClass(Utils.getContext(), ImojiSyncService.class);
                            Utils.getContext().startService(intent);
                        }
                    } else {
                        if (isAdded()) {
                            Crouton.makeText(getActivity(),
                                    getString(R.string.couldnt_save_imoji),
                                    new Style.Builder(Style.ALERT).setHeight(Utils.getDimenPixelSize(R.dimen.dim_56dp)).build()).show();
                        }
                    }
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Only SOCIAL, SMS and OTHER actions report a send hit for the imoji's an-id; MESSENGER
        // and SAVE do not reach this API call.
        if (null != selectedItem && (selectedItem.action == ShareItem.Action.SOCIAL
                || selectedItem.action == ShareItem.Action.SMS
                || selectedItem.action == ShareItem.Action.OTHER) ) {
            ImojiApi.imojiSendHit(imoji.getAnImojiId());
        }
    }

    private void prepareShareImage() {
        // Builds the share image on the thread-pool executor, and its result drives performShare
        // through onShareImageReady.
        new AsyncTask<Void, Void, Uri>() {

            protected Uri createShareImageUri(Void... voids) {
                Uri uri = null;
                try {
                    Bitmap bitmap;
                    // Uses the local full-size file when the imoji has an id and the file exists
                    // on disk; otherwise it refreshes the URLs from the API and loads imoji.url.
                    if (imoji.getId() != null &&
                            imoji.localFilename != null &&
                            new File(imoji.localFilename).exists()) {
                        File file = new File(imoji.localFilename);
                        // Picasso's get() loads synchronously, which is allowed here only because
                        // this runs inside doInBackground. centerInside with resize fits the image
                        // within 320x320 while keeping its aspect ratio.
                        bitmap = Picasso.with(getActivity())
                            .load(file)
                            .resize(320, 320)
                            .centerInside()
                            .transform(new ImojiOutlineTransformation(0, -1) {
                                @Override
                                public Bitmap transform(Bitmap source) {
                                    return super.transform(source);
                                }
                            })
                            .get();
                        if (bitmap == null) {
                            return null;
                        }
                        // The 320-bounded bitmap is letterboxed and written as a PNG; PNG is
                        // lossless, so the quality value 100 has no effect.
                        Bitmap newBitmap = ShareFragment.this.letterboxBitmap(bitmap);
                        imageFile = new File(Utils.getContext().getFilesDir() + File.separator + "imoji.png");

                        FileOutputStream out = new FileOutputStream(imageFile);
                        boolean compressed = newBitmap.compress(Bitmap.CompressFormat.PNG, 100,
                                out);
                        out.close();
                        // A failed compress yields a null URI. An IOException from opening or
                        // closing the stream skips to the catch, and uri stays null.
                        if (!compressed) {
                            return null;
                        }
                    } else {
                        if (imoji.getId() != null) {
                            List<String> anImojiIds = new ArrayList<String>();
                            anImojiIds.add(imoji.getAnImojiId());
                            // Fetches the record for this one an-id and, on a successful non-empty
                            // response, updates and saves url and thumbImageUrl; on any other
                            // response the existing imoji.url is used as it is.
                            FetchImojisResponse response = ImojiApi.fetchImojis(anImojiIds);
                            if (response != null && response.isSuccess() && !response.results.isEmpty()) {
                                imoji.url = response.results.get(imoji.getAnImojiId()).url;
                                imoji.thumbImageUrl = response.results.get(imoji.getAnImojiId()).thumbImageUrl;
                                imoji.save();
                            }
                        }
                        bitmap = Picasso.with(getActivity())
                                .load(imoji.url)
                                .resize(320, 320)
                                .centerInside()
                                .transform(new ImojiOutlineTransformation(0, -1) {
                                    @Override
                                    public Bitmap transform(Bitmap source) {
                                        return super.transform(source);
                                    }
                                })
                                .get();
                        if (bitmap == null) {
                            return null;
                        }
                        Bitmap newBitmap = ShareFragment.this.letterboxBitmap(bitmap);
                        imageFile = new File(Utils.getContext().getFilesDir() + File.separator + "imoji.png");

                        FileOutputStream out = new FileOutputStream(imageFile);
                        boolean compressed = newBitmap.compress(Bitmap.CompressFormat.PNG, 100,
                                out);
                        out.close();
                        if (!compressed) {
                            return null;
                        }
                    }

                    // FileProvider.getUriForFile requires this authority to match a provider
                    // declared in the app manifest whose paths cover the files directory.
                    uri = FileProvider.getUriForFile(getActivity(),
                            "com.jalvizo.fbmessenger.fileprovider",
                            imageFile);

                } catch (IOException e) {
                    // On an IOException the method returns null, imageUri stays null, and every
                    // performShare call returns early.
                    e.printStackTrace();
                }

                return uri;
            }

            @Override
            protected Uri doInBackground(Void... voids) {
                return createShareImageUri(voids);
            }

            @Override
            protected void onPostExecute(Uri uri) {
                onShareImageReady(uri);
            }

            // Runs on the main thread; storing the URI and then calling performShare completes any
            // action the user chose while the image was still being prepared.
            protected void onShareImageReady(Uri uri) {
                imageUri = uri;
                performShare();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Letterbox the bitmap at a 16:9 aspect ratio.
     *
     * @param bitmap the bitmap to letterbox
     * @return a new 16:9 bitmap with the source centered in it
     */
    private Bitmap letterboxBitmap(Bitmap bitmap) {
        // Determine aspect ratio
        float aspectRatio = (float)bitmap.getWidth() / (float)bitmap.getHeight();

        // Worked examples: a 320x320 source has aspect 1, which is below 16:9, so the height stays
        // 320 and the width becomes (int)(320*16/9) = 568. A 320x100 source has aspect 3.2, so the
        // width stays 320 and the height becomes 180.
        int newWidth;
        int newHeight;

        // Find the best aspect ratio to letterbox against
        if(NumberUtils.isApproximatelyEqual(aspectRatio,  16f / 9f, 0.01f)) {
            newWidth = bitmap.getWidth();
            newHeight =  (int)(newWidth * 9f / 16f);
        } else if (aspectRatio > (16f / 9f)) {
            // If wider than 16:9, letterbox on the height
            newWidth = bitmap.getWidth();
            newHeight =  (int)(newWidth * 9f / 16f);
        } else {
            // If taller than 16:9, letterbox on the width
            newHeight = bitmap.getHeight();
            newWidth = (int)(newHeight * 16f / 9f);
        }

        // Create new bitmap
        Bitmap newBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        // Copy to center of new bitmap
        new Canvas(newBitmap).drawBitmap(bitmap,
                Math.max((newWidth / 2 - (bitmap.getWidth() / 2)), 0),
                Math.max((newHeight / 2 - (bitmap.getHeight() / 2)), 0),
                null
        );

        return newBitmap;
    }

    private void shareToMessenger(ShareItem shareItem)
    {
        ImojiAnalytics.getMixpanel().track("exploreShareMessenger", null);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(shareItem.packageName);
        intent.setType("image/*");

        // The Messenger package needs this grant to open the content URI from the FileProvider,
        // since the file is otherwise private to the app.
        getActivity().grantUriPermission(shareItem.packageName, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("com.facebook.orca.extra.PROTOCOL_VERSION",
                20150314);
        intent.putExtra("com.facebook.orca.extra.APPLICATION_ID", ShareFragment.facebookAppId);

        // The host activity must be a MainActivity for this cast. In reply mode
        // finishShareToMessenger passes the image back to Messenger; otherwise shareToMessenger
        // starts a new share.
        if(( (MainActivity)getActivity()).isReply() ) {
            ShareToMessengerParams shareToMessengerParams =
                    ShareToMessengerParams.newBuilder(imageUri, "image/*")
                            .build();

            MessengerUtils.finishShareToMessenger(getActivity(), shareToMessengerParams);
            Log.d(logTag, "replay share to messenger");
        } else {
            ShareToMessengerParams shareToMessengerParams =
                    ShareToMessengerParams.newBuilder(imageUri, "image/*")
                            .build();

            try {
                MessengerUtils.shareToMessenger(
                        getActivity(), 1, shareToMessengerParams);
            } catch (Exception e) {
                if (isAdded()) {
                    Crouton.makeText(getActivity(),
                            "Facebook Messenger is not installed",
                            new Style.Builder(Style.ALERT).setHeight(Utils.getDimenPixelSize(R.dimen.dim_56dp)).build()).show();
                    openMessengerInstallPage(getActivity());
                }
            }
        }
        // Recents and the imojiSent event are recorded in both branches, including when launching
        // Messenger failed.
        Utils.addImojiToRecents(imoji);

        ImojiAnalytics.getMixpanel().track("imojiSent", null);

        // The dialog is popped only while the fragment is resumed; otherwise it stays on the back
        // stack.
        if (isResumed()) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * The market scheme is tried first; if no activity handles it, the ActivityNotFoundException
     * triggers the fallback to the web store page.
     */
    public void openMessengerInstallPage(Context context) {
        try {
            openUrl(context, "market://details?id=com.facebook.orca");
        } catch (ActivityNotFoundException anfe) {
            openUrl(context, "http://play.google.com/store/apps/details?id=com.facebook.orca");
        }
    }

    private void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // startActivity throws ActivityNotFoundException when nothing can handle the URL, which is
        // what openMessengerInstallPage depends on for its fallback.
        context.startActivity(intent);
    }


}
