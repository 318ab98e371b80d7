/*
 * A TextView that sets its typeface to the bundled reemkufi font when built with an attribute set,
 * as when inflated from layout XML.
 */
package com.sms.tarot.card.read.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sms.tarot.card.read.R;
import com.sms.tarot.card.read.utils.Logger;

public class TextViewRegularReemKufi extends TextView {
    public TextViewRegularReemKufi(Context context) {
        super(context);
    }

    public TextViewRegularReemKufi(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyReemKufiFont(context);
    }

    public TextViewRegularReemKufi(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyReemKufiFont(context);
    }

    /**
     * Loads the font through ResourcesCompat. On any exception it logs the error, leaves the
     * typeface unchanged and returns false; otherwise it applies the font and returns true.
     */
    public boolean applyReemKufiFont(Context context) {
        Typeface myTypeface = null;
        try {
            myTypeface = ResourcesCompat.getFont(context, R.font.reemkufi);
        } catch (Exception e) {
            Logger.error(context, "type face regular", e);
            return false;
        }
        setTypeface(myTypeface);
        return true;
    }
}
