/*
 * Builds a new Google banner on every call, with its ad unit id read through Prefs, starts its
 * load, and puts it in the given layout.
 */
package com.sms.tarot.card.read;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.sms.tarot.card.read.utils.AdConstants;
import com.sms.tarot.card.read.utils.Prefs;

/**
 * Fills the back dialog's ad area with a Google banner, built as BaseAdActivity builds one.
 */
public class AdLoader {

    public void loadAd(LinearLayout layout, Activity activity) {
        AdView banner = new AdView(activity);
        banner.setAdUnitId(Prefs.getString(activity, AdConstants.GOOGLE_BANNER_ID, AdConstants.GOOGLE_BANNER_DEFAULT));
        banner.setAdSize(AdSize.BANNER);
        banner.loadAd(new AdRequest.Builder().build());
        // Old children are cleared first, so repeated calls leave exactly one banner in the
        // layout.
        layout.removeAllViews();
        layout.addView(banner);
    }
}
