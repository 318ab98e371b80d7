/*
 * Offers only CENTER on each axis, while the library also has LEFT, RIGHT, TOP and BOTTOM.
 */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/**
 * Stand-in for Pivot (com.yarolegovich.discretescrollview.transform.Pivot) of the DiscreteScrollView
 * library, which no registry here serves: where an item is scaled about, on each axis.
 */
public class Pivot {
    /**
     * Pivot on the X axis.
     */
    public enum X {
        CENTER;

        /**
         * Puts the view's X pivot in its horizontal centre.
         */
        public void setOn(View view) {
            view.setPivotX(view.getWidth() * 0.5f);
        }
    }

    /**
     * Pivot on the Y axis.
     */
    public enum Y {
        CENTER;

        /**
         * Puts the view's Y pivot in its vertical centre.
         */
        public void setOn(View view) {
            view.setPivotY(view.getHeight() * 0.5f);
        }
    }
}
