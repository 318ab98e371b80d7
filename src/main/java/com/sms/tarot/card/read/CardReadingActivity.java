/*
 * Shows the cards of one reading in two horizontal sliders, card images above and card details
 * below, with a banner ad only when the prefs allow it. The card values come from the launching
 * intent and go to both adapters, and each adapter is wrapped so its list loops without end. When
 * a scroll ends on either slider, its listener records the position in a static field and moves
 * the other slider to the same position. A tap on an image scrolls that card to the centre.
 */
package com.sms.tarot.card.read;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sms.tarot.card.read.adapter.CardDetailAdapter;
import com.sms.tarot.card.read.adapter.CardSlideAdapter;
import com.sms.tarot.card.read.utils.CardClickListener;
import com.sms.tarot.card.read.utils.Prefs;
import com.sms.tarot.card.read.utils.RecyclerItemClickListener;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;

public class CardReadingActivity extends BaseAdActivity {

    /**
     * Static, so one value is shared by every instance and outlives the activity. It holds the
     * adapter position where either slider last stopped, which is a position in the looping
     * wrapper rather than a plain index into readingData.
     */
    public static int currentPosition = 0;
    CardSlideAdapter imageAdapter;
    CardDetailAdapter descriptionAdapter;
    DiscreteScrollView imageSlider, descriptionSlider;
    ArrayList<Integer> readingData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_reading);
        if (Prefs.isAdEnabled(getHostActivity()))
            loadBanner(R.id.adLayout);
        imageSlider = findViewById(R.id.imageSlider);
        descriptionSlider = findViewById(R.id.descriptionSlider);
        // Replaces the empty list above; Android returns null when the intent has no such extra,
        // and that null then goes to both adapters.
        readingData = getIntent().getIntegerArrayListExtra("reading_data");
        imageAdapter = new CardSlideAdapter();
        imageAdapter.loadData(this, readingData);
        imageSlider.setItemTransitionTimeMillis(100);
        // The centred card is drawn at 1.07 times its size, and cards further off shrink toward
        // 0.6, scaled about their centres.
        imageSlider.setItemTransformer(new ScaleTransformer.Builder()
                .setMaxScale(1.07f)
                .setMinScale(0.6f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.CENTER)
                .build());
        // With fling sliding off, a fast swipe moves by one card rather than coasting through
        // several.
        imageSlider.setSlideOnFling(false);
        imageSlider.setOverScrollEnabled(false);

        descriptionAdapter = new CardDetailAdapter();
        descriptionAdapter.loadData(this, readingData);
        descriptionSlider.setItemTransitionTimeMillis(100);
        descriptionSlider.setItemTransformer(new ScaleTransformer.Builder()
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.CENTER)
                .build());
        descriptionSlider.setSlideOnFling(false);
        descriptionSlider.setOverScrollEnabled(false);

        // Both adapters get the same readingData and the same wrapping, so a position in one
        // slider names the same card in the other. This lets the listeners below pass
        // adapterPosition straight across.
        InfiniteScrollAdapter wrappedImageAdapter = InfiniteScrollAdapter.wrap(imageAdapter);
        imageSlider.setAdapter(wrappedImageAdapter);

        InfiniteScrollAdapter wrappedDescriptionAdapter = InfiniteScrollAdapter.wrap(descriptionAdapter);
        descriptionSlider.setAdapter(wrappedDescriptionAdapter);

        // keep both sliders showing the same card
        imageSlider.addScrollStateChangeListener(new DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>() {
            @Override
            public void onScroll(float currentItemOffset, int adapterPosition, int position, RecyclerView.ViewHolder currentHolder, RecyclerView.ViewHolder newCurrentItemViewHolder) {

            }

            @Override
            public void onScrollStart(RecyclerView.ViewHolder viewHolder, int adapterPosition) {

            }

            @Override
            public void onScrollEnd(RecyclerView.ViewHolder viewHolder, int adapterPosition) {
                currentPosition = adapterPosition;
                descriptionSlider.smoothScrollToPosition(adapterPosition);
            }
        });

        descriptionSlider.addScrollStateChangeListener(new DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>() {
            @Override
            public void onScroll(float currentItemOffset, int adapterPosition, int position, RecyclerView.ViewHolder currentHolder, RecyclerView.ViewHolder newCurrentItemViewHolder) {

            }

            @Override
            public void onScrollStart(RecyclerView.ViewHolder viewHolder, int adapterPosition) {

            }

            @Override
            public void onScrollEnd(RecyclerView.ViewHolder viewHolder, int adapterPosition) {
                currentPosition = adapterPosition;
                imageSlider.smoothScrollToPosition(adapterPosition);
            }
        });

        imageSlider.addOnItemTouchListener(new RecyclerItemClickListener(this, imageSlider, new CardClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // A tap on a side card brings it to the centre, and the end of that scroll then
                // moves the detail slider too.
                imageSlider.smoothScrollToPosition(position);
            }

            @Override
            public void onItemLongClick(View v, int position) {

            }
        }));

    }

}
