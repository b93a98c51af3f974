package com.jalvizo.imoji.fragments.profile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

public class ProfileInfoFragment$ViewHolder extends RecyclerView.ViewHolder {

    ImageButton colorButton;

    public ProfileInfoFragment$ViewHolder(View view) {
        super(view);
        // Binds colorButton in the constructor, so it is set before the adapter binds the cell.
        ButterKnife.inject(this, view);
    }
}
