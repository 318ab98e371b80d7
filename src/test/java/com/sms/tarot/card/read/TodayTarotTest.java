/*
 * Drives TodayTarotActivity under Robolectric, moving the main looper's clock forward by hand with
 * idle, and checks the daily draw through the preferences it writes. The draw must be three
 * distinct cards in today_tarot1 to today_tarot3, kept unchanged once today_tarot is true. Each
 * tap on a card back is checked against the drawable that card's face must come from, looked up
 * through the deck asset. The reading button must start CardReadingActivity with the drawn list,
 * and a drag and a fling on the fan are checked through the top card's rotation.
 */
package com.sms.tarot.card.read;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sms.tarot.card.read.model.TarotDeck;
import com.sms.tarot.card.read.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Today's tarot: the date, the daily draw of three distinct cards (redrawn only while
 * today_tarot is false), picks by tapping card backs, the reading of the three, and the fan
 * turned by drag and fling.
 */
@RunWith(RobolectricTestRunner.class)
public class TodayTarotTest {
    /**
     * Face views in pick order: the first pick shows in tarot_choose_view1, the third in
     * tarot_choose_view3.
     */
    private static final int[] FACES = {R.id.tarot_choose_view1, R.id.tarot_choose_view2, R.id.tarot_choose_view3};

    @Test
    public void threeTapsPickTodaysCardsAndOpenTheirReading() throws Exception {
        TodayTarotActivity activity = Robolectric.buildActivity(TodayTarotActivity.class).setup().get();
        // Two seconds of looper time let work the activity posted with a delay run before the date
        // and the draw are read.
        idle(2000);
        assertEquals(new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date()),
                ((TextView) activity.findViewById(R.id.today_date)).getText().toString());
        // A missing key reads as -1, so an undrawn card fails the range check below.
        List<Integer> drawn = stored();
        assertEquals(3, new HashSet<>(drawn).size());
        // Each value indexes the deck's card list that faceOf reads.
        for (int card : drawn) assertTrue(card >= 0 && card <= 77);

        ViewGroup fan = activity.findViewById(R.id.card_layout);
        assertEquals(29, fan.getChildCount());
        for (int pick = 0; pick < 3; pick++) {
            // Child 28 is the last child, so it is drawn on top; the picks take children 28, 27
            // and 26 in turn.
            View card = fan.getChildAt(28 - pick);
            card.findViewById(R.id.card_view).performClick();
            idle(2000);
            ImageView face = card.findViewById(FACES[pick]);
            assertEquals(View.VISIBLE, face.getVisibility());
            // The shadow gives the resource id the drawable was loaded from, so pick n must show
            // the face of drawn card n.
            assertEquals(faceOf(drawn.get(pick)), shadowOf(face.getDrawable()).getCreatedFromResId());
        }
        assertTrue(Prefs.getBoolean(activity, "today_tarot", false));

