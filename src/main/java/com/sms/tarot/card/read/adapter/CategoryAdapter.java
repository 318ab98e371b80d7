/*
 * Shows a fixed grid of 20 category thumbnails, thumb_1 to thumb_20. Tapping a thumbnail opens
 * CategoryDetailsActivity with that category's number. Each thumbnail is sized as a square from
 * the RecyclerView's measured width, so setRecyclerView must be called before any row is bound.
 */
package com.sms.tarot.card.read.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sms.tarot.card.read.CategoryDetailsActivity;
import com.sms.tarot.card.read.R;
import com.sms.tarot.card.read.utils.Logger;

public class CategoryAdapter extends RecyclerView.Adapter {

    private Context context;
    RecyclerView recyclerView;

    @Override
    public int getItemCount() {
        // The count is fixed and does not come from data, so drawables thumb_1 to thumb_20 are
        // expected to exist.
        return 20;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are never recycled across positions.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategory((CategoryViewHolder) holder, position);
    }

    public void bindCategory(CategoryViewHolder holder, final int position) {
        int recyclerViewWidth=recyclerView.getMeasuredWidth();
        Logger.log("adapter_height_width_portrait==>",recyclerViewWidth+"___"+recyclerView.getMeasuredHeight());
        // Subtracts 70 px and halves the rest, giving two squares per row: with a measured width
        // of 1080 px, each side is (1080 - 70) / 2 = 505 px.
        recyclerViewWidth=(recyclerViewWidth-70)/2;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(recyclerViewWidth,recyclerViewWidth);
        holder.image.setLayoutParams(params);
        Logger.log("adapter_img==>","thumb_"+(position+1));
        // Positions start at 0 and drawable names at 1, so position 0 loads thumb_1.
        holder.image.setImageResource(context.getResources().getIdentifier("thumb_" + (position + 1), "drawable", context.getPackageName()));
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CategoryDetailsActivity.class);
                // Sends a category number from 1 to 20, the same number as the thumbnail that was
                // tapped.
                intent.putExtra("category", position + 1);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public CategoryViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // The context captured here is what bindCategory uses for resources and for starting the
        // activity.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_category_list, parent, false);
        return new CategoryViewHolder(view);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.category_img);
        }
    }

    public void setRecyclerView(RecyclerView recyclerView){
        this.recyclerView=recyclerView;
    }
}
