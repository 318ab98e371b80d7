/*
 * Opens CategoriesActivity and checks its grid: 20 items in two columns, where the item at adapter
 * position 3 shows drawable thumb_4 and a tap on it starts CategoryDetailsActivity with extra
 * category 4.
 */
package com.sms.tarot.card.read;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Random patterns: a two-column grid of the 20 spreads; a tap on one opens that spread.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    @Test
    public void gridOfTwentySpreadsOpensTheTappedOne() {
        CategoriesActivity activity = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rvCategories);
        assertEquals(20, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        // Adapter positions start at 0, while thumbnails and spreads are numbered from 1, so
        // position 3 holds thumb_4 and opens category 4.
        ImageView thumb = grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.category_img);
        assertEquals(activity.getResources().getIdentifier("thumb_4", "drawable", activity.getPackageName()),
                shadowOf(thumb.getDrawable()).getCreatedFromResId());
        thumb.performClick();
        Intent spread = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryDetailsActivity.class.getName(), spread.getComponent().getClassName());
        // Read with default 0, so 4 must have been put in the intent.
        assertEquals(4, spread.getIntExtra("category", 0));
    }
}
