package com.jalvizo.imoji.events;

import android.support.v4.app.Fragment;

/**
 * Has no constructor, so fragment stays null until a caller assigns it.
 */
public class Events$OnMainActivityPageSelected {
        public Fragment fragment;
    }
