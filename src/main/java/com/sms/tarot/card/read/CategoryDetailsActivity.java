/*
 * Runs one tarot spread. On creation it draws nine distinct card indices and loads the deck from a
 * bundled JSON asset. It then inflates the layout chosen by the "category" extra, which also fixes
 * how many cards must be picked. Each tap on the horizontal face-down strip moves that card to the
 * next empty slot, removes it from the strip and flips the slot to show the next drawn card.
 * selectedCount and isAnimating are shared between the tap handler and the animation callbacks, so
 * only one card moves at a time; after the last flip the strip slides away and the reading button
 * appears.
 */
package com.sms.tarot.card.read;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sms.tarot.card.read.adapter.CardImageAdapter;
import com.sms.tarot.card.read.model.TarotDeck;
import com.sms.tarot.card.read.utils.CardClickListener;
import com.sms.tarot.card.read.utils.Logger;
import com.sms.tarot.card.read.utils.Prefs;
import com.sms.tarot.card.read.utils.RecyclerItemClickListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class CategoryDetailsActivity extends BaseAdActivity {

    TextView readingButton;
    RecyclerView cardRecyclerView;
    CardImageAdapter cardAdapter;
    View defaultCardView1, defaultCardView2, defaultCardView3, defaultCardView4, defaultCardView5, defaultCardView6, defaultCardView7, defaultCardView8, defaultCardView9,
            cardView1, cardView2, cardView3, cardView4, cardView5, cardView6, cardView7, cardView8, cardView9, numView1, numView2, numView3, numView4, numView5, numView6,
            numView7, numView8, numView9;
    LinearLayout ll_current;

    /**
     * Number of slots the chosen spread needs, set in onCreate from the category; it stays 0 when
     * the category is outside 1 to 20, and then the tap guard ignores every tap because 0 already
     * equals selectedCount.
     */
    int requiredCount;
    /**
     * Cards moved so far. It is incremented at tap time, before the move animation starts, so
     * every animation callback reads it as the 1-based number of the slot being filled.
     */
    int selectedCount = 0;
    /**
     * Nine distinct deck indices drawn in pickRandomCards; slot n shows pickedCard n, and the
     * reading receives the first requiredCount of them in slot order.
     */
    int pickedCard1, pickedCard2, pickedCard3, pickedCard4, pickedCard5, pickedCard6, pickedCard7, pickedCard8, pickedCard9;
    TarotDeck tarotDeck;
    /**
     * Ids shown in the strip; filled with 0 to 14 in onCreate and shortened by one index each time
     * a card finishes moving.
     */
    ArrayList<Integer> selectedIndices = new ArrayList<>();
    /**
     * True from a tap until that slot's flip ends, blocking further taps in between.
     */
    boolean isAnimating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_details);
        if (Prefs.isAdEnabled(getHostActivity()))
            loadBanner(R.id.adLayout);
        // Drawn before the deck and layout are set up so that every later step can read
        // pickedCard1 to pickedCard9.
        pickRandomCards();
        String jsonString = loadTarotJson();
        // The asset text is parsed into a TarotDeck whose card list is indexed by the drawn
        // numbers in revealCard.
        JsonElement jsonElement = new JsonParser().parse(jsonString);

        Gson gson = new Gson();
        tarotDeck = gson.fromJson(jsonElement, TarotDeck.class);

        ll_current = findViewById(R.id.category_view);
        cardRecyclerView = findViewById(R.id.rvCards);

        // A missing extra defaults to the first spread. Each branch adds its own layout to the
        // container and sets requiredCount; for example categories 9 and 10 need all nine slots,
        // while categories 5 and 8 need three.
        int category = getIntent().getIntExtra("category", 1);

        if (category == 1) {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_category1, null);
            ll_current.addView(view);
            requiredCount = 6;

        } else if (category == 2) {

            View view = LayoutInflater.from(this).inflate(R.layout.layout_category2, null);
            ll_current.addView(view);
            requiredCount = 5;

        } else if (category == 3) {

            View view = LayoutInflater.from(this).inflate(R.layout.layout_category3, null);
            ll_current.addView(view);
            requiredCount = 6;

        } else if (category == 4) {

            View view = LayoutInflater.from(this).inflate(R.layout.layout_category4, null);
            ll_current.addView(view);
            requiredCount = 4;

        } else if (category == 5) {

            View view = LayoutInflater.from(this).inflate(R.layout.layout_category5, null);
            ll_current.addView(view);
            requiredCount = 3;

        } else if (category == 6) {

            View view = LayoutInflater.from(this).inflate(R.layout.layout_category6, null);
            ll_current.addView(view);
            requiredCount = 4;

        } else if (category == 7) {

            View view = LayoutInflater.from(this).inflate(R.layout.layout_category7, null);
            ll_current.addView(view);
            requiredCount = 6;

        } else if (category == 8) {

            View view = LayoutInflater.from(this).inflate(R.layout.layout_category8, null);
            ll_current.addView(view);
            requiredCount = 3;

        } else if (category == 9) {

            View view = LayoutInflater.from(this).inflate(R.layout.layout_category9, null);
            ll_current.addView(view);
            requiredCount = 9;

        } else if (category == 10) {

            View view = LayoutInflater.from(this).inflate(R.layout.layout_category10, null);
            ll_current.addView(view);
            requiredCount = 9;

        } else if (category == 11) {

            View view = LayoutInflater.from(this).inflate(R.layout.layout_category11, null);
            ll_current.addView(view);
            requiredCount = 5;

        } else if (category == 12) {

            View view = LayoutInflater.from(this).inflate(R.layout.layout_category12, null);
            ll_current.addView(view);

            requiredCount = 6;

        } else if (category == 13) {

            View view = LayoutInflater.from(this).inflate(R.layout.layout_category13, null);
            ll_current.addView(view);
            requiredCount = 6;

        } else if (category == 14) {

            View view = LayoutInflater.from(this).inflate(R.layout.layout_category14, null);
            ll_current.addView(view);
            requiredCount = 7;

        } else if (category == 15) {

            View view = LayoutInflater.from(this).inflate(R.layout.layout_category15, null);
            ll_current.addView(view);
            requiredCount = 5;

        } else if (category == 16) {

            View view = LayoutInflater.from(this).inflate(R.layout.layout_category16, null);
            ll_current.addView(view);
            requiredCount = 7;

        } else if (category == 17) {

            View view = LayoutInflater.from(this).inflate(R.layout.layout_category17, null);
            ll_current.addView(view);

            requiredCount = 5;

        } else if (category == 18) {

            View view = LayoutInflater.from(this).inflate(R.layout.layout_category18, null);
            ll_current.addView(view);
            requiredCount = 8;

        } else if (category == 19) {

            View view = LayoutInflater.from(this).inflate(R.layout.layout_category19, null);
            ll_current.addView(view);
            requiredCount = 6;

        } else if (category == 20) {

            View view = LayoutInflater.from(this).inflate(R.layout.layout_category20, null);
            ll_current.addView(view);
            requiredCount = 6;

        }


        // All nine slot lookups run whatever the spread. A slot is only touched once selectedCount
        // reaches its number, and the tap guard caps selectedCount at requiredCount, so slots
        // above the spread size are never read.
        defaultCardView1 = findViewById(R.id.card_default1);
        defaultCardView2 = findViewById(R.id.card_default2);
        defaultCardView3 = findViewById(R.id.card_default3);
        defaultCardView4 = findViewById(R.id.card_default4);
        defaultCardView5 = findViewById(R.id.card_default5);
        defaultCardView6 = findViewById(R.id.card_default6);
        defaultCardView7 = findViewById(R.id.card_default7);
        defaultCardView8 = findViewById(R.id.card_default8);
        defaultCardView9 = findViewById(R.id.card_default9);

        cardView1 = findViewById(R.id.card1);
        cardView2 = findViewById(R.id.card2);
        cardView3 = findViewById(R.id.card3);
        cardView4 = findViewById(R.id.card4);
        cardView5 = findViewById(R.id.card5);
        cardView6 = findViewById(R.id.card6);
        cardView7 = findViewById(R.id.card7);
        cardView8 = findViewById(R.id.card8);
        cardView9 = findViewById(R.id.card9);

        numView1 = findViewById(R.id.num1);
        numView2 = findViewById(R.id.num2);
        numView3 = findViewById(R.id.num3);
        numView4 = findViewById(R.id.num4);
        numView5 = findViewById(R.id.num5);
        numView6 = findViewById(R.id.num6);
        numView7 = findViewById(R.id.num7);
        numView8 = findViewById(R.id.num8);
        numView9 = findViewById(R.id.num9);

        readingButton = findViewById(R.id.get_reading);
        readingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These ad helpers run on every click, even when the check below rejects it.
                onBackAdCheck();
                rotateAd();
                Logger.log(logTag, "current_" + selectedCount + "__total__" + requiredCount);
                // Refuses to continue until the number of moved cards equals the spread size.
                if (requiredCount != selectedCount) {
                    Prefs.showToast(CategoryDetailsActivity.this, "Please select all cards to get reading.");
                    return;
                }
                ArrayList<Integer> cardNumbers = new ArrayList<>();
                // Collects the first requiredCount drawn cards in slot order; with requiredCount 3
                // the list becomes pickedCard1, pickedCard2, pickedCard3.
                for (int i = 0; i < requiredCount; i++) {
                    if (i == 0)
                        cardNumbers.add(pickedCard1);
                    if (i == 1)
                        cardNumbers.add(pickedCard2);
                    if (i == 2)
                        cardNumbers.add(pickedCard3);
                    if (i == 3)
                        cardNumbers.add(pickedCard4);
                    if (i == 4)
                        cardNumbers.add(pickedCard5);
                    if (i == 5)
                        cardNumbers.add(pickedCard6);
                    if (i == 6)
                        cardNumbers.add(pickedCard7);
                    if (i == 7)
                        cardNumbers.add(pickedCard8);
                    if (i == 8)
                        cardNumbers.add(pickedCard9);
                }

                Intent intent = new Intent(CategoryDetailsActivity.this, CardReadingActivity.class);
                intent.putExtra("reading_data", cardNumbers);
                // The reading screen is started only from the interstitial's close callback, so
                // navigation waits until that callback fires.
                showInterstitial(CategoryDetailsActivity.this, new InterstitialCallback() {
                    @Override
                    public void onClosed() {
                        startActivity(intent);
                    }
                });

            }
        });

        // The strip offers fifteen face-down cards, more than the largest spread of nine, so at
        // least six remain after any spread is complete.
        for (int i = 0; i < 15; i++) {
            selectedIndices.add(i);
        }

        cardAdapter = new CardImageAdapter(this);
        cardAdapter.setIds(selectedIndices);
        cardRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The gap between strip cards is read from an integer resource and applied by
        // SpacingDecoration.
        cardRecyclerView.addItemDecoration(new SpacingDecoration(getResources().getInteger(R.integer.cardItemDecorator)));
        cardRecyclerView.setItemAnimator(new DefaultItemAnimator());
        cardRecyclerView.setAdapter(cardAdapter);

        cardRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, cardRecyclerView, new CardClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Only one card may travel at a time. The flag is cleared when the slot's
                        // flip finishes in revealCard. Once every slot is filled, taps while the
                        // strip slides away are ignored.
                        if (isAnimating || selectedCount == requiredCount)
                            return;
                        isAnimating = true;
                        selectedCount++;
                        animateCardToSlot(view, position);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                })
        );

    }

    /**
     * Chooses the target slot from selectedCount, which the tap handler has already incremented,
     * so the first tap targets cardView1 and the third targets cardView3.
     */
    private void animateCardToSlot(View view, int position) {
        View slot = null;
        if (selectedCount == 1)
            slot = cardView1;
        if (selectedCount == 2)
            slot = cardView2;
        if (selectedCount == 3)
            slot = cardView3;
        if (selectedCount == 4)
            slot = cardView4;
        if (selectedCount == 5)
            slot = cardView5;
        if (selectedCount == 6)
            slot = cardView6;
        if (selectedCount == 7)
            slot = cardView7;
        if (selectedCount == 8)
            slot = cardView8;
        if (selectedCount == 9)
            slot = cardView9;


        final View card = view;
        int[] slotPos = new int[2];
        // If no slot matched, slotPos stays at 0,0 and the card is moved toward the screen origin.
        if (slot != null)
            slot.getLocationOnScreen(slotPos);

        int[] cardPos = new int[2];
        card.getLocationOnScreen(cardPos);

        // Both positions are in screen coordinates, so their difference is the move needed,
        // shifted by fixed offsets. Example: a slot at x 300 and a card at x 100 give deltaX 300 −
        // 100 + 5 = 205.
        float deltaX = slotPos[0] - cardPos[0]+5;
        float deltaY = slotPos[1] - cardPos[1]-25;

        TranslateAnimation animation = new TranslateAnimation(0, deltaX, 0, deltaY);
        animation.setDuration(1000);
        // Keeps the card drawn at its destination after the animation ends instead of snapping
        // back, until the item is removed from the strip below.
        animation.setFillAfter(true);
        card.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the moved card's image so it does not stay drawn over the slot while the
                // slot flips.
                ImageView img = card.findViewById(R.id.cardImageView);
                if (img != null)
                    img.setVisibility(View.GONE);

                Logger.log("remove_pos==>", position + "__" + selectedIndices.size());
                // position is the adapter position captured at tap time; the bounds check skips
                // removal if it no longer fits the list. remove(int) removes by index, not by
                // value, and the adapter receives the shortened list before the item removal is
                // signalled.
                if (position < selectedIndices.size()) {
                    selectedIndices.remove(position);
                    cardAdapter.setIds(selectedIndices);
                    cardAdapter.removeItem(position);
                }

                // Only the branch matching selectedCount runs. It hides that slot's number label,
                // gives its face-down view the card-back drawable, and flips it to the card drawn
                // for that slot.
                if (selectedCount == 1) {
                    numView1.setVisibility(View.GONE);
                    defaultCardView1.setBackground(getResources().getDrawable(R.drawable.tarot));
                    revealCard(defaultCardView1, cardView1, pickedCard1);
                }
                if (selectedCount == 2) {
                    numView2.setVisibility(View.GONE);
                    defaultCardView2.setBackground(getResources().getDrawable(R.drawable.tarot));
                    revealCard(defaultCardView2, cardView2, pickedCard2);
                }
                if (selectedCount == 3) {
                    numView3.setVisibility(View.GONE);
                    defaultCardView3.setBackground(getResources().getDrawable(R.drawable.tarot));
                    revealCard(defaultCardView3, cardView3, pickedCard3);
                }
                if (selectedCount == 4) {
                    numView4.setVisibility(View.GONE);
                    defaultCardView4.setBackground(getResources().getDrawable(R.drawable.tarot));
                    revealCard(defaultCardView4, cardView4, pickedCard4);
                }
                if (selectedCount == 5) {
                    numView5.setVisibility(View.GONE);
                    defaultCardView5.setBackground(getResources().getDrawable(R.drawable.tarot));
                    revealCard(defaultCardView5, cardView5, pickedCard5);
                }
                if (selectedCount == 6) {
                    numView6.setVisibility(View.GONE);
                    defaultCardView6.setBackground(getResources().getDrawable(R.drawable.tarot));
                    revealCard(defaultCardView6, cardView6, pickedCard6);
                }
                if (selectedCount == 7) {
                    numView7.setVisibility(View.GONE);
                    defaultCardView7.setBackground(getResources().getDrawable(R.drawable.tarot));
                    revealCard(defaultCardView7, cardView7, pickedCard7);
                }
                if (selectedCount == 8) {
                    numView8.setVisibility(View.GONE);
                    defaultCardView8.setBackground(getResources().getDrawable(R.drawable.tarot));
                    revealCard(defaultCardView8, cardView8, pickedCard8);
                }
                if (selectedCount == 9) {
                    numView9.setVisibility(View.GONE);
                    defaultCardView9.setBackground(getResources().getDrawable(R.drawable.tarot));
                    revealCard(defaultCardView9, cardView9, pickedCard9);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    // Flips the face-down slot over to show the picked card's image
    private void revealCard(final View defaultView, final View cardView, int position) {
        // Makes the face view visible and loads the drawable whose name is stored in the deck
        // entry at the drawn index; cardView must be an ImageView for the cast to hold.
        cardView.setVisibility(View.VISIBLE);
        int resId = getResources().getIdentifier(tarotDeck.getCards().get(position).getImageName(), "drawable", getPackageName());
        ImageView img = (ImageView) cardView;
        img.setImageResource(resId);

        // Two animator sets loaded from XML run together, one on the face-down view and one on the
        // face view, which gives the flip.
        AnimatorSet dismissSet = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.rotate_dismiss);
        AnimatorSet displaySet = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.rotate_display);
        dismissSet.setTarget(defaultView);
        displaySet.setTarget(cardView);

        displaySet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The tap guard is released only here, after the flip, so the next card cannot
                // start moving mid-flip; after the last slot the strip slides off.
                isAnimating = false;
                if (selectedCount == requiredCount) {
                    showReadingAfterAnimation(R.anim.bottom_down, cardRecyclerView);
                }

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        dismissSet.start();
        displaySet.start();
    }

    /**
     * Plays the given view animation on the given view and, when it ends, shows the reading button
     * and removes the strip from layout. A view animation does not change visibility by itself, so
     * the explicit GONE is what takes the strip away.
     */
    public void showReadingAfterAnimation(int animation, View view) {
        Animation anim = AnimationUtils.loadAnimation(this, animation);
        view.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                readingButton.setVisibility(View.VISIBLE);
                cardRecyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Adds the gap to the right edge of every item except the last, so the strip has no trailing
     * gap; with 15 items, positions 0 to 13 get the gap and 14 does not.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                outRect.right = spacing;
            }
        }
    }

    /**
     * Draws nine distinct indices from 0 to 77 without replacement. Each draw removes the chosen
     * element by index, so the pool shrinks from 78 to 70 and no index repeats. Example: if the
     * first nextInt(78) returns 10, card 10 leaves the pool and the second draw uses nextInt(77).
     */
    public void pickRandomCards() {
        ArrayList<Integer> numbers = new ArrayList<>();
        for (int i = 0; i < 78; i++) {
            numbers.add(i);
        }

        Random random = new Random();
        pickedCard1 = numbers.remove(random.nextInt(numbers.size()));
        pickedCard2 = numbers.remove(random.nextInt(numbers.size()));
        pickedCard3 = numbers.remove(random.nextInt(numbers.size()));
        pickedCard4 = numbers.remove(random.nextInt(numbers.size()));
        pickedCard5 = numbers.remove(random.nextInt(numbers.size()));
        pickedCard6 = numbers.remove(random.nextInt(numbers.size()));
        pickedCard7 = numbers.remove(random.nextInt(numbers.size()));
        pickedCard8 = numbers.remove(random.nextInt(numbers.size()));
        pickedCard9 = numbers.remove(random.nextInt(numbers.size()));

        String numbersString = pickedCard1 + ", " + pickedCard2 + ", " +
                pickedCard3 + ", " + pickedCard4 + ", " + pickedCard5 + ", " + pickedCard6 + ", " + pickedCard7 + ", " + pickedCard8 + ", " + pickedCard9;

        Logger.logInfo("random_numbers==>", numbersString);
    }

    /**
     * Reads the asset into a buffer sized by available() and decodes it as UTF-8; returns null if
     * opening or reading throws an IOException.
     */
    public String loadTarotJson() {
        String json = null;
        try {
            InputStream is = getAssets().open("tarot_data.json");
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
