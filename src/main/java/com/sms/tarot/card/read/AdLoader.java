package com.sms.tarot.card.read;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.e_2;
import com.google.android.gms.ads.f;
import com.sms.tarot.card.read.utils.AdConstants;
import com.sms.tarot.card.read.utils.Prefs;

/**
 * Fills the back dialog's ad area with a Google banner, built as BaseAdActivity builds one.
 */
public class AdLoader {

    public void loadAd(LinearLayout layout, Activity activity) {
        f banner = new f(activity);
        banner.setAdUnitId(Prefs.getString(activity, AdConstants.GOOGLE_BANNER_ID, AdConstants.GOOGLE_BANNER_DEFAULT));
        banner.setAdSize(e_2.a);
        banner.a(new d_2.a_2().a());
        layout.removeAllViews();
        layout.addView(banner);
    }
}
