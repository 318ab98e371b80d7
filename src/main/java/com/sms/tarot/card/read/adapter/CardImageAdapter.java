/*
 * Adapter for card-image rows whose count comes from an id list the caller hands over through
 * setIds. Each row inflates card_layout, and its holder keeps the card image, the covering rounded
 * view and the entry frame; binding sets nothing on them. removeItem only notifies the
 * RecyclerView, so the caller removes the id from the list first.
 */
package com.sms.tarot.card.read.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.sms.tarot.card.read.R;

import java.util.ArrayList;

public class CardImageAdapter extends RecyclerView.Adapter {

    ArrayList<Integer> ids = new ArrayList<>();
    private Context context;

    public CardImageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return ids.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so a holder made for one position is never
        // recycled into another.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CardImageViewHolder) holder, position);

    }

    public void bindItem(CardImageViewHolder holder, int position) {

    }

    public void setIds(ArrayList<Integer> ids) {
        // Keeps the caller's list itself rather than a copy, so later changes the caller makes to
        // that list change the row count seen here.
        this.ids = ids;
    }

    /**
     * Called after the row is removed from the id list; tells the RecyclerView that it is gone.
     */
    public void removeItem(int position) {
        notifyItemRemoved(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id does not follow its item when rows are removed and the
        // rest shift up.
        return position;
    }

    public CardImageViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layout, parent, false);
        return new CardImageViewHolder(view);
    }

    public class CardImageViewHolder extends RecyclerView.ViewHolder {
        ImageView cardImage;
        RoundedImageView hideView;
        FrameLayout entryLayout;

        public CardImageViewHolder(View itemView) {
            super(itemView);
            cardImage = (ImageView) itemView.findViewById(R.id.cardImageView);
            hideView = (RoundedImageView) itemView.findViewById(R.id.viewTohide);
            entryLayout = (FrameLayout) itemView.findViewById(R.id.entry);
        }
    }
}
