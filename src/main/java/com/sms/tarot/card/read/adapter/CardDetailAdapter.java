/*
 * Shows tarot card titles and descriptions, one row for each entry in a list of card indexes.
 * loadData must run before the list is shown: it stores the context, reads the bundled
 * tarot_data.json asset, turns it into a TarotDeck with Gson and appends the given indexes.
 * onCreateViewHolder inflates the detail row, and bindDetails looks up each row's card by its
 * index in the deck.
 */
package com.sms.tarot.card.read.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sms.tarot.card.read.R;
import com.sms.tarot.card.read.model.TarotDeck;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CardDetailAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Deck indexes, one per row: with ids [3, 7], row 1 shows card 7 of the deck.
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
        // Must be set before readTarotData runs, because that method opens the asset through this
        // context.
        this.context = context;
        String tarotData = readTarotData();
        JsonParser parser = new JsonParser();
        JsonElement jsonElement = parser.parse(tarotData);
        Gson gson = new Gson();
        this.data = gson.fromJson(jsonElement, TarotDeck.class);
        // Appends rather than replaces, so calling again adds the new indexes after the earlier
        // ones.
        ids.addAll(cardPos);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDetails((CardDetailViewHolder) holder, position);
    }

    public void bindDetails(CardDetailViewHolder holder, int position) {
        // The stored index must fall within the deck's card list, or get throws.
        holder.title.setText(data.getCards().get(ids.get(position)).getTitle());
        holder.description.setText(data.getCards().get(ids.get(position)).getDescription());
    }

    public CardDetailViewHolder newViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_slide_details, parent, false);
        return new CardDetailViewHolder(view);
    }

    public class CardDetailViewHolder extends RecyclerView.ViewHolder {
        TextView title, description;

        public CardDetailViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.card_title);
            description = (TextView) itemView.findViewById(R.id.description);
        }
    }

    public String readTarotData() {
        String json = null;
        try {
            InputStream is = context.getAssets().open("tarot_data.json");
            // The buffer is sized from available() and filled by a single read, and the bytes are
            // then decoded as UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            // On any read failure the caller gets null instead of the JSON text.
            return null;
        }

        return json;
    }
}
