package com.jalvizo.imoji.fragments.messaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.renderscript.ImojiOutline;
import com.jalvizo.imoji.util.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

/**
 * Builds participant rows. The name is always set, but the picture loads only when the
 * participant's imoji has a thumbnail URL.
 */
class ConvoInfoFragment$ParticipantAdapter extends ArrayAdapter<ConvoInfoFragment$ParticipantInfo>
{

    private LayoutInflater inflater;
    final ConvoInfoFragment fragment;

    public ConvoInfoFragment$ParticipantAdapter(ConvoInfoFragment fragment, Context context, int resourceId, List<ConvoInfoFragment$ParticipantInfo> objects)
    {
        super(context, resourceId, objects);
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new row gets a ViewHolder stored in its tag. A recycled row reuses it without new view
        // lookups.
        ConvoInfoFragment$ViewHolder vh = null;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.participant_info_item, parent, false);
            vh = new ConvoInfoFragment$ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ConvoInfoFragment$ViewHolder)convertView.getTag();
        }

        ConvoInfoFragment$ParticipantInfo pInfo = getItem(position);
        vh.participantName.setText(pInfo.displayName);
        // Width and height both use the 56dp dimension in pixels.
        int dim = Utils.getDimenPixelSize(R.dimen.dim_56dp);

        // With no imoji or no thumbnail URL, any pending load is cancelled and the default picture shown.
        if(pInfo.imoji != null && pInfo.imoji.thumbImageUrl != null) {
            Picasso.with(fragment.getActivity())
                    .load(pInfo.imoji.thumbImageUrl)
                    .resize(dim, dim)
                    .centerInside()
                    .transform(new Transformation() {

                        @Override
                        public Bitmap transform(Bitmap arg0)
                        {
                            // The source bitmap is recycled, so only the returned outlined bitmap
                            // may be used afterwards.
                            ImojiOutline io = new ImojiOutline(fragment.getActivity(), arg0, Color.BLACK);
                            Bitmap b = io.createOutline();
                            arg0.recycle();
                            return b;
                        }

                        @Override
                        public String key()
                        {
                            return "outline_" + Color.BLACK;
                        }
                    }).into(vh.profilePhoto);
        } else {
            Picasso.with(fragment.getActivity()).cancelRequest(vh.profilePhoto);
            vh.profilePhoto.setImageResource(R.drawable.ic_default_profile_pic);
        }
        return convertView;
    }

}
