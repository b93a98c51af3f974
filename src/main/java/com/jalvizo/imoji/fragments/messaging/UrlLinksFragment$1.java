package com.jalvizo.imoji.fragments.messaging;

import android.os.AsyncTask;

import com.activeandroid.query.Select;
import com.jalvizo.imoji.models.ShareLink;

/**
 * Queries every ShareLink in the background, then builds the adapter on the main thread.
 */
class UrlLinksFragment$1 extends AsyncTask<Void, Void, Void> {
        final UrlLinksFragment fragment;

        UrlLinksFragment$1(UrlLinksFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected Void doInBackground(Void[] voids){
            return loadLinks(voids);
        }

        protected Void loadLinks(Void... voids){
            // Stored on the fragment before the post, so the main-thread runnable reads the
            // finished list.
            fragment.links = new Select().from(ShareLink.class).execute();

            // build the adapter back on the main thread
            fragment.handler.post(new UrlLinksFragment$1$1(this));
            return null;
        }

    }
