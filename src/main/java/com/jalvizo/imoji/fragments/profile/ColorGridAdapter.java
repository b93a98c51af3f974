package com.jalvizo.imoji.fragments.profile;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvizo.imoji.Constants;
import com.jalvizo.imoji.ProfileUtils;
import com.jalvizo.imoji.fbmessenger.prod.R;

/**
 * ProfileFragment's grid of the colors in profile_colors. A tap only picks the color as the
 * fragment's pendingProfileColor (it is stored when the user taps Done); the picked cell, or else
 * the cell of the saved color, shows a stroke in its own color. resetColours drops the picks of
 * the current edit.
 */
public class ColorGridAdapter extends RecyclerView.Adapter {

    final ProfileFragment fragment;
    int[] colors;
    View selectedView;
    private Context context;
    private LayoutInflater inflater;
    private int cellPadding;

    public ColorGridAdapter(ProfileFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.colors = fragment.getResources().getIntArray(R.array.profile_colors);
    }

    @Override
    public ProfileInfoFragment.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.profile_color_cell_item, parent, false);
        ProfileInfoFragment.ViewHolder holder = new ProfileInfoFragment.ViewHolder(view);
        float cellWidth = (float) Constants.shorterSide * 0.15f;
        float cellHeight = cellWidth / 1.2205882F;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = (int) cellWidth;
        lp.height = (int) cellHeight;
        view.setLayoutParams(lp);
        this.cellPadding = (int) ((float) Constants.shorterSide * 0.02f / 2.0f);
        view.setPadding(this.cellPadding, this.cellPadding, this.cellPadding, this.cellPadding);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final ProfileInfoFragment.ViewHolder holder = (ProfileInfoFragment.ViewHolder) viewHolder;
        holder.colorButton.setImageDrawable(new ColorDrawable(this.colors[position]));
        // A pick made in this edit wins over the saved color.
        int shownColor = ProfileFragment.lastColorIndex != -1
                ? this.colors[ProfileFragment.lastColorIndex] : ProfileUtils.getSavedProfileColor();
        if (shownColor == this.colors[position]) {
            this.selectedView = holder.itemView;
            drawSelectionBorder(holder.itemView, this.colors[position]);
        } else {
            clearSelectionBorder(holder.itemView);
        }

        holder.colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedView != null) {
                    clearSelectionBorder(selectedView);
                }
                // The first pick of an edit remembers what was shown before, for resetColours.
                if (fragment.pendingProfileColor == -1) {
                    ProfileFragment.previousColorIndex = ProfileFragment.lastColorIndex;
                }
                ProfileFragment.lastColorIndex = position;
                fragment.pendingProfileColor = colors[position];
                selectedView = holder.itemView;
                drawSelectionBorder(holder.itemView, colors[position]);
            }
        });
    }

    /**
     * Shows again the selection the grid had before the first pick of this edit.
     */
    public void resetColours() {
        ProfileFragment.lastColorIndex = ProfileFragment.previousColorIndex;
        notifyDataSetChanged();
    }

    private void drawSelectionBorder(View v, int color) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setStroke(this.cellPadding / 2, color);
        if (Build.VERSION.SDK_INT >= 16) {
            v.setBackground(gd);
        } else {
            v.setBackgroundDrawable(gd);
        }
    }

    private void clearSelectionBorder(View v) {
        if (Build.VERSION.SDK_INT >= 16) {
            v.setBackground((Drawable) null);
        } else {
            v.setBackgroundDrawable((Drawable) null);
        }
    }

    @Override
    public int getItemCount() {
        return this.colors.length;
    }
}
