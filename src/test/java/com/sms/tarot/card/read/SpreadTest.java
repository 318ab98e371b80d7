/*
 * Opens CategoryDetailsActivity for a given spread and plays picks by dispatching a down and an up
 * on the first card back of the rvCards strip, then advancing the main looper while the card moves
 * into its slot. Slot views are found by resource name (card_default, card and num plus the slot
 * number), so the checks work for any spread. The first test follows spread 5 through its three
 * picks and the reading intent. The second checks every spread's slot count, that the reading is
 * refused while one slot is empty, and that a full spread yields that many distinct cards.
 */
package com.sms.tarot.card.read;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A spread: its slots, the strip of 15 card backs, picks that reveal cards in the slots,
 * the "select all cards" check and the reading of the picked cards; then, for every spread, its
 * slot count and that the reading needs all of them.
 */
@RunWith(RobolectricTestRunner.class)
public class SpreadTest {
    /**
     * The toast text expected whenever the reading is asked for with a slot still empty.
     */
    private static final String SELECT_ALL = "Please select all cards to get reading.";
    /** Slots of spread N = 1..20. */
    private static final int[] COUNTS = {6, 5, 6, 4, 3, 4, 6, 3, 9, 9, 5, 6, 6, 7, 5, 7, 5, 8, 6, 6};

    @Test
    public void picksFillTheSlotsThenTheReadingOpens() throws Exception {
        // Spread 5 has three slots (COUNTS[4] is 3).
        CategoryDetailsActivity activity = open(5);
        RecyclerView strip = activity.findViewById(R.id.rvCards);
        assertEquals(15, strip.getAdapter().getItemCount());
        // With nothing picked, the reading shows the toast and starts nothing.
        activity.findViewById(R.id.get_reading).performClick();
        assertEquals(SELECT_ALL, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        for (int slot = 1; slot <= 3; slot++) {
            if (slot == 3) {
                // The last card is tapped, then the strip again while it slides away.
                tap(strip);
                // 1900 ms is less than the 3 s a pick is given, so the tap inside pick lands while
                // the third card is still moving; the count of 12 afterwards shows that the two
                // taps picked only one card.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
            }
            pick(strip);
            // Every pick removes one back from the strip, so 15 - slot backs remain.
            assertEquals(15 - slot, strip.getAdapter().getItemCount());
            // A filled slot shows its card and hides its number.
            assertEquals(View.VISIBLE, slotView(activity, "card", slot).getVisibility());
            assertEquals(View.GONE, slotView(activity, "num", slot).getVisibility());
        }
        // The strip is hidden once all three slots are filled.
        assertEquals(View.GONE, strip.getVisibility());

        activity.findViewById(R.id.get_reading).performClick();
        Intent reading = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardReadingActivity.class.getName(), reading.getComponent().getClassName());
        List<Integer> cards = reading.getIntegerArrayListExtra("reading_data");
        // The three cards in the reading are all different.
        assertEquals(3, new HashSet<>(cards).size());
        for (int slot = 1; slot <= 3; slot++) {
            ImageView face = (ImageView) slotView(activity, "card", slot);
            // The reading list follows slot order: slot n shows the face of cards.get(n - 1).
            assertEquals(TodayTarotTest.faceOf(cards.get(slot - 1)), shadowOf(face.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void everySpreadHasItsSlotsAndNeedsThemAllFilled() {
        for (int category = 1; category <= 20; category++) {
            int count = COUNTS[category - 1];
            CategoryDetailsActivity activity = open(category);
            // Slots 1 to 9 are tried for each view name, and exactly those up to the spread's
            // count must exist.
            for (int slot = 1; slot <= 9; slot++) {
                for (String name : new String[]{"card_default", "card", "num"}) {
                    assertEquals("spread " + category + " " + name + slot, slot <= count, slotView(activity, name, slot) != null);
                }
            }
            RecyclerView strip = activity.findViewById(R.id.rvCards);
            // Picks one card fewer than the spread needs.
            for (int slot = 1; slot < count; slot++) pick(strip);
            // Cleared so that the toast checked next comes from this click and not from an earlier
            // spread.
            ShadowToast.reset();
            activity.findViewById(R.id.get_reading).performClick();
            assertEquals("spread " + category, SELECT_ALL, ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());

            // The last pick fills every slot, so the reading must now start.
            pick(strip);
            activity.findViewById(R.id.get_reading).performClick();
            Intent reading = shadowOf(activity).getNextStartedActivity();
            assertNotNull("spread " + category, reading);
            // The reading carries one distinct card per slot.
            assertEquals(count, new HashSet<>(reading.getIntegerArrayListExtra("reading_data")).size());
        }
    }

    private static CategoryDetailsActivity open(int category) {
        Intent intent = new Intent().putExtra("category", category);
        CategoryDetailsActivity activity = Robolectric.buildActivity(CategoryDetailsActivity.class, intent).setup().get();
        // Idling runs the work the activity posted while it was set up, before the first tap.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View slotView(CategoryDetailsActivity activity, String name, int slot) {
        // The id is looked up by name, for example "num" and 3 give num3; a name the app lacks
        // yields no view.
        return activity.findViewById(activity.getResources().getIdentifier(name + slot, "id", activity.getPackageName()));
    }

    /** A tap on the strip's first card back, then time for it to reach its slot. */
    private static void pick(RecyclerView strip) {
        // Three seconds of looper time let the card finish moving before the next pick or
        // assertion.
        tap(strip);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** A down and an up on the strip's first card back, which its RecyclerItemClickListener sees. */
    private static void tap(RecyclerView strip) {
        // The first child is the leftmost visible back; the tap lands on its centre.
        View card = strip.getChildAt(0);
        float x = card.getLeft() + card.getWidth() / 2f, y = card.getTop() + card.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
