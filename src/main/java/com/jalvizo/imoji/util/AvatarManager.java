package com.jalvizo.imoji.util;

import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;

public class AvatarManager {


    public static String getRandomAvatarUri() throws IOException {
        AssetManager am = Utils.getResources().getAssets();
        final String files[] = am.list("avatars");

        // An empty folder gives nextInt(0), which throws IllegalArgumentException.
        return "file:///android_asset/avatars" + File.separator + files[Utils.getRandom().nextInt(files.length)];
    }
}
