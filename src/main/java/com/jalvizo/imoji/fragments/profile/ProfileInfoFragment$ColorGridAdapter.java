package com.jalvizo.imoji.fragments.profile;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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
 * Grid of the colors in profile_colors. The selected cell shows a stroke in its own color, drawn
 * as the cell background.
 */
public class ProfileInfoFragment$ColorGridAdapter extends RecyclerView.Adapter {

    final ProfileInfoFragment fragment;
    int[] colors;
    View selectedView;
    private Context context;
    private LayoutInflater inflater;
    private int cellPadding;

    public ProfileInfoFragment$ColorGridAdapter(ProfileInfoFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.colors = fragment.getResources().getIntArray(R.array.profile_colors);
    }

    @Override
    public ProfileInfoFragment$ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createColorCell(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindColorCell((ProfileInfoFragment$ViewHolder) holder, position);
    }

    public ProfileInfoFragment$ViewHolder createColorCell(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.profile_color_cell_item, parent, false);
        ProfileInfoFragment$ViewHolder holder = new ProfileInfoFragment$ViewHolder(view);
        // Cell sizes come from Constants.shorterSide. Example: 1080 gives a 162 px wide cell, 132
        // px high.
        float cellWidth = (float) Constants.shorterSide * 0.15f;
        float cellHeight = cellWidth / 1.2205882F;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = (int) cellWidth;
        lp.height = (int) cellHeight;
        view.setLayoutParams(lp);
        // Same value on every cell creation: 1080 gives 10 px padding, and the border stroke is
        // half of it, 5 px.
        this.cellPadding = (int) ((float) Constants.shorterSide * 0.02f / 2.0f);
        view.setPadding(this.cellPadding, this.cellPadding, this.cellPadding, this.cellPadding);
        return holder;
    }

    public void bindColorCell(ProfileInfoFragment$ViewHolder holder, int position) {
        holder.colorButton.setImageDrawable(new ColorDrawable(this.colors[position]));
        holder.itemView.setBackgroundResource(0);
        // The static index is used once and reset, so later binds fall back to the saved color.
        if (ProfileInfoFragment.selectedColorIndex == position) {
            ProfileInfoFragment.selectedColorIndex = -1;
            this.drawSelectionBorder(holder.itemView, ProfileInfoFragment.selectedColor);
            ProfileInfoFragment.selectedColor = -1;
        } else if (ProfileUtils.getSavedProfileColor() == this.colors[position]) {
            // Only this path sets selectedView, letting the next click clear the saved cell's
            // border.
            this.selectedView = holder.itemView;
            this.drawSelectionBorder(holder.itemView, this.colors[position]);
        }

        holder.colorButton.setOnClickListener(new ProfileInfoFragment$ColorGridAdapter$1(this, position));
    }

    static void applySelectionBorder(ProfileInfoFragment$ColorGridAdapter adapter, View view, int color) {
        adapter.drawSelectionBorder(view, color);
    }

    private void drawSelectionBorder(View v, int color) {
        GradientDrawable gd = new GradientDrawable();
        // Shape 0 is GradientDrawable.RECTANGLE.
        gd.setShape(0);
        gd.setStroke(this.cellPadding / 2, color);
        // setBackground exists only from API 16.
        if (Build.VERSION.SDK_INT >= 16) {
            v.setBackground(gd);
        } else {
            v.setBackgroundDrawable(gd);
        }

    }

    @Override
    public int getItemCount() {
        return this.colors.length;
    }
}
