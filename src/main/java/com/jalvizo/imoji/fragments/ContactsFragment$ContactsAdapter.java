package com.jalvizo.imoji.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.models.ImojiContact;
import com.jalvizo.imoji.renderscript.ImojiOutline;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Adapter that shows contacts with a letter header for each group. Row views are reused through a
 * holder stored as the view tag.
 */
class ContactsFragment$ContactsAdapter extends ArrayAdapter<ImojiContact> implements StickyListHeadersAdapter {

        private LayoutInflater inflater;

        public ContactsFragment$ContactsAdapter(Context context, int textViewResourceId, List<ImojiContact> objects) {
        super(context, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        ContactsFragment$ViewHolder holder;

        if (convertView == null) {
        convertView = inflater.inflate(R.layout.contacts_list_item, parent, false);
        holder = new ContactsFragment$ViewHolder(convertView);
        convertView.setTag(holder);
        } else {
        holder = (ContactsFragment$ViewHolder) convertView.getTag();
        }

        ImojiContact contact = getItem(position);

        holder.name.setText(contact.displayName);
        String formatedNumber;
        // The number is shown in national format.
        try {
        Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(contact.number, Locale.getDefault().getCountry());
        formatedNumber = PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        } catch (NumberParseException e) {
        formatedNumber = contact.number;
        }
        holder.phone.setText(formatedNumber);
        holder.phoneType.setText(contact.phoneType);
        // Both branches must set visibility, because reused rows keep the previous contact's
        // state. INVISIBLE keeps the icon's space, so the rows stay aligned.
        if (contact.userId != null && !contact.userId.isEmpty()) {
        holder.onImoji.setVisibility(View.VISIBLE);
        } else {
        holder.onImoji.setVisibility(View.INVISIBLE);
        }

        RequestCreator rc;
        // Contacts without a photo get the default picture, and it also receives the outline.
        if (contact.photoUri != null) {
        rc = Picasso.with(getContext()).load(contact.photoUri);
        } else {
        rc = Picasso.with(getContext())
        .load(R.drawable.ic_default_profile_pic);
        }
        rc
        .transform(new Transformation() {
@Override
public Bitmap transform(Bitmap bitmap) {
        ImojiOutline outliner = new ImojiOutline(getContext(), bitmap, Color.BLACK);
        Bitmap outlined = outliner.createOutline();
        // The input bitmap is recycled, so createOutline() must hand back a different bitmap.
        bitmap.recycle();
        return outlined;
        }

@Override
public String key() {
        // Cache key of the outlined image; it must change whenever the outline color changes.
        return "outline_" + Color.BLACK;
        }
        })
        .into(holder.profilePhoto);

        return convertView;
        }

@Override
public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ContactsFragment$HeaderViewHolder holder;
        if (convertView == null) {
        convertView = inflater.inflate(R.layout.header_item, parent, false);
        holder = new ContactsFragment$HeaderViewHolder(convertView);
        convertView.setTag(holder);
        } else {
        holder = (ContactsFragment$HeaderViewHolder) convertView.getTag();
        }

        ImojiContact contact = getItem(position);

        // Header text is the upper-cased first character of displayName, or "-" when it is null.
        if (contact.displayName != null) {
        CharSequence letter = contact.displayName.subSequence(0, 1);
        String firstLetter = "" + letter.toString().toUpperCase();
        holder.header.setText(firstLetter);
        } else {
        holder.header.setText("-");
        }

        return convertView;
        }

/**
 * Rows with equal ids share a header. The id is the character code of the upper-cased first
 * letter: "anna" gives 'A', which is 65. It takes displayName, else 0, matching the header text.
 */
@Override
public long getHeaderId(int position) {
        ImojiContact contact = getItem(position);

        if (contact.displayName != null) {
        return contact.displayName.subSequence(0, 1).toString().toUpperCase().charAt(0);
        } else {
        return 0;
        }
        }
        }
