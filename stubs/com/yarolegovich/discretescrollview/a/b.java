package com.yarolegovich.discretescrollview.a;

import android.view.View;

/**
 * Stand-in for Pivot (com.yarolegovich.discretescrollview.transform.Pivot) of the DiscreteScrollView
 * library, which no registry here serves: where an item is scaled about, on each axis.
 */
public class b {
    /**
     * Pivot on the X axis (Pivot.X).
     */
    public enum a_2 {
        CENTER;

        /**
         * Puts the view's X pivot in its horizontal centre.
         */
        public void a(View view) {
            view.setPivotX(view.getWidth() * 0.5f);
        }
    }

    /**
     * Pivot on the Y axis (Pivot.Y).
     */
    public enum b_2 {
        CENTER;

        /**
         * Puts the view's Y pivot in its vertical centre.
         */
        public void a(View view) {
            view.setPivotY(view.getHeight() * 0.5f);
        }
    }
}
