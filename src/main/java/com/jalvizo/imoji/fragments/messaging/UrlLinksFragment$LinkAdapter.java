package com.jalvizo.imoji.fragments.messaging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.models.ShareLink;
import com.squareup.picasso.Picasso;

import java.util.List;

class UrlLinksFragment$LinkAdapter extends ArrayAdapter<ShareLink> {
        final UrlLinksFragment fragment;
        private LayoutInflater inflater;

        public UrlLinksFragment$LinkAdapter(UrlLinksFragment fragment, Context context, int resource, List<ShareLink> objects) {
            super(context, resource, objects);
            this.fragment = fragment;

            // One inflater, created from the given context, serves every row.
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UrlLinksFragment$ViewHolder holder;
            // A new row view gets a ViewHolder in its tag; a reused one gets the holder back, so
            // views are looked up once per row view.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.link_item, parent, false);
                holder = new UrlLinksFragment$ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (UrlLinksFragment$ViewHolder) convertView.getTag();
            }

            final ShareLink link = getItem(position);
            // Each field is set when non-null; a null field clears what the reused view
            // already showed.
            if(link.description != null) {
                holder.description.setText(link.description);
            } else {
                holder.description.setText("");
            }
            if(link.url != null) {
                holder.url.setText(link.url);
            } else {
                holder.url.setText("");
            }
            if(link.imageUrl != null) {
                // Picasso loads the image asynchronously into the row's image view.
                Picasso.with(fragment.getActivity())
                        .load(link.imageUrl)
                        .into(holder.image);
            } else {
                Picasso.with(fragment.getActivity()).cancelRequest(holder.image);
                holder.image.setImageDrawable(null);
            }

            return convertView;
        }

    }
