package com.jalvizo.imoji.fragments.messaging;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;

/**
 * One inbox row. checkBox marks the row as picked in the share screen, which keeps its map of
 * picked positions in the checkBox's tag.
 */
class InboxAdapter$ViewHolder extends RecyclerView.ViewHolder {
    ImageView photo;
    TextView convoName;
    TextView time;
    TextView lastMessage;
    TextView badge;
    View checkBox;

    InboxAdapter$ViewHolder(View itemView) {
        super(itemView);
        photo = ButterKnife.findById(itemView, R.id.iv_profile_photo);
        convoName = ButterKnife.findById(itemView, R.id.tv_convo_name);
        time = ButterKnife.findById(itemView, R.id.tv_time);
        lastMessage = ButterKnife.findById(itemView, R.id.tv_last_message);
        badge = ButterKnife.findById(itemView, R.id.tv_badge);
        checkBox = ButterKnife.findById(itemView, android.R.id.checkbox);
    }
}
