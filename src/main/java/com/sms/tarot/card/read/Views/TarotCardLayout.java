/*
 * A fanned deck of tarot card views that the user spins by dragging and picks three cards from.
 * init loads the deck from a JSON asset and inflates 29 card children. setupCards then either
 * shows today's saved picks or animates the cards into a fan. Touch movement becomes an angle
 * around the layout centre, which updateRotation clamps and applies to each visible card, and
 * FlingRunnable keeps the spin going after a fast release. Tapping a card moves it to the next
 * pick slot and flips it face up; after the third pick the other cards slide away and the reading
 * button opens the reading screen after an interstitial. canInteract blocks all touch input while
 * these animations run, and the host context must be a BaseAdActivity.
 */
package com.sms.tarot.card.read.Views;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sms.tarot.card.read.BaseAdActivity;
import com.sms.tarot.card.read.CardReadingActivity;
import com.sms.tarot.card.read.R;
import com.sms.tarot.card.read.model.TarotDeck;
import com.sms.tarot.card.read.utils.Logger;
import com.sms.tarot.card.read.utils.PointFEvaluator;
import com.sms.tarot.card.read.utils.Prefs;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Children are added in index order, so the last one added (index cardCount - 1) is drawn on top.
 */
public class TarotCardLayout extends FrameLayout {

    /**
     * Larger of measured width and height, set in onMeasure. angleOf and quadrantOf take (size/2,
     * size/2) as the rotation centre, so for a 1080x1920 layout the centre is (960, 960).
     */
    private int size;
    /**
     * Signed sum of angle changes in degrees during the current gesture, reset on ACTION_DOWN. It
     * sets the fling speed and decides whether ACTION_UP is consumed.
     */
    private float scrollDistance;
    private float lastX;
    private float lastY;
    /**
     * Wall-clock time of ACTION_DOWN in ms, used with the release time to turn scrollDistance into
     * degrees per second.
     */
    private long touchDownTime;
    /**
     * Bounds in degrees that updateRotation clamps rotationAngle to, after both drag steps and
     * fling steps.
     */
    private static int maxRotation = 110;
    private static int minRotation = -20;
    /**
     * Offset subtracted from every visible card's base rotation in updateRotation.
     */
    private float rotationAngle = 0;
    /**
     * Number of card views inflated in init; only indices 0 to 4 start visible.
     */
    private int cardCount = 29;
    private FlingRunnable flingRunnable;
    /**
     * Release speed in degrees per second that must be exceeded to start a fling.
     */
    private int minFlingVelocity = 100;
    /**
     * True while a FlingRunnable keeps reposting itself; a new ACTION_DOWN clears it.
     */
    private boolean flinging;
    /**
     * Pick-slot containers of the top card; flipCard hides one per flip as pickStep advances.
     */
    View firstCard;
    View secondCard;
    View thirdCard;
    private float initialX, initialY;
    Context context;
    /**
     * Which of the three slots the next tapped card goes to, starting at 1. flipCard raises it
     * only when the flip ends, so during the move and the flip it still names the current slot.
     */
    int pickStep = 1;
    View pickCardMsg;
    View getReadingButton;
    TarotDeck tarotData;
    OnItemClickListener itemClickListener;
    private int cardWidth;
    private int cardHeight;

    /**
     * Display height in pixels, used by animateCardEntrance to place the fan vertically.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Time of the last accepted card tap on the elapsedRealtime clock; taps within 1500 ms of it
     * are ignored.
     */
    private long lastClickTime = 0;
    /**
     * False until an entrance animation or flip ends, or saved picks are shown. While false,
     * dispatchTouchEvent swallows every event, so no drag or tap reaches the cards.
     */
    private boolean canInteract;

