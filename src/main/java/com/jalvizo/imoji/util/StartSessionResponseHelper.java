/*
 * Saves what a session start returns. storeUser replaces any stored User with the one in the
 * response and records the login time. saveGroups writes each group and its imojis as SYNCED rows
 * inside one ActiveAndroid transaction and queues an image save for each imoji. The two methods do
 * not depend on each other's order.
 */
package com.jalvizo.imoji.util;

import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.jalvizo.imoji.database.ProcessSafeDbTransaction;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiGroup;
import com.jalvizo.imoji.models.User;
import com.jalvizo.imoji.networking.response.StartSessionResponse;
import com.jalvizo.imoji.services.ImojiImageService;

import java.util.LinkedHashMap;

public class StartSessionResponseHelper {
    private final static String logTag = StartSessionResponseHelper.class.getSimpleName();

    public static User storeUser(StartSessionResponse startSessionResponse) {

        // only want one active user at a time
        new Delete().from(User.class).execute();

        // create user
        User user = new User();
        user.username = startSessionResponse.user.username;
        user.profileImojiId = startSessionResponse.user.profileImojiId;
        user.profileThemeColor = startSessionResponse.user.profileThemeColor;

        // store
        user.save();
        Log.d(logTag, "saving user: " + user.toString());

        // clearCurrentUser runs before getCurrentUser, and both run after the save above, so the
        // lookup sees the new row.
        Utils.clearCurrentUser();
        Utils.getCurrentUser();
        // Login time is stored as milliseconds since the epoch, which needs
        // SharedPreferenceManager.init to have run.
        SharedPreferenceManager.putLong("LOGIN_TIME", System.currentTimeMillis());

        return user;
    }

    public static void saveGroups(final StartSessionResponse startSessionResponse) {

        final LinkedHashMap<String, ImojiGroup> groups = startSessionResponse.groups;
        // A response without groups writes nothing.
        if (groups != null) {
            ProcessSafeDbTransaction.executeTransaction(new ProcessSafeDbTransaction() {
                @Override
                public void run() {
                    // setTransactionSuccessful is reached only when every group saves without
                    // throwing. Otherwise endTransaction in the finally block rolls the whole
                    // batch back.
                    ActiveAndroid.beginTransaction();
                    try {
                        for (ImojiGroup imojiGroup : groups.values()) {
                            saveGroup(imojiGroup);
                        }
                        ActiveAndroid.setTransactionSuccessful();
                    } finally {
                        ActiveAndroid.endTransaction();
                    }
                }
            });
        }
    }

    private static void saveGroup(ImojiGroup imojiGroup) {
        Log.d(logTag, "save to db");


        Log.d(logTag, "login save: " + imojiGroup.toString());

        imojiGroup.state = "SYNCED";
        // The group is saved before its imojis, so each imoji's imojiGroup refers to a stored row.
        imojiGroup.save();

        Log.d(logTag, "group: " + imojiGroup.getId() + " type: " + imojiGroup.groupType);

        if (imojiGroup.imojis != null) {
            for (String key : imojiGroup.imojis.keySet()) {
                Imoji imoji = imojiGroup.imojis.get(key);
                imoji.imojiGroup = imojiGroup;
                // The map key becomes the imoji's id.
                imoji.setImojiId(key);
                imoji.state = "SYNCED";
                imoji.save();
                // The image save is queued only after the imoji row is saved.
                ImojiImageService.saveImojiImageAsync(imoji);
            }
        }
    }
}
