/*
 * Shows a share sheet over a screenshot of the previous screen and sends the current imoji to a
 * chosen target. The imoji comes from a sticky ShareImoji event read in onCreate, and the
 * screenshot and preview size come from the arguments built by newInstance. onActivityCreated
 * loads the preview and starts prepareImojiFile, which writes an outlined PNG in the background
 * and only then sets shareUri. A list tap stores selectedShareItem and calls shareSelectedItem,
 * which dispatches on the item's Action to a Messenger, social app, SMS, chooser or save path. The
 * share paths pop the sheet afterwards (some only while resumed), while the save path leaves it
 * open.
 */
package com.jalvizo.imoji.fragments.explore;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.facebook.messenger.sdk.MessengerUtils;
import com.facebook.messenger.sdk.ShareToMessengerParams;
import com.flurry.android.FlurryAgent;
import com.jalvizo.imoji.MainActivity;
import com.jalvizo.imoji.ProfileUtils;
import com.jalvizo.imoji.analytics.ImojiAnalytics;
import com.jalvizo.imoji.camera.NumberUtils;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BaseFragment;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiGroup;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.services.ImojiImageService;
import com.jalvizo.imoji.services.ImojiSyncService;
import com.jalvizo.imoji.util.ImojiOutlineTransformation;
import com.jalvizo.imoji.util.MediaUtils;
import com.jalvizo.imoji.util.ToolbarUtils;
import com.jalvizo.imoji.util.Utils;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ShareSheetFragment extends BaseFragment {

    public static final String TAG = ShareSheetFragment.class.getSimpleName();
    private static final String LOG_TAG = ShareSheetFragment.class.getSimpleName();

    /**
     * Resolved once, when the class is initialised, through Utils.getResources(); shareToMessenger
     * puts it into its intent as the application id extra.
     */
    private static final String FACEBOOK_APP_ID = Utils.getResources().getString(R.string.facebook_app_id);

    /**
     * Bundle key for the bitmap argument
     */
    private static final String BACKGROUND_BITMAP_BUNDLE_ARG_KEY = "BACKGROUND_BITMAP_BUNDLE_ARG_KEY";

    /**
     * Bundle key for the imoji size argument
     */
    private static final String IMOJI_CONTAINER_SIZE_BUNDLE_ARG_KEY = "IMOJI_CONTAINER_SIZE_BUNDLE_ARG_KEY";

    /**
     * The view fields are assigned by ShareSheetFragment$$ViewInjector from onCreateView and
     * nulled in onDestroyView, so they must stay package-visible and are only usable between those
     * two calls.
     */
    Toolbar toolbar;

    View tintBackground;

    View tintForeground;

    View background;

    ImageView imojiImageView;

    ListView shareListView;

    /**
     * Share targets in display order, filled once in the constructor and handed to ShareAdapter,
     * so a list position indexes straight into this list.
     */
    List<ShareItem> shareItems = new ArrayList<ShareItem>();

    /**
     * Set only on a fresh create, from the sticky event; after a state restore it stays null.
     */
    Imoji imoji;

    /**
     * The tapped item while a share runs; as long as it is non-null the click listener ignores
     * further taps.
     */
    ShareItem selectedShareItem;
    /**
     * Background screenshot
     */
    private Bitmap backgroundBitmap;
    /**
     * Image file of the imoji
     */
    File imojiFile;
    /**
     * Imoji file URI
     */
    Uri shareUri;

    ShareAdapter shareAdapter;

    /**
     * Edge length in pixels, applied to both the width and the height of the preview ImageView in
     * onViewCreated.
     */
    private int imojiContainerSize;


    /**
     * The screenshot goes in as a Parcelable and the size as an int; onCreate reads both back, and
     * onViewCreated wraps the bitmap in a BitmapDrawable for the background.
     */
    public static ShareSheetFragment newInstance(Bitmap backgroundBitmap, int imojiContainerSize) {
        ShareSheetFragment fragment = new ShareSheetFragment();
        Bundle args = new Bundle();
        args.putParcelable(BACKGROUND_BITMAP_BUNDLE_ARG_KEY, backgroundBitmap);
        args.putInt(IMOJI_CONTAINER_SIZE_BUNDLE_ARG_KEY, imojiContainerSize);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs for every instance, including one the framework recreates, so the list is rebuilt each
     * time. SAVE and OTHER carry no package name, because neither sends an explicit intent.
     */
    @SuppressLint("NewApi")
    public ShareSheetFragment() {

        /**
         * Populate the share items in order
         */
        shareItems.add(new ShareItem(ShareItem.Action.SAVE, Utils.getResources().getString(R.string.add_to_collection),
                null, R.drawable.explore_share_download));

        // From KitKat on, the SMS row targets the default SMS app's package; below KitKat, or when
        // that lookup returns null, the package is null and shareToSms takes its chooser path.
        shareItems.add(new ShareItem(ShareItem.Action.SMS, Utils.getResources().getString(R.string.sms),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Telephony.Sms.getDefaultSmsPackage(Utils.getContext()) : null,
                R.drawable.explore_share_messages));

        // MESSENGER and SOCIAL rows carry the package that receives the explicit send intent and
        // the URI grant on shareUri.
        shareItems.add(new ShareItem(ShareItem.Action.MESSENGER, "Facebook Messenger", "com.facebook.orca",
                R.drawable.explore_share_messenger));

        shareItems.add(new ShareItem(ShareItem.Action.SOCIAL, "Whatsapp", "com.whatsapp",
                R.drawable.explore_share_whatsapp));

        shareItems.add(new ShareItem(ShareItem.Action.SOCIAL, "Instagram", "com.instagram.android",
                R.drawable.explore_share_instagram));

        shareItems.add(new ShareItem(ShareItem.Action.SOCIAL, "Facebook", "com.facebook.katana",
                R.drawable.explore_share_facebook));

        shareItems.add(new ShareItem(ShareItem.Action.SOCIAL, "Twitter", "com.twitter.android",
                R.drawable.explore_share_twitter));

        // OTHER goes through the system chooser, so it needs no package.
        shareItems.add(new ShareItem(ShareItem.Action.OTHER, Utils.getResources().getString(R.string.more), null,
                R.drawable.explore_share_more));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here, as newInstance ensures; a fragment made by the
        // bare constructor has no arguments.
        backgroundBitmap = getArguments().getParcelable(BACKGROUND_BITMAP_BUNDLE_ARG_KEY);

        // Only a fresh create reads the imoji; a restored instance keeps imoji null, and
        // onActivityCreated then pops the sheet.
        if (savedInstanceState == null) {
            Events.ShareImoji event = EventBus.getDefault().getStickyEvent(Events.ShareImoji.class);
            imoji = event.imoji;
        }

        imojiContainerSize = getArguments().getInt(IMOJI_CONTAINER_SIZE_BUNDLE_ARG_KEY);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_share_sheet, container, false);
        // Fills the view fields through the injector; none of them may be used before this call.
        ButterKnife.inject(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Forces the preview square at imojiContainerSize pixels a side, so it matches the
        // container size given to newInstance.
        ViewGroup.LayoutParams layoutParams = imojiImageView.getLayoutParams();
        layoutParams.height = imojiContainerSize;
        layoutParams.width = imojiContainerSize;
        imojiImageView.setLayoutParams(layoutParams);

        /**
         * Set the captured background
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // setBackground exists from Jelly Bean on; older releases take the deprecated
            // setBackgroundDrawable with the same drawable.
            background.setBackground(new BitmapDrawable(backgroundBitmap));
        } else {
            background.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
        }

        /**
         * Tint the background with translucent black
         */
        tintBackground.setBackgroundColor(Color.parseColor("#99000000"));

        /**
         * Tint the foreground with profile color at 30% opacity
         */
        int color = ProfileUtils.getSavedProfileColor();
        // The mask keeps the RGB bits and caps alpha at 0x4d. An opaque colour such as 0xFF2196F3
        // becomes 0x4D2196F3, alpha 77 of 255, about 30%.
        color = color & 0x4dffffff;
        tintForeground.setBackgroundColor(color);

        // The adapter wraps the same shareItems list, so getItem(position) in the listener returns
        // the tapped row's ShareItem.
        shareAdapter =
                new ShareAdapter(this, getActivity(), R.layout.share_item_layout, shareItems);
        shareListView.setAdapter(shareAdapter);
        shareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the first tap is taken while a share is pending. selectedShareItem is
                // cleared again by the save paths, by a failed social share and by a tap before
                // the file is ready.
                if (selectedShareItem == null) {
                    selectedShareItem = shareAdapter.getItem(position);
                    shareSelectedItem();
                }
            }
        });

        // The back arrow pops this fragment off the activity's back stack, the same exit the share
        // paths use.
        ToolbarUtils.setCustomTitle(getActivity(), toolbar, getString(R.string.share_camel), Gravity.CENTER);
        toolbar.setNavigationIcon(R.drawable.message_thread_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A restored instance has no imoji, because onCreate skipped the sticky event, so it
        // leaves at once.
        if (savedInstanceState != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (imoji == null) {
            Crouton.makeText(getActivity(), getString(R.string.invalid_imoji_message), Style.ALERT).show();
            getActivity().getSupportFragmentManager().popBackStack();
            return;
        } else {
            // A saved imoji, one with an id, that has a local thumbnail loads it from disk; any
            // other imoji loads thumbImageUrl. Both get a white outline for the preview.
            if (imoji.getId() != null && imoji.localThumbFilename != null) {
                Log.d(LOG_TAG, "local thumb: " + imoji.localThumbFilename);
                Picasso.with(getActivity()).load(new File(imoji.localThumbFilename)).
                        transform(new ImojiOutlineTransformation.Builder().setOutlineColor(Color.WHITE).build()).
                        into(imojiImageView);
            } else {
                Picasso.with(getActivity()).load(imoji.thumbImageUrl).
                        transform(new ImojiOutlineTransformation.Builder().setOutlineColor(Color.WHITE).build()).
                        into(imojiImageView);
            }

            // Starts writing the share file; until that finishes, shareUri is null and
            // shareSelectedItem drops taps.
            if (savedInstanceState == null) {
                prepareImojiFile();
            } else {
                getFragmentManager().popBackStack();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the view fields are null, so callbacks that outlive the view, such as the
        // save task, must not touch them.
        ButterKnife.reset(this);
    }

    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }

    /**
     * Shares the prepared imoji file with the selected share item.
     */
    final void shareSelectedItem() {

        // isAdded guards the getActivity() calls further on; a detached fragment returns here
        // without clearing selectedShareItem.
        if (imoji == null || !isAdded()) {
            Log.w(LOG_TAG, "target imoji is null");
            return;
        }

        // shareUri stays null until prepareImojiFile has written the file. Taps before that, or
        // after a failed preparation, share nothing and clear the selection.
        if (shareUri == null || selectedShareItem == null) {
            // Clearing the selection lets the user tap again once the file is ready.
            selectedShareItem = null;
            return;
        }

        // Each branch below relies on shareUri, which the check above guarantees is set.
        if (selectedShareItem.action == ShareItem.Action.MESSENGER) {
            shareToMessenger(selectedShareItem);
        } else if (selectedShareItem.action == ShareItem.Action.SOCIAL) {
            shareToSocialApp(selectedShareItem);
        } else if (selectedShareItem.action == ShareItem.Action.SMS) {
            shareToSms(selectedShareItem);
        } else if (selectedShareItem.action == ShareItem.Action.OTHER) {
            Log.d(LOG_TAG, "copy to clipboard");
            shareWithChooser(selectedShareItem);
        } else if (selectedShareItem.action == ShareItem.Action.SAVE) {
            /**
             * Make sure that the imoji is not already saved!
             */
            if (imoji.getId() == null || (imoji.imojiGroup != null && !"downloaded".equals(imoji.imojiGroup.groupType))) {
                // The save task runs when the imoji has no id, or belongs to a group other than
                // the downloaded one. An imoji that has an id and a null group, or is already in
                // that group, goes to the already-saved branch.
                new AsyncTask<Void, Void, Boolean>() {

                    @Override
                    protected Boolean doInBackground(Void... params) {

                        // On a pool thread the imoji is moved into the download group, its current
                        // id becomes its parent id, and it gets a pending state and a fresh
                        // timestamp before it is persisted and its image saved. Only a FAILED
                        // status counts as failure.
                        imoji.imojiGroup = ImojiGroup.getDownloadGroup();
                        imoji.setParentImojiId(imoji.getAnImojiId());
                        imoji.state = "NEW_PENDING_NOTIF";
                        imoji.updatedAt = System.currentTimeMillis();
                        imoji.save();

                        ImojiImageService.SaveStatus saveStatus = ImojiImageService.saveImojiImage(imoji);

                        return saveStatus != ImojiImageService.SaveStatus.FAILED;
                    }

                    @Override
                    protected void onPostExecute(Boolean success) {
                        // onPostExecute runs on the main thread, so the UI feedback in
                        // onSaveResult is shown from there.
                        onSaveResult(success);
                    }

                    protected void onSaveResult(Boolean success) {
                        // On success the sync service starts through the activity while attached,
                        // and through the application context once detached, so the sync runs
                        // either way; the alerts show only while attached.
                        if (success) {
                            ImojiAnalytics.getMixpanel().track("exploreImojiSaved", null);
                            Intent intent = new Intent();
                            if (isAdded()) {
                                intent.setClass(getActivity(), ImojiSyncService.class);
                                getActivity().startService(intent);
                                Crouton.makeText(getActivity(), getString(R.string.imoji_saved), new Style.Builder(Style.INFO).setHeight(Utils.getDimenPixelSize(R.dimen.dim_56dp)).build()).show();
                            } else {
                                intent.setClass(Utils.getContext(), ImojiSyncService.class);
                                Utils.getContext().startService(intent);
                            }
                        } else if (isAdded()) {
                            Crouton.makeText(getActivity(), getString(R.string.couldnt_save_imoji), new Style.Builder(Style.ALERT).setHeight(Utils.getDimenPixelSize(R.dimen.dim_56dp)).build()).show();
                        }
                        // Cleared in every outcome so the list accepts taps again, because the
                        // save path never pops the sheet.
                        selectedShareItem = null;

                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Already saved: the selection is cleared right away and only an alert is shown.
                selectedShareItem = null;
                if (isAdded()) {
                    Crouton.makeText(getActivity(), getString(R.string.imoji_is_already_saved),
                            new Style.Builder(Style.ALERT).setHeight(Utils.getDimenPixelSize(R.dimen.dim_56dp)).build()).show();
                }
            }

        }

        // A send hit is recorded only for SOCIAL, SMS and OTHER, and only if selectedShareItem
        // survived the dispatch. A failed social share has already cleared it, and SAVE and
        // MESSENGER are excluded.
        if (selectedShareItem != null && (selectedShareItem.action == ShareItem.Action.SOCIAL || selectedShareItem.action == ShareItem.Action.SMS || selectedShareItem.action == ShareItem.Action.OTHER)) {
            ImojiApi.imojiSendHit(imoji.getAnImojiId());
        }
    }

    private void shareWithChooser(ShareItem itemPackageName) {
        // Acts only while resumed; otherwise nothing is launched or popped and selectedShareItem
        // stays set, so later taps are ignored.
        if (!this.isResumed()) {
            return;
        }

        ImojiAnalytics.getMixpanel().track("exploreShareOther", null);

        Intent shareIntent = new Intent();
        shareIntent.setType("image/png");
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);


        // Every activity that accepts the send intent is granted read and write access to shareUri
        // before the chooser opens, because the user may pick any of them.
        List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
        for (ResolveInfo resolveInfo : resInfoList) {
            getActivity().grantUriPermission(
                    resolveInfo.activityInfo.packageName, shareUri, Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        // With no matching activity an alert replaces the chooser, but the sheet is still popped
        // and the imoji still added to recents.
        if (resInfoList != null && !resInfoList.isEmpty()) {
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_camel)));
        } else {
            Crouton.makeText(getActivity(), getString(R.string.couldnt_find_apps_to_share),
                    new Style.Builder(Style.ALERT).setHeight(Utils.getDimenPixelSize(R.dimen.dim_56dp)).build()).show();
        }

        /**
         * Pop the share sheet fragment
         */
        getFragmentManager().popBackStack();

        Utils.addImojiToRecents(imoji);

    }

    /**
     * Grants the item's package access to shareUri, then either completes a reply or starts a new
     * share through MessengerUtils.
     */
    private void shareToMessenger(ShareItem item) {
        ImojiAnalytics.getMixpanel().track("exploreShareMessenger", null);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(item.packageName);
        intent.setType("image/*");

        getActivity()
                .grantUriPermission(
                        item.packageName, shareUri, Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        intent.putExtra("com.facebook.orca.extra.PROTOCOL_VERSION", 20150314);
        intent.putExtra("com.facebook.orca.extra.APPLICATION_ID", FACEBOOK_APP_ID);

        // The cast requires the fragment to be hosted by MainActivity. In reply mode the image
        // goes to finishShareToMessenger; otherwise shareToMessenger starts a share with request
        // code 1.
        if (((MainActivity) getActivity()).isReply()) {
            ShareToMessengerParams shareToMessengerParams = ShareToMessengerParams
                    .newBuilder(shareUri, "image/*")
                    .build();
            MessengerUtils.finishShareToMessenger(getActivity(), shareToMessengerParams);
            Log.d(LOG_TAG, "replay share to messenger");
        } else {
            ShareToMessengerParams shareToMessengerParams = ShareToMessengerParams
                    .newBuilder(shareUri, "image/*")
                    .build();
            try {
                MessengerUtils.shareToMessenger(getActivity(), 1, shareToMessengerParams);
            } catch (Exception e) {
                if (isAdded()) {
                    Crouton.makeText(getActivity(), "Facebook Messenger is not installed",
                            new Style.Builder(Style.ALERT).setHeight(Utils.getDimenPixelSize(R.dimen.dim_56dp)).build()).show();
                    openMessengerInPlayStore(getActivity());
                }
            }
        }


        // Recents and the imojiSent event are recorded after either branch, including after a
        // caught failure.
        Utils.addImojiToRecents(imoji);

        ImojiAnalytics.getMixpanel().track("imojiSent", null);

        if (this.isResumed()) {
            getFragmentManager().popBackStack();
        }
    }

    public void openMessengerInPlayStore(Context context) {
        try {
            // Tries the store app's URI scheme first, and falls back to the web page when no
            // activity handles that scheme.
            openUri(context, "market://details?id=com.facebook.orca");
        } catch (ActivityNotFoundException ex) {
            openUri(context, "http://play.google.com/store/apps/details?id=com.facebook.orca");
        }
    }


    private void openUri(Context context, String uriString) {
        // startActivity throws ActivityNotFoundException when nothing handles the URI, which is
        // what lets openMessengerInPlayStore try its fallback.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
        context.startActivity(intent);
    }

    private void shareToSms(ShareItem item) {
        try {
            Uri copiedUri;

            // The chooser path runs below KitKat or when no default SMS package is known;
            // otherwise the image goes straight to the default SMS app.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || item.packageName == null) {

                // Copies the prepared file into a new share file, in chunks of the file system's
                // block size, and then points shareUri at the copy, so any later share from this
                // fragment also uses the copy.
                FileInputStream in = new FileInputStream(imojiFile);
                File newFile = MediaUtils.createShareImageFile();
                FileOutputStream out = new FileOutputStream(newFile);

                StatFs statFs = new StatFs(newFile.getPath());
                int blockSize = statFs.getBlockSize();

                // Transfer bytes from in to out
                byte[] buf = new byte[blockSize];
                int len;
                try {
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    in.close();
                    out.close();
                }
                copiedUri = Uri.fromFile(newFile);
                shareUri = copiedUri;

                Intent avActivityChecker = new Intent();
                avActivityChecker.setAction(Intent.ACTION_VIEW);
                avActivityChecker.setData(Uri.parse("mmsto:"));

                // Apps that handle a view intent on mmsto: are the messaging candidates; here they
                // are only logged, and below they filter the image handlers.
                List<ResolveInfo> besAppList = getActivity().getPackageManager().queryIntentActivities(avActivityChecker, PackageManager.MATCH_DEFAULT_ONLY);

                for (ResolveInfo bestAppInfo : besAppList) {
                    Log.d(LOG_TAG, "av r info: " + bestAppInfo.activityInfo.packageName);
                }

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("image/png");

                List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

                List<ResolveInfo> finalList = new ArrayList<ResolveInfo>();
                // Keeps the image send handlers whose package also handles mmsto:. Each matching
                // pair adds one entry, so a package with several matching activities can appear
                // more than once.
                for (ResolveInfo info : resInfoList) {
                    for (ResolveInfo smsInfo : besAppList) {
                        if (smsInfo.activityInfo.packageName.equals(info.activityInfo.packageName)) {
                            Log.d(LOG_TAG, "adding to final list: " + info.activityInfo.packageName + " : " + info.activityInfo.toString());
                            finalList.add(info);
                        }
                    }
                }

                List<Intent> targetedShareIntents = new ArrayList<Intent>();

                // Each kept handler gets an explicit send intent carrying the image, a subject and
                // an sms_body text.
                if (!finalList.isEmpty()) {
                    for (ResolveInfo resolveInfo : finalList) {
                        Log.d(LOG_TAG, "info: " + resolveInfo.activityInfo.packageName);
                        String packageName = resolveInfo.activityInfo.packageName;
                        Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        targetedShareIntent.setType("image/png");
                        targetedShareIntent.putExtra("subject", "check out imoji");
                        targetedShareIntent.putExtra("sms_body", "http://www.jalvizo.com/download");
                        targetedShareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                        targetedShareIntent.setPackage(packageName);
                        targetedShareIntents.add(targetedShareIntent);
                    }
                    // The first intent becomes the chooser's base and the rest go into
                    // EXTRA_INITIAL_INTENTS; with three handlers that is one base plus an array of
                    // two.
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "SMS");

                    if (!targetedShareIntents.isEmpty()) {
                        Intent[] fortunesArray = new Intent[targetedShareIntents.size()];
                        fortunesArray = targetedShareIntents.toArray(fortunesArray);
                        chooserIntent.putExtra(android.content.Intent.EXTRA_INITIAL_INTENTS, fortunesArray);
                    }


                    startActivity(chooserIntent);
                } else {
                    // With no matching handler nothing is started, yet recents and analytics below
                    // still run.
                    Log.d(LOG_TAG, "info is empty");
                }
            } else {
                // Default SMS app path: an explicit send to that package after granting it access
                // to shareUri.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_SEND);
                intent.setPackage(item.packageName);
                getActivity().grantUriPermission(
                        item.packageName, shareUri, Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                startActivity(intent);
            }
            // Reached only when nothing above has thrown, so a failed copy or launch skips recents
            // and analytics.
            Utils.addImojiToRecents(imoji);
            FlurryAgent.logEvent("exploreShareSMS");
            ImojiAnalytics.getMixpanel().track("exploreShareSms", null);
        } catch (Exception e) {
            // Any exception, from the file copy or from startActivity, ends in an alert instead of
            // a share.
            e.printStackTrace();
            Crouton.makeText(getActivity(), getString(R.string.couldnt_launch_sms_app), Style.ALERT).show();
        } finally {
            // The sheet is popped whether or not sharing worked, but only while resumed.
            if (this.isResumed()) {
                getFragmentManager().popBackStack();
            }
        }

    }

    private void shareToSocialApp(ShareItem item) {

        // Sends shareUri to the item's package by explicit intent. The analytics event names join
        // exploreShare and the item name, so an item named Foo is tracked as exploreShareFoo.
        try {

            Intent intent = new Intent();

            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/png");

            getActivity()
                    .grantUriPermission(
                            item.packageName, shareUri, Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            intent.putExtra(Intent.EXTRA_STREAM, shareUri);
            intent.setPackage(item.packageName);
            // startActivity throws ActivityNotFoundException when the package is not installed,
            // which skips the tracking, popping and recents below.
            startActivity(intent);
            FlurryAgent.logEvent("exploreShare" + item.name);
            ImojiAnalytics.getMixpanel().track("exploreShare" + item.name, null);
            if (this.isResumed()) {
                getFragmentManager().popBackStack();
            }
            Utils.addImojiToRecents(imoji);
        } catch (Exception e) {
            // On failure the selection is cleared so another row can be tried, and the sheet stays
            // open.
            selectedShareItem = null;
            e.printStackTrace();
            if (isAdded()) {
                Crouton.makeText(getActivity(), getString(R.string.dont_have_app, item.name), Style.ALERT).show();
            }
        }

    }

    /*
     * Helpers
     */

    private void prepareImojiFile() {

        // Builds the share image on a pool thread: download the full imoji, pad non-square images,
        // add a white outline, write a PNG. shareUri is assigned only after the write, so
        // shareSelectedItem reads a null shareUri as not ready or failed.
        new AsyncTask<Void, Void, Void>() {

            Bitmap shareBitmap;
            Bitmap borderedBitmap;

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    // Picasso's get() loads synchronously, which this task needs to run off the
                    // main thread; any failure leaves shareBitmap null and the task ends without a
                    // file.
                    shareBitmap = Picasso.with(getActivity()).load(imoji.url).get();
                } catch (Exception e) {
                    shareBitmap = null;
                }

                if (shareBitmap == null) {
                    return null;
                }

                /**
                 * Pad non-square imojis to a 16:9 canvas
                 */
                if (shareBitmap.getWidth() != shareBitmap.getHeight()) {
                    // Square images skip padding; every other shape is padded onto a 16:9 canvas
                    // by fitToAspectRatio.
                    shareBitmap = fitToAspectRatio(shareBitmap);
                }

                // The outline is applied only from Honeycomb on; older releases share the padded
                // bitmap as it is.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                    int outlineSize = Utils.getResources().getDimensionPixelSize(R.dimen.explore_share_imoji_outline_size);
                    int outlineColor = Color.WHITE;
                    borderedBitmap = new ImojiOutlineTransformation(outlineColor, outlineSize) {
                        @Override
                        public Bitmap transform(Bitmap source) {
                            return super.transform(source);
                        }
                    }.transform(shareBitmap);
                } else {
                    borderedBitmap = shareBitmap;
                }

                if (borderedBitmap == null) {
                    return null;
                }

                try {

                    File shareDir = MediaUtils.getShareDirectory();
                    // The name comes from getAnImojiId(), so sharing the same imoji again
                    // overwrites the same file in the share directory.
                    imojiFile = new File(shareDir, "imoji_" + imoji.getAnImojiId() + ".png");
                    FileOutputStream fs = new FileOutputStream(imojiFile);
                    borderedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fs);
                    fs.flush();
                    fs.close();
                    // Set last, after the stream is closed; if writing throws, shareUri keeps its
                    // previous value, which is null on a fresh sheet.
                    shareUri = Uri.fromFile(imojiFile);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }


            @Override
            protected void onPostExecute(Void aVoid) {
                // Only the task's bitmap references are dropped before the collection request;
                // imojiFile and shareUri stay set for later shares.
                super.onPostExecute(aVoid);
                /**
                 * Release the bitmaps
                 */
                shareBitmap = null;
                borderedBitmap = null;
                System.gc();
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Enforce a 16:9 aspect ratio on the bitmap.
     */
    private Bitmap fitToAspectRatio(Bitmap shareBitmap) {

        // Pads without scaling onto a transparent ARGB_8888 canvas. A tall 100x200 image keeps
        // height 200 and gets width (int)(200*16/9) = 355, drawn at x = 177 - 50 = 127, y = 0. A
        // wide 400x100 image keeps width 400 and gets height 225, drawn at y = 112 - 50 = 62.
        float h = 9;
        float w = 16;

        float imageAspectRatio = (float) shareBitmap.getWidth() / shareBitmap.getHeight();
        float aimedAspectRatio = w / h;

        int finalWidth;
        int finalHeight;

        // Some rounding
        if (NumberUtils.isApproximatelyEqual(imageAspectRatio, aimedAspectRatio, 0.01f)) {
            finalWidth = shareBitmap.getWidth();
            finalHeight = (int) (shareBitmap.getWidth() * 9f / 16);
        } else if (imageAspectRatio > aimedAspectRatio) { // Anormal image, wide
            finalWidth = shareBitmap.getWidth();
            finalHeight = (int) (shareBitmap.getWidth() * 9f / 16);
        } else {
            // Narrower than 16:9, which includes every portrait image: the height is kept and the
            // canvas widened.
            finalHeight = shareBitmap.getHeight();
            finalWidth = (int) (finalHeight * aimedAspectRatio);
        }

        Bitmap scaledBitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(scaledBitmap);
        // Math.max clamps offsets at 0. In the near-16:9 case the canvas can be shorter than the
        // image, and then the image is drawn from the top and its lower rows fall outside the
        // canvas.
        canvas.drawBitmap(
                shareBitmap,
                Math.max((finalWidth / 2 - shareBitmap.getWidth() / 2), 0),
                Math.max(finalHeight / 2 - shareBitmap.getHeight() / 2, 0),
                null
        );
        return scaledBitmap;
    }

    /**
     * One row of the sheet: action picks the branch in shareSelectedItem, name is the row label
     * and part of the social event names, packageName is the explicit intent target or null, and
     * iconResId is the row icon.
     */
    static class ShareItem {

        enum Action {
            MESSENGER,
            SMS,
            SOCIAL,
            SAVE,
            OTHER;
        }

        Action action;
        String name;
        String packageName;
        int iconResId;

        public ShareItem(Action action, String name, String packageName, int iconResId) {
            this.action = action;
            this.name = name;
            this.packageName = packageName;
            this.iconResId = iconResId;
        }
    }

    static class ShareAdapter extends ArrayAdapter<ShareItem> {

        Fragment butterKnifeContext;

        public ShareAdapter(Fragment fragment, Context context, int resource, List<ShareItem> objects) {
            super(context, resource, objects);
            butterKnifeContext = fragment;
        }

        /**
         * Rows are recycled: a row is inflated only when convertView is null, and its ViewHolder
         * is kept in the view's tag so reuse skips the view lookups.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            View view;
            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.share_item_layout, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            final ShareItem item = getItem(position);
            holder.shareName.setText(item.name);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.shareIcon.setImageResource(item.iconResId);
            } else {
                holder.shareIcon.setImageResource(item.iconResId);
            }

            return view;
        }

        class ViewHolder {

            @InjectView(R.id.tv_share_name)
            TextView shareName;
            @InjectView(R.id.iv_share_icon)
            ImageView shareIcon;

            public ViewHolder(View view) {
                // ButterKnife fills the two @InjectView fields from the row view that is passed
                // in.
                ButterKnife.inject(this, view);
            }

        }
    }
}
