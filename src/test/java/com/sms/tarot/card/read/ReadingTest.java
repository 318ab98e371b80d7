/*
 * Starts CardReadingActivity with three deck indices and checks its two DiscreteScrollViews: both
 * hold the three cards, the centred details page shows the title and description that
 * tarot_data.json gives for that card, and the image slider shows each card's face. Scrolling the
 * details slider must move the image slider to the same position, and tapping a face that is
 * off-centre must centre it, with the details following. centred finds the middle child by
 * geometry, so each check follows an idle that lets the smooth scroll finish.
 */
package com.sms.tarot.card.read;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sms.tarot.card.read.model.TarotCard;
import com.sms.tarot.card.read.model.TarotDeck;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reading: each picked card's face, title and description; the two sliders kept on
 * the same card; a tap on a face centres it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    /**
     * Indices into the deck's card list; reading position i shows deck card CARDS.get(i).
     */
    private static final List<Integer> CARDS = Arrays.asList(5, 40, 77);

    @Test
    public void slidersShowEachCardAndStayTogether() throws Exception {
        // Passed as an ArrayList<Integer> under reading_data, the extra that SpreadTest reads from
        // CategoryDetailsActivity's intent.
        Intent intent = new Intent().putExtra("reading_data", new ArrayList<>(CARDS));
        CardReadingActivity activity = Robolectric.buildActivity(CardReadingActivity.class, intent).setup().get();
        // One second of looper time lets both sliders lay out and settle.
        idle();
        DiscreteScrollView images = activity.findViewById(R.id.imageSlider);
        DiscreteScrollView details = activity.findViewById(R.id.descriptionSlider);
        assertEquals(3, images.getAdapter().getItemCount());
        assertEquals(3, details.getAdapter().getItemCount());
        assertShows(activity, details, 0);
        assertEquals(0, images.getChildAdapterPosition(centred(images)));
        assertFace(images, 0);
        // Position 1 is already bound, because the neighbouring face is laid out next to the
        // centred one.
        assertFace(images, 1);

        // Only the details slider is scrolled; the next assertion shows that the image slider
        // follows it.
        details.smoothScrollToPosition(2);
        idle();
        assertEquals(2, images.getChildAdapterPosition(centred(images)));
        assertShows(activity, details, 2);
        assertFace(images, 2);

        View face = images.findViewHolderForAdapterPosition(1).itemView;
        // x lies 10 px inside the face's visible left edge, clamped at 0 because the neighbouring
        // page can start off-screen.
        float x = Math.max(face.getLeft(), 0) + 10, y = face.getTop() + face.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        images.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up 50 ms apart at the same point form a tap.
        images.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertEquals(1, images.getChildAdapterPosition(centred(images)));
        assertShows(activity, details, 1);
    }

    /** The centred page of the details slider shows the title and description of reading card i. */
    private static void assertShows(CardReadingActivity activity, RecyclerView details, int i) throws Exception {
        View page = centred(details);
        assertEquals(i, details.getChildAdapterPosition(page));
        // The deck is parsed again from the tarot_data.json asset on each call, so the expected
        // text comes from the same data the app reads.
        TarotCard card = new Gson().fromJson(new InputStreamReader(activity.getAssets().open("tarot_data.json")),
                TarotDeck.class).getCards().get(CARDS.get(i));
        assertEquals(card.getTitle(), ((TextView) page.findViewById(R.id.card_title)).getText().toString());
        assertEquals(card.getDescription(), ((TextView) page.findViewById(R.id.description)).getText().toString());
    }

    private static void assertFace(RecyclerView images, int i) throws Exception {
        View image = images.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.image);
        // The expected resource id comes from TodayTarotTest.faceOf for the card's deck index.
        assertEquals(TodayTarotTest.faceOf(CARDS.get(i)), shadowOf(image.getBackground()).getCreatedFromResId());
    }

    private static View centred(RecyclerView slider) {
        for (int i = 0; i < slider.getChildCount(); i++) {
            View child = slider.getChildAt(i);
            // A child counts as centred when its midpoint is within 1 px of the slider's, since
            // integer halving can leave them 1 apart.
            if (Math.abs((child.getLeft() + child.getRight()) / 2 - slider.getWidth() / 2) <= 1) return child;
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
