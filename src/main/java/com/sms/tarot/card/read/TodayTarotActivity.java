/*
 * Shows today's date and a three-card tarot layout, and starts the base class banner flow when
 * online; when today_tarot is unset, it draws three different cards and stores their indices in
 * Prefs before TarotCardLayout sets itself up.
 */
package com.sms.tarot.card.read;

import android.os.Bundle;
import android.widget.TextView;

import com.sms.tarot.card.read.Views.OnItemClickListener;
import com.sms.tarot.card.read.Views.TarotCardLayout;
import com.sms.tarot.card.read.utils.Logger;
import com.sms.tarot.card.read.utils.Prefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class TodayTarotActivity extends BaseAdActivity {
    TarotCardLayout cardLayout;
    TextView dateText;

    /**
     * Draws without replacement: removing each pick from the 1..78 list keeps the three cards
     * different, and subtracting 1 stores zero-based indices 0..77. Example: picks 5, 78 and 12
     * are stored as 4, 77 and 11.
     */
    public void generateDailyCards() {
        ArrayList<Integer> cards = new ArrayList<>();
        for(int i = 0; i < 78; i++) {
            cards.add(i + 1);
        }
        Random random = new Random();
        int random_1 = cards.remove(random.nextInt(cards.size()));
        int random_2 = cards.remove(random.nextInt(cards.size()));
        int random_3 = cards.remove(random.nextInt(cards.size()));
        Logger.logInfo("random_numbers==>", random_1 + ", " + random_2 + ", " + random_3);
        Prefs.putInt(this, "today_tarot1", random_1 - 1);
        Prefs.putInt(this, "today_tarot2", random_2 - 1);
        Prefs.putInt(this, "today_tarot3", random_3 - 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_tarot);
        if (Prefs.isOnline(getHostActivity()))
            loadBanner(R.id.adLayout);
        cardLayout = (TarotCardLayout) findViewById(R.id.card_layout);
        dateText = (TextView) findViewById(R.id.today_date);

        Date date = Calendar.getInstance().getTime();
        System.out.println("Current time => " + date);
        // Day, short month name and four-digit year, in the device locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        String timeText = dateFormat.format(date);
        dateText.setText(timeText);

        Logger.logDebug("today_tarot==>", "" + Prefs.getBoolean(this, "today_tarot", false));
        Logger.logDebug("today_tarot_rand_1==>", "" + Prefs.getInt(this, "today_tarot1", 0));
        Logger.logDebug("today_tarot_rand_2==>", "" + Prefs.getInt(this, "today_tarot2", 0));
        Logger.logDebug("today_tarot_rand_3==>", "" + Prefs.getInt(this, "today_tarot3", 0));

        // today_tarot is not set in this class, so while it stays false every creation draws a new
        // set.
        if (!Prefs.getBoolean(this, "today_tarot", false)) {
            generateDailyCards();
        }
        cardLayout.setupCards();
        cardLayout.setOnItemClickListener(new OnItemClickListener() {

        });
    }

}