        // The loop keeps the last get_reading button that is shown on any of the 29 cards.
        View button = null;
        for (int i = 0; i < fan.getChildCount(); i++) {
            View candidate = fan.getChildAt(i).findViewById(R.id.get_reading);
            if (candidate.isShown()) button = candidate;
        }
        button.performClick();
        // Robolectric records the intent passed to startActivity without starting the activity,
        // and this call hands it back.
        Intent reading = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardReadingActivity.class.getName(), reading.getComponent().getClassName());
        // The extra must hold the same cards in draw order.
        assertEquals(drawn, reading.getIntegerArrayListExtra("reading_data"));
    }

    @Test
    public void cardsAreRedrawnOnlyWhileTodayIsNotPicked() throws Exception {
        // The flag and the placeholder cards are stored before the activity starts. Since {0, 0,
        // 0} gives a set of size 1, the size-3 check below proves the start redrew.
        store(false, 0, 0, 0);
        TodayTarotActivity activity = Robolectric.buildActivity(TodayTarotActivity.class).setup().get();
        assertEquals(3, new HashSet<>(stored()).size());
        // A hundred direct calls make an occasional duplicate or out-of-range draw likely to show;
        // each call must replace all three cards.
        for (int run = 0; run < 100; run++) {
            activity.generateDailyCards();
            assertEquals(3, new HashSet<>(stored()).size());
            for (int card : stored()) assertTrue(card >= 0 && card <= 77);
        }

        // With today picked, 5, 40 and 77 must survive the start unchanged. The top card must then
        // show them face up with its reading button, with no taps needed.
        store(true, 5, 40, 77);
        activity = Robolectric.buildActivity(TodayTarotActivity.class).setup().get();
        assertEquals(Arrays.asList(5, 40, 77), stored());
        View top = ((ViewGroup) activity.findViewById(R.id.card_layout)).getChildAt(28);
        assertEquals(View.GONE, top.findViewById(R.id.card_view).getVisibility());
        for (int pick = 0; pick < 3; pick++) {
            ImageView face = top.findViewById(FACES[pick]);
            assertTrue(face.isShown());
            assertEquals(faceOf(stored().get(pick)), shadowOf(face.getDrawable()).getCreatedFromResId());
        }
        assertTrue(top.findViewById(R.id.get_reading).isShown());
    }

    /** The fan times a fling with System.currentTimeMillis: instrumenting its package puts that on the Robolectric clock. */
    @Test
    @Config(instrumentedPackages = "com.sms.tarot.card.read.Views")
    public void dragAndFlingTurnTheFan() {
        TodayTarotActivity activity = Robolectric.buildActivity(TodayTarotActivity.class).setup().get();
        idle(2000);
        ViewGroup fan = activity.findViewById(R.id.card_layout);
        View top = fan.getChildAt(28).findViewById(R.id.outer_card_view);
        float start = top.getRotation();
        // The touch stays at one x, 100 px right of the fan's middle, and moves in y around
        // centreY, half the larger side. For a 1080 x 1920 fan that is x 640, with y going from
        // 940 down to 980.
        float x = fan.getWidth() / 2f + 100, centreY = Math.max(fan.getWidth(), fan.getHeight()) / 2f;
        touch(fan, MotionEvent.ACTION_DOWN, x, centreY - 20);
        // The moves go to offsets -10, 0, 10 and 20 from centreY, 50 ms of clock apart, so the
        // gesture has a time span from which a fling speed can follow.
        for (int step = -10; step <= 20; step += 10) {
            idle(50);
            touch(fan, MotionEvent.ACTION_MOVE, x, centreY + step);
        }
        float dragged = top.getRotation();
        // A delta of 1 means the drag must turn the top card by more than one degree.
        assertNotEquals(start, dragged, 1);
        // The whole fan turns by the same angle; the bottom card rests at 172 degrees.
        assertEquals(dragged - start, fan.getChildAt(0).findViewById(R.id.outer_card_view).getRotation() - 172, 0.01);

        // The lift happens at the last move's point, so only the speed of the earlier moves can
        // carry the fan on.
        touch(fan, MotionEvent.ACTION_UP, x, centreY + 20);
        idle(200);
        // 200 ms after the lift, the fling must have turned the fan more than a degree past where
        // the drag left it.
        float flung = top.getRotation();
        assertNotEquals(dragged, flung, 1);
        // Five more seconds let the fling come to rest; after that, one more second must leave the
        // rotation exactly unchanged.
        idle(5000);
        float stopped = top.getRotation();
        idle(1000);
        assertEquals(stopped, top.getRotation(), 0);
    }

    private static void idle(long millis) {
        // Runs every task due within the window and moves the Robolectric clock forward, which
        // SystemClock.uptimeMillis reads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void touch(View view, int action, float x, float y) {
        // The down time and the event time both take the current Robolectric uptime; the final 0
        // is the meta state.
        long now = SystemClock.uptimeMillis();
        // Dispatching to the fan, as its parent would, lets the fan's own touch handling and that
        // of its children see the event.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static List<Integer> stored() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The list is in pick order, with -1 for any key never written.
        return Arrays.asList(Prefs.getInt(context, "today_tarot1", -1),
                Prefs.getInt(context, "today_tarot2", -1), Prefs.getInt(context, "today_tarot3", -1));
    }

    private static void store(boolean picked, int first, int second, int third) {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // These are the keys the activity reads when it starts, so this must run before
        // buildActivity.
        Prefs.putBoolean(context, "today_tarot", picked);
        Prefs.putInt(context, "today_tarot1", first);
        Prefs.putInt(context, "today_tarot2", second);
        Prefs.putInt(context, "today_tarot3", third);
    }

    /** The drawable of a deck card's face, by the imageName that tarot_data.json gives. */
    static int faceOf(int card) throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The deck is parsed again on every call, and card indexes its card list, so an index past
        // the end throws.
        TarotDeck deck = new Gson().fromJson(new InputStreamReader(context.getAssets().open("tarot_data.json")), TarotDeck.class);
        // getIdentifier gives 0 when no drawable has that name.
        return context.getResources().getIdentifier(deck.getCards().get(card).getImageName(), "drawable", context.getPackageName());
    }
}
