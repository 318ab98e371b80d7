/*
 * Shows one card image for each entry in a list of deck indexes and dims every row except the one
 * at CardReadingActivity.currentPosition. loadData must run first: it stores the context, parses
 * the bundled tarot_data.json into a TarotDeck with Gson and appends the indexes. Binding looks up
 * each row's card by index and finds its drawable from the card's image name.
 */
package com.sms.tarot.card.read.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sms.tarot.card.read.CardReadingActivity;
import com.sms.tarot.card.read.R;
import com.sms.tarot.card.read.model.TarotDeck;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CardSlideAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Deck indexes per row: ids [5, 12] makes row 0 show card 5 and row 1 show card 12.
     */
    ArrayList<Integer> ids = new ArrayList<>();
    private TarotDeck data;

    @Override
    public int getItemCount() {
        return ids.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public void loadData(Context context, ArrayList<Integer> cardPos) {
        // Needed before readTarotData, which opens the asset through this context.
        this.context = context;
        String tarotData = readTarotData();
        JsonParser parser = new JsonParser();
        JsonElement jsonElement = parser.parse(tarotData);
        Gson gson = new Gson();
        this.data = gson.fromJson(jsonElement, TarotDeck.class);
        ids.addAll(cardPos);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImage((CardSlideViewHolder) holder, position);
    }

    public void bindImage(CardSlideViewHolder holder, int position) {
        // The current row is fully opaque and every other row is drawn at 60% opacity; alpha is
        // set only here, so a row keeps its old look until it is bound again.
        if(CardReadingActivity.currentPosition!=position){
            holder.imageLayout.setAlpha(0.6f);
        }else{
            holder.imageLayout.setAlpha(1f);
        }
        // getIdentifier looks the card's image name up among this package's drawables and returns
        // 0 when no drawable has that name.
        holder.image.setBackgroundResource(context.getResources().getIdentifier(data.getCards().get(ids.get(position)).getImageName(), "drawable", context.getPackageName()));
    }

    public CardSlideViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // Replaces the context stored by loadData with the parent's context, which binding then
        // uses for resources.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_slide_image, parent, false);
        return new CardSlideViewHolder(view);
    }

    public class CardSlideViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        LinearLayout imageLayout;

        public CardSlideViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            imageLayout=(LinearLayout)itemView.findViewById(R.id.layoutImg);
        }
    }



    public String readTarotData() {
        String json = null;
        try {
            InputStream is = context.getAssets().open("tarot_data.json");
            // The buffer is sized by available() and filled with one read, then decoded as UTF-8;
            // any IOException makes the method return null.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        return json;
    }
}
