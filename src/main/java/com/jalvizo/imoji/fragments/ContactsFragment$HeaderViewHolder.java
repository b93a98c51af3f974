package com.jalvizo.imoji.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.jalvizo.imoji.widget.CustomTextView;

/**
 * Holds the header text view, stored as the header view's tag for reuse.
 */
class ContactsFragment$HeaderViewHolder {
        CustomTextView header;

        public ContactsFragment$HeaderViewHolder(View itemView) {
        ButterKnife.inject(this, itemView);
        }
        }