    /**
     * Runs right after a tap starts the move, before flipCard raises pickStep, so the check below
     * first passes when the third pick is tapped. For each other child it also wires that child's
     * reading button to the reading screen.
     */
    private void hideOtherCards(int position) {
        for (int count = 0; count < getChildCount(); count++) {
            if (position != count) {
                final View view = getChildAt(count);
                final View innerCardView = view.findViewById(R.id.outer_card_view);
                final View getReadingButton = view.findViewById(R.id.get_reading);
                // Slides the view down by its own height (toY is 1 in RELATIVE_TO_SELF) over 1000
                // ms. When it ends, that child's reading button becomes visible.
                TranslateAnimation myAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                        0, Animation.RELATIVE_TO_SELF,
                        0, Animation.RELATIVE_TO_SELF,
                        0, Animation.RELATIVE_TO_SELF,
                        1);
                myAnimation.setDuration(1000);
                getReadingButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((BaseAdActivity) getContext()).onBackAdCheck();
                        ((BaseAdActivity) getContext()).rotateAd();
                        // The three saved card indices, each 0 when missing, go to
                        // CardReadingActivity as an ArrayList extra under reading_data.
                        ArrayList<Integer> data = new ArrayList<>();
                        data.add(Prefs.getInt(getContext(), "today_tarot1", 0));
                        data.add(Prefs.getInt(getContext(), "today_tarot2", 0));
                        data.add(Prefs.getInt(getContext(), "today_tarot3", 0));
                        // The activity is started only once the interstitial reports onClosed.
                        Intent formIntent = new Intent(getContext(), CardReadingActivity.class);
                        formIntent.putExtra("reading_data", data);
                        ((BaseAdActivity) getContext()).showInterstitial((Activity) getContext(), new BaseAdActivity.InterstitialCallback() {
                            @Override
                            public void onClosed() {
                                getContext().startActivity(formIntent);
                            }
                        });
                    }
                });
                myAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        getReadingButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // Hiding the cards and setting the daily flag happen only from the third pick on;
                // at pickStep 1 or 2 the other cards stay in the fan.
                if (pickStep >= 3 && view != null) {
                    innerCardView.setVisibility(View.GONE);
                    innerCardView.setAnimation(myAnimation);
                    // Set so that setupCards later shows today's picks face up instead of running
                    // the entrance animation.
                    Prefs.putBoolean(getContext(), "today_tarot", true);
                }
            }
        }
    }

    /**
     * Turns the moved card face up in its slot: the card back runs the dismiss animator while the
     * slot view runs the display animator, and both start together.
     */
    private void flipCard(View outerCardView, View chooseTarotView) {
        chooseTarotView.setVisibility(VISIBLE);
        // The slot's card comes from the preference today_tarot1, 2 or 3, selected by pickStep. It
        // is used as an index into the deck's card list, so it must be within that list.
        int cardSelected = Prefs.getInt(getContext(), "today_tarot" + pickStep, 0);
        // The card's image name is resolved to a drawable id at runtime; getIdentifier yields 0
        // for a name it cannot find.
        final int resId = getResources()
                .getIdentifier(tarotData.getCards()
                        .get(cardSelected).getImageName(), "drawable", getContext().getPackageName());
        ((ImageView) chooseTarotView).setImageResource(resId);
        // Disabled so the face-up slot view fires no click.
        chooseTarotView.setEnabled(false);

        AnimatorSet dismissAnim = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.rotate_dismiss);
        AnimatorSet displayAnim = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.rotate_display);
        dismissAnim.setTarget(outerCardView);
        displayAnim.setTarget(chooseTarotView);
        displayAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // As the flip starts, the container for the current slot is hidden; on the third
                // pick, the pick message and the reading button are hidden too.
                if (pickStep == 1) {
                    firstCard.setVisibility(GONE);
                }
                if (pickStep == 2) {
                    secondCard.setVisibility(GONE);
                }
                if (pickStep == 3) {
                    thirdCard.setVisibility(GONE);
                    pickCardMsg.setVisibility(GONE);
                    getReadingButton.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Advancing only after the flip ends means the next tap, allowed once canInteract
                // is true, targets the next slot.
                pickStep++;
                canInteract = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        dismissAnim.start();
        displayAnim.start();
    }


    /**
     * Slides the tapped card from its place in the fan to the slot for the current pick, turning
     * its rotation back to 0 over 1000 ms. When both finish it calls flipCard.
     */
    private void moveCardToCenter(final View tarotChooseView1, final View tarotChooseView2, final View tarotChooseView3, final FrameLayout card1, final FrameLayout card2, final FrameLayout card3, final View innerCardView, final View outerCardView) {
        // The target slot depends on how many cards have already been picked
        View choosenView;
        if (pickStep == 2) {
            choosenView = tarotChooseView2;
        } else if (pickStep == 3) {
            choosenView = tarotChooseView3;
        } else {
            choosenView = tarotChooseView1;
        }
        // The slot's x comes from its position on screen, while its y comes from getY within its
        // parent.
        int[] locationOnScreen = new int[2];
        choosenView.getLocationOnScreen(locationOnScreen);
        float ex = locationOnScreen[0];
        float ey = locationOnScreen[1];

        // Half a width is added here and subtracted again in the end point, so the target x stays
        // at ex: with cardWidth 200 and ex 340 the card ends at x 340. The target y works out to
        // the slot's getY plus half the card height.
        float positionX = ex + cardWidth / 2;
        float positionY = choosenView.getY() + cardHeight;
        Logger.logDebug("card_position==>", positionX + "__" + positionY);

        // Set before the flip so both faces share the same camera distance.
        applyCameraDistance(outerCardView, choosenView);
        // PointFEvaluator interpolates from the card's current x, y to the target, and the update
        // listener writes each value back with setX and setY.
        ValueAnimator moveAnimator = ValueAnimator.ofObject(new PointFEvaluator(),
                new PointF(innerCardView.getX(), innerCardView.getY()),
                new PointF(positionX - cardWidth / 2, positionY - cardHeight / 2));
        moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF pointF = (PointF) animation.getAnimatedValue();
                innerCardView.setX(pointF.x);
                innerCardView.setY(pointF.y);
            }
        });

        // Held in a final local so the end listener can hand the chosen slot to flipCard.
        final View finalSelectedView = choosenView;
        // Runs together with the move so the card arrives upright.
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(innerCardView, "rotation", innerCardView.getRotation(), 0);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(moveAnimator).with(rotateAnimator);
        animatorSet.setDuration(1000);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                flipCard(outerCardView, finalSelectedView);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Angle in degrees of the point as seen from (size/2, size/2), computed as asin of the
     * vertical offset over the distance. Results lie in -90 to 90 and mirror between the left and
     * right halves. With size 1000 and point (800, 900): ox 300, oy 400, distance 500, angle
     * asin(0.8), about 53.13.
     */
    private float angleOf(float x, float y) {
        double ox = x - size / 2.0;
        double oy = y - size / 2.0;
        double arc = Math.asin(oy / Math.hypot(ox, oy));
        return (float) (arc * 180 / Math.PI);
    }

    /**
     * Numbers the quarters around the centre, with y growing downward: 1 top right, 2 top left, 3
     * bottom left, 4 bottom right. Offsets are truncated to int, and a point on an axis counts as
     * non-negative.
     */
    private int quadrantOf(float x, float y) {
        int ox = (int) (x - size / 2);
        int oy = (int) (y - size / 2);
        if (ox >= 0) {
            return oy >= 0 ? 4 : 1;
        } else {
            return oy >= 0 ? 3 : 2;
        }
    }

    public TarotCardLayout(Context context) {
        super(context);
        init(context);
    }

    public TarotCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TarotCardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Loads the deck and builds cardCount children. Each child has the same set of sub-views, but
     * only the last one shows the titles and pick slots.
     */
    private void init(Context context) {
        this.context = context;
        cardWidth = this.context.getResources().getDimensionPixelSize(R.dimen.card_width);
        cardHeight = this.context.getResources().getDimensionPixelSize(R.dimen.card_height);
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // The tarot_data.json asset is parsed with Gson into TarotDeck, whose card list flipCard
        // and setupCards index.
        String loadedData = loadTarotJson();
        JsonElement jsonElement = new JsonParser().parse(loadedData);
        tarotData = new Gson().fromJson(jsonElement, TarotDeck.class);
        for (int count = 0; count < cardCount; count++) {
            // Inflated without attaching, then added at the end of each pass, so the child index
            // equals count.
            View cardView = inflater.inflate(R.layout.layout_circle_card, this, false);
            View frontCard = cardView.findViewById(R.id.card_view);

            final View innerCardView = cardView.findViewById(R.id.outer_card_view);

            final View tarotChooseView1 = cardView.findViewById(R.id.tarot_choose_view1);
            final View tarotChooseView2 = cardView.findViewById(R.id.tarot_choose_view2);
            final View tarotChooseView3 = cardView.findViewById(R.id.tarot_choose_view3);

            final TextView type1Title = (TextView) cardView.findViewById(R.id.type1);
            final TextView type2Title = (TextView) cardView.findViewById(R.id.type2);
            final TextView type3Title = (TextView) cardView.findViewById(R.id.type3);

            final FrameLayout card1Container = (FrameLayout) cardView.findViewById(R.id.card1);
            final FrameLayout card2Container = (FrameLayout) cardView.findViewById(R.id.card2);
            final FrameLayout card3Container = (FrameLayout) cardView.findViewById(R.id.card3);

            final View pickCardMsg = cardView.findViewById(R.id.pick_card_msg);
            View getReadingButton = cardView.findViewById(R.id.get_reading);
            // Position of the first card, read before any layout; setupCards later moves cards 0
            // to 4 to it.
            if (count == 0) {
                initialX = cardView.getX();
                initialY = cardView.getY();
            }
            // Only the first few cards are shown as a stacked deck
            cardView.setVisibility(View.GONE);
            // Stacks cards 0 to 4 diagonally by (5 - count) * 20 px, so card 0 sits 100 px right
            // and down and card 4 sits 20 px.
            if (count >= 0 && count <= 4) {
                cardView.setTranslationX((5 - count) * 20);
                cardView.setTranslationY((5 - count) * 20);
                cardView.setVisibility(View.VISIBLE);
            }

            // Copy of the loop index for the click listener, telling hideOtherCards which child to
            // leave in place.
            final int finalCount = count;
            frontCard.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignores taps within 1500 ms of the last accepted one. elapsedRealtime keeps
                    // counting during sleep and is not moved by clock changes.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                        return;
                    }

                    ((BaseAdActivity) getContext()).onBackAdCheck();
                    ((BaseAdActivity) getContext()).rotateAd();
                    lastClickTime = SystemClock.elapsedRealtime();
                    // Unless a listener was set through setOnItemClickListener, a tap does nothing
                    // beyond the ad calls.
                    if (itemClickListener != null) {
                        // Blocks touches until the flip ends.
                        canInteract = false;
                        moveCardToCenter(tarotChooseView1, tarotChooseView2, tarotChooseView3, card1Container, card2Container, card3Container, innerCardView, frontCard);
                        hideOtherCards(finalCount);
                    }
                }
            });

            // The top-most card holds the three pick slots and the reading button
            if (count == cardCount - 1) {
                type1Title.setVisibility(VISIBLE);
                type2Title.setVisibility(VISIBLE);
                type3Title.setVisibility(VISIBLE);
                card1Container.setVisibility(VISIBLE);
                card2Container.setVisibility(VISIBLE);
                card3Container.setVisibility(VISIBLE);
                pickCardMsg.setVisibility(VISIBLE);
                // The reading button starts visible only if today's picks were already made.
                if (Prefs.getBoolean(getContext(), "today_tarot", false)) {
                    getReadingButton.setVisibility(VISIBLE);
                }
                // These top-card views are the ones flipCard hides.
                firstCard = card1Container;
                secondCard = card2Container;
                thirdCard = card3Container;
                this.pickCardMsg = pickCardMsg;
                this.getReadingButton = getReadingButton;

            } else {

                type1Title.setVisibility(INVISIBLE);
                type2Title.setVisibility(INVISIBLE);
                type3Title.setVisibility(INVISIBLE);
                card1Container.setVisibility(View.GONE);
                card2Container.setVisibility(View.GONE);
                card3Container.setVisibility(View.GONE);
                pickCardMsg.setVisibility(View.GONE);
                getReadingButton.setVisibility(View.GONE);
            }
            addView(cardView);
        }
    }

    /**
     * Gives both views the same camera distance, 16000 scaled by screen density; at density 3.0
     * that is 48000.
     */
    private void applyCameraDistance(View outerCardView, View anotherCardView) {
        int distance = 16000;
        float scale = getResources().getDisplayMetrics().density * distance;
        anotherCardView.setCameraDistance(scale);
        outerCardView.setCameraDistance(scale);
    }

    /**
     * Clamps rotationAngle, then sets each visible card's rotation to (childCount - index) * 8 -
     * 60 - rotationAngle. With 29 children and rotationAngle 0, card 0 sits at 172 degrees and
     * card 28 at -52, 8 degrees apart.
     */
    private void updateRotation() {
        rotationAngle = rotationAngle >= maxRotation ? maxRotation : rotationAngle;
        rotationAngle = rotationAngle <= minRotation ? minRotation : rotationAngle;

        for (int count = 0; count < getChildCount(); count++) {
            View cardView = getChildAt(count);
            View frontCard = cardView.findViewById(R.id.card_view);
            View innerCardView = cardView.findViewById(R.id.outer_card_view);

            final View tarotChooseView1 = cardView.findViewById(R.id.tarot_choose_view1);
            final View tarotChooseView2 = cardView.findViewById(R.id.tarot_choose_view2);
            final View tarotChooseView3 = cardView.findViewById(R.id.tarot_choose_view3);


            final FrameLayout card1Container = (FrameLayout) cardView.findViewById(R.id.card1);
            final FrameLayout card2Container = (FrameLayout) cardView.findViewById(R.id.card2);
            final FrameLayout card3Container = (FrameLayout) cardView.findViewById(R.id.card3);

            final int finalCount = count;
            if (cardView != null && frontCard != null) {
                // The pick handler is reattached on every call and behaves the same as the one set
                // in init.
                frontCard.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                            return;
                        }

                        ((BaseAdActivity) getContext()).onBackAdCheck();
                        ((BaseAdActivity) getContext()).rotateAd();
                        lastClickTime = SystemClock.elapsedRealtime();
                        if (itemClickListener != null) {
                            canInteract = false;
                            moveCardToCenter(tarotChooseView1, tarotChooseView2, tarotChooseView3, card1Container, card2Container, card3Container, innerCardView, frontCard);
                            hideOtherCards(finalCount);
                        }
                    }
                });
            }
            // Gone cards keep whatever rotation they had.
            if (cardView.getVisibility() != View.GONE) {
                innerCardView.setRotation((getChildCount() - count) * 8 - 60 + -rotationAngle);
            }
        }
    }

    /**
     * Prepares every child: wires its reading button, then either shows today's saved picks or
     * starts the entrance animation. It also makes all children visible, including the ones init
     * left gone.
     */
    public void setupCards() {
        for (int i = 0; i < getChildCount(); i++) {
            View cardView = getChildAt(i);
            View frontSideView = cardView.findViewById(R.id.card_view);

            View innerCardView = cardView.findViewById(R.id.outer_card_view);

            View tarotChooseView1 = cardView.findViewById(R.id.tarot_choose_view1);
            View tarotChooseView2 = cardView.findViewById(R.id.tarot_choose_view2);
            View tarotChooseView3 = cardView.findViewById(R.id.tarot_choose_view3);

            View getReadingButton = cardView.findViewById(R.id.get_reading);
            FrameLayout card1Container = (FrameLayout) cardView.findViewById(R.id.card1);
            FrameLayout card2Container = (FrameLayout) cardView.findViewById(R.id.card2);
            FrameLayout card3Container = (FrameLayout) cardView.findViewById(R.id.card3);
            getReadingButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseAdActivity) getContext()).onBackAdCheck();
                    ((BaseAdActivity) getContext()).rotateAd();
                    ArrayList<Integer> data = new ArrayList<>();
                    data.add(Prefs.getInt(getContext(), "today_tarot1", 0));
                    data.add(Prefs.getInt(getContext(), "today_tarot2", 0));
                    data.add(Prefs.getInt(getContext(), "today_tarot3", 0));
                    Intent formIntent = new Intent(getContext(), CardReadingActivity.class);
                    formIntent.putExtra("reading_data", data);
                    ((BaseAdActivity) getContext()).showInterstitial((Activity) getContext(), new BaseAdActivity.InterstitialCallback() {
                        @Override
                        public void onClosed() {
                            getContext().startActivity(formIntent);
                        }
                    });
                }
            });
            // Today's cards were already picked: show them face up
            if (Prefs.getBoolean(getContext(), "today_tarot", false)) {
                // No entrance animation runs in this branch, so touches are allowed at once.
                canInteract = true;
                // Card backs are hidden, and the three slot views show the saved cards, each
                // looked up by index in the deck as flipCard does.
                frontSideView.setVisibility(View.GONE);
                tarotChooseView1.setVisibility(VISIBLE);
                tarotChooseView2.setVisibility(VISIBLE);
                tarotChooseView3.setVisibility(VISIBLE);
                // pickCardMsg is the top card's message view, stored by init.
                pickCardMsg.setVisibility(View.GONE);
                ((ImageView) tarotChooseView1).setImageResource(getResources()
                        .getIdentifier(tarotData.getCards()
                                .get(Prefs.getInt(getContext(), "today_tarot1", 0)).getImageName(), "drawable", getContext().getPackageName()));
                ((ImageView) tarotChooseView2).setImageResource(getResources()
                        .getIdentifier(tarotData.getCards()
                                .get(Prefs.getInt(getContext(), "today_tarot2", 0)).getImageName(), "drawable", getContext().getPackageName()));
                ((ImageView) tarotChooseView3).setImageResource(getResources()
                        .getIdentifier(tarotData.getCards()
                                .get(Prefs.getInt(getContext(), "today_tarot3", 0)).getImageName(), "drawable", getContext().getPackageName()));
                tarotChooseView1.setEnabled(false);
                tarotChooseView2.setEnabled(false);
                tarotChooseView3.setEnabled(false);

            } else {
                // Rotation runs from 0 to -60 and then to the card's fan angle. For child 0 of 29
                // that end angle is 29 * 8 - 60 = 172, matching updateRotation when rotationAngle
                // is 0.
                animateCardEntrance(i, innerCardView, 0, -60, (getChildCount() - i) * 8 - 60);
            }

            // Cards 0 to 4 are moved back to the first card's recorded position.
            if (i >= 0 && i <= 4) {
                cardView.setX(initialX);
                cardView.setY(initialY);
            }

            cardView.setVisibility(View.VISIBLE);

            final int finalI = i;
            // Replaces the tap handler set in init with the same logic.
            frontSideView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                        return;
                    }

                    ((BaseAdActivity) getContext()).onBackAdCheck();
                    ((BaseAdActivity) getContext()).rotateAd();
                    lastClickTime = SystemClock.elapsedRealtime();
                    if (itemClickListener != null) {
                        canInteract = false;
                        moveCardToCenter(tarotChooseView1, tarotChooseView2, tarotChooseView3, card1Container, card2Container, card3Container, innerCardView, frontSideView);
                        hideOtherCards(finalI);
                    }
                }
            });
        }
    }

    /**
     * Moves the inner card left by half a card width, and down to half the screen height minus 0.8
     * card heights, while rotating from "from" to "over"; the turn to "to" starts after that. With
     * a 1920 px screen and card height 300, the y target is 960 - 240 = 720.
     */
    public void animateCardEntrance(final int position, View innerCard, float from, float over, float to) {
        float tranX = cardWidth / 2;
        float tranY = getScreenHeight(context) / 2 - (float) (cardHeight * 0.8);
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(innerCard, "translationX", -tranX);
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(innerCard, "translationY", tranY);
        ObjectAnimator animatorLeft1 = ObjectAnimator.ofFloat(innerCard, "rotation", from, over);
        ObjectAnimator animatorLeft2 = ObjectAnimator.ofFloat(innerCard, "rotation", over, to);
        xAnimator.setInterpolator(new LinearInterpolator());
        yAnimator.setInterpolator(new LinearInterpolator());
        animatorLeft1.setInterpolator(new LinearInterpolator());
        animatorLeft2.setInterpolator(new LinearInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(xAnimator).with(yAnimator).with(animatorLeft1).before(animatorLeft2);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Touches open as soon as any child's entrance animation ends.
                canInteract = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8; returns
     * null if opening or reading throws.
     */
    public String loadTarotJson() {
        String json = null;
        try {
            InputStream is = getContext().getAssets().open("tarot_data.json");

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

    /**
     * Handles the spin gesture here, before children see the event, so a drag that starts on a
     * card still turns the fan.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!canInteract) {
            return true;
        }
        float currentX = event.getX();
        float currentY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = currentX;
                lastY = currentY;
                scrollDistance = 0;
                touchDownTime = System.currentTimeMillis();
                // A touch during a fling stops it and is consumed, so stopping the spin does not
                // also pick a card.
                if (flinging) {
                    removeCallbacks(flingRunnable);
                    flinging = false;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Rotate the fan by the change in angle around the layout centre
                float startAngle = angleOf(lastX, lastY);
                float currentAngle = angleOf(currentX, currentY);
                // asin angles rise downward on both sides of the centre, so the change is negated
                // on the left half. That way a clockwise drag adds to rotationAngle on either
                // side.
                if (quadrantOf(currentX, currentY) == 1 || quadrantOf(currentX, currentY) == 4) {
                    rotationAngle += currentAngle - startAngle;
                    scrollDistance += currentAngle - startAngle;
                } else {
                    rotationAngle -= currentAngle - startAngle;
                    scrollDistance -= currentAngle - startAngle;
                }
                updateRotation();
                // Storing the new point makes each MOVE count only its own change.
                lastX = currentX;
                lastY = currentY;
                break;
            case MotionEvent.ACTION_UP:
                // Speed in degrees per second: 30 degrees over 200 ms gives 150, which is above
                // the 100 threshold, so a fling starts.
                float endTime = (float) (System.currentTimeMillis() - touchDownTime);
                float velocity = scrollDistance * 1000 / endTime;
                if (Math.abs(velocity) > minFlingVelocity && !flinging) {
                    flingRunnable = new FlingRunnable(velocity);
                    // Posted to the view's message queue; the event is consumed so no card
                    // receives a click.
                    post(flingRunnable);
                    return true;
                }
                // A drag consumes the gesture instead of passing it on as a click
                if (Math.abs(scrollDistance) > 0) {
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Takes the size the parent offers in each direction; size, the larger of the two, sets the
     * rotation centre.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        size = Math.max(getMeasuredWidth(), getMeasuredHeight());
    }


    /**
     * Returning true claims ACTION_DOWN when no child does, so the later MOVE and UP events still
     * reach dispatchTouchEvent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * A non-null listener is what lets card taps start a pick.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    // Keeps rotating after a fling, slowing down each frame until the speed drops below a threshold
    private class FlingRunnable implements Runnable {
        /**
         * Degrees per second; the sign sets the spin direction.
         */
        private float velocity;

        public FlingRunnable(float velocity) {
            this.velocity = velocity;
        }

        /**
         * Each 40 ms frame adds velocity / 40 degrees and divides velocity by 1.0666, stopping
         * once the truncated speed is under 20. Starting from 300, the first frame turns 7.5
         * degrees, and about 42 frames pass before the spin stops.
         */
        @Override
        public void run() {
            if ((int) Math.abs(velocity) < 20) {
                flinging = false;
                return;
            }
            flinging = true;
            rotationAngle += velocity / 40;
            velocity /= 1.0666F;
            postDelayed(this, 40);
            updateRotation();
        }
    }

}
