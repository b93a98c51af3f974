package com.jalvizo.imoji;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.services.ImojiImageService;
import com.jalvizo.imoji.util.SharedPreferenceManager;
import com.jalvizo.imoji.util.Utils;

import de.greenrobot.event.EventBus;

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
}
