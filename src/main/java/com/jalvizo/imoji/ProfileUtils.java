package com.jalvizo.imoji;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.ImageView;

import com.activeandroid.query.Select;
import com.calroto.sdk.messaging.Conversation;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiContact;
import com.jalvizo.imoji.models.User;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.services.ImojiImageService;
import com.jalvizo.imoji.util.AvatarManager;
import com.jalvizo.imoji.util.ImojiOutlineTransformation;
import com.jalvizo.imoji.util.SharedPreferenceManager;
import com.jalvizo.imoji.util.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;

public class ProfileUtils {
    final static String logTag = ProfileUtils.class.getSimpleName();

    private static final BiMap<Integer, Integer> themeResources = HashBiMap.create();
    static {
        themeResources.put(0, R.style.AppTheme);
        themeResources.put(1, R.style.AppTheme_DarkBlue);
        themeResources.put(2, R.style.AppTheme_LightBlue);
        themeResources.put(3, R.style.AppTheme_DarkGreen);
        themeResources.put(4, R.style.AppTheme_LightGreen);
        themeResources.put(5, R.style.AppTheme_DarkRed);
        themeResources.put(6, R.style.AppTheme_LightRed);
        themeResources.put(7, R.style.AppTheme_Orange);
        themeResources.put(8, R.style.AppTheme_Pink);
        themeResources.put(9, R.style.AppTheme_Purple);
        themeResources.put(10, R.style.AppTheme_Yellow);
        themeResources.put(11, R.style.AppTheme_NavyBlue);
    }
    private static final BiMap<Integer, Integer> profileColors = HashBiMap.create();
    static {
        profileColors.put(0, Utils.getResources().getColor(R.color.profile_color_1));
        profileColors.put(1, Utils.getResources().getColor(R.color.profile_color_6));
        profileColors.put(2, Utils.getResources().getColor(R.color.profile_color_3));
        profileColors.put(3, Utils.getResources().getColor(R.color.profile_color_5));
        profileColors.put(4, Utils.getResources().getColor(R.color.profile_color_2));
        profileColors.put(5, Utils.getResources().getColor(R.color.profile_color_7));
        profileColors.put(6, Utils.getResources().getColor(R.color.profile_color_4));
        profileColors.put(7, Utils.getResources().getColor(R.color.profile_color_10));
        profileColors.put(8, Utils.getResources().getColor(R.color.profile_color_9));
        profileColors.put(9, Utils.getResources().getColor(R.color.profile_color_11));
        profileColors.put(10, Utils.getResources().getColor(R.color.profile_color_8));
        profileColors.put(11, Utils.getResources().getColor(R.color.profile_color_12));
    }

    public static void openCopyrightPage(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.stickerapp.example/copyright"));
        context.startActivity(intent);
    }

    public static void openPrivacyPage(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.stickerapp.example/privacy"));
        context.startActivity(intent);
    }

    public static void emailSupport(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:support@stickermail.example"));
        context.startActivity(intent);
    }

    public static int getThemeResource(int themeID) {
        return themeResources.get(themeID);
    }

    public static int getProfileColorResource(int colorID) {
        return profileColors.inverse().get(colorID);
    }

    public static int getSavedProfileColor() {
        int themeKey = SharedPreferenceManager.getInt("PROFILE_COLOR_KEY", 0);
        return profileColors.get(themeKey);
    }

