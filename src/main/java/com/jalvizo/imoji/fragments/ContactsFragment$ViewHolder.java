package com.jalvizo.imoji.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.widget.CustomTextView;

/**
 * Caches the row's views in the row tag, so reused rows skip the lookups.
 */
class ContactsFragment$ViewHolder {
        public ContactsFragment$ViewHolder(View itemView) {
        ButterKnife.inject(this, itemView);
        }

        ImageView profilePhoto;
        CustomTextView name;
        CustomTextView phone;
        CustomTextView phoneType;
        ImageView onImoji;
        }