    public static void saveProfileImojiAsync(final Imoji imoji) {
        new AsyncTask<Imoji, Void, Void>(){
            protected Void doInBackground(Imoji... params) {
                Imoji imoji = params[0];
                ImojiImageService.saveImojiImage(imoji);

                Utils.getCurrentUser().profileImojiId = imoji.getAnImojiId();
                Utils.getCurrentUser().save();
                Log.d(logTag, "saved the profile");

                // update the server with the new profile imoji
                ImojiApi.updateProfile(imoji.getAnImojiId(), 0);

                return null;
            }

            protected void onPostExecute(Void v) {
                notifyAvatarRefresh();
            }

            void notifyAvatarRefresh() {
                EventBus.getDefault().post(new Events.Profile.RefreshAvatarRequest());
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imoji);
    }

    /**
     * Shows the user's profile imoji in the profile screen's photo (iv_profile_photo), outlined in
     * white. A user without a saved profile imoji gets one of the bundled avatars.
     */
    public static void showProfileImage(User user, Fragment fragment) {
        RequestCreator request;
        if (user.profileImojiId != null && ImojiImageService.isMsgImojiSaved(user.profileImojiId)) {
            request = Picasso.with(fragment.getActivity())
                    .load(new File(ImojiImageService.getThumbFilename(user.profileImojiId)));
        } else {
            request = Picasso.with(fragment.getActivity()).load(randomAvatarUri());
        }
        request.transform(new ImojiOutlineTransformation(0, Color.WHITE))
                .into((ImageView) fragment.getView().findViewById(R.id.iv_profile_photo));
    }

    /**
     * Shows a picked imoji in the profile screen's photo as a preview, outlined in white; the
     * saved file when there is one, otherwise the thumb from the server.
     */
    public static void loadProfileImoji(Imoji imoji, Fragment fragment) {
        RequestCreator request = (imoji.localThumbFilename != null)
                ? Picasso.with(fragment.getActivity()).load(new File(imoji.localThumbFilename))
                : Picasso.with(fragment.getActivity()).load(imoji.thumbImageUrl);
        request.transform(new ImojiOutlineTransformation(0, Color.WHITE))
                .into((ImageView) fragment.getView().findViewById(R.id.iv_profile_photo));
    }

    /**
     * Name to show for a conversation participant: the stored contact's name, else the user name
     * kept in the conversation metadata, else "A friend". Reads the database, so call it off the
     * main thread.
     */
    public static String getDisplayName(String userId, Conversation conversation) {
        ImojiContact contact = new Select().from(ImojiContact.class)
                .where("user_id=?", userId)
                .executeSingle();
        if (contact != null && contact.getDisplayName() != null) {
            return contact.getDisplayName();
        }
        String name = (String) conversation.getMetadata().get(String.format("imoji_users_%s_userName", userId));
        return (name != null) ? name : "A friend";
    }

    /**
     * Request for a participant's profile imoji: the id kept in the conversation metadata, else
     * the stored contact's. The thumb is downloaded first when it is not on disk, so call this off
     * the main thread. Null when the user has no profile imoji.
     */
    public static RequestCreator loadProfilePhoto(Activity activity, Conversation conversation, String userId) {
        String profileImojiId = (String) conversation.getMetadata()
                .get(String.format("imoji_users_%s_profileImojiId", userId));
        if (profileImojiId == null) {
            ImojiContact contact = new Select().from(ImojiContact.class)
                    .where("user_id=?", userId)
                    .executeSingle();
            profileImojiId = (contact != null) ? contact.profileImojiId : null;
        }
        return (profileImojiId == null) ? null : loadSavedThumb(activity, profileImojiId);
    }

    /**
     * Request for a conversation's picture: the conversation imoji set in its metadata ("imojiId"),
     * else the profile imoji of the first other participant, else a bundled avatar. Never null.
     * May download, so call it off the main thread.
     */
    public static RequestCreator loadConversationImage(Activity activity, Conversation conversation) {
        Map<String, Object> metadata = conversation.getMetadata();
        String convoImojiId = (String) metadata.get("imojiId");
        if (convoImojiId != null) {
            return loadSavedThumb(activity, convoImojiId);
        }
        User currentUser = Utils.getCurrentUser();
        for (String userId : conversation.getParticipants()) {
            if (currentUser != null && userId.equals(currentUser.userId)) {
                continue;
            }
            RequestCreator request = loadProfilePhoto(activity, conversation, userId);
            if (request != null) {
                return request;
            }
        }
        return Picasso.with(activity).load(randomAvatarUri());
    }

    /** The imoji's thumb file, downloaded first when it is not on disk. */
    private static RequestCreator loadSavedThumb(Activity activity, String imojiId) {
        if (!ImojiImageService.isMsgImojiSaved(imojiId)) {
            ImojiImageService.fetchAndSaveImojisWithIds(Collections.singleton(imojiId));
        }
        return Picasso.with(activity).load(new File(ImojiImageService.getThumbFilename(imojiId)));
    }

    /** A bundled avatar, or null (Picasso then loads nothing) when the assets have none. */
    private static String randomAvatarUri() {
        try {
            return AvatarManager.getRandomAvatarUri();
        } catch (IOException | IllegalArgumentException e) {
            Log.w(logTag, "no avatar asset", e);
            return null;
        }
    }

    /** Who sent a message, as shown in the in-app message notification. */
    public static class UserProfile {
        public String name;
        /** Null when the sender is not a stored contact. */
        public ImojiContact contact;
        /** Null when the sender has no profile imoji. */
        public RequestCreator photoRequest;
    }
}
