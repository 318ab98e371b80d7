package com.yarolegovich.discretescrollview.a;

import android.view.View;

/**
 * Stand-in for ScaleTransformer (com.yarolegovich.discretescrollview.transform.ScaleTransformer) of
 * the DiscreteScrollView library, which no registry here serves: scales each item between the min
 * and max scale by its distance from the slider's centre, about its pivots.
 */
public class c {
    private b.a_2 pivotX = b.a_2.CENTER;
    private b.b_2 pivotY = b.b_2.CENTER;
    private float minScale = 0.8f;
    private float maxScale = 1f;

    /**
     * Scales the item. position is the distance of its centre from the slider's centre in item
     * widths, from -1 to 1: 0 gives the max scale, -1 and 1 the min scale.
     */
    public void a(View item, float position) {
        pivotX.a(item);
        pivotY.a(item);
        float scale = minScale + (maxScale - minScale) * (1 - Math.abs(position));
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    /**
     * Stand-in for ScaleTransformer.Builder.
     */
    public static class a_2 {
        private final c transformer = new c();

        /**
         * Sets the max scale, at the centre.
         */
        public a_2 b(float maxScale) {
            transformer.maxScale = maxScale;
            return this;
        }

        /**
         * Sets the min scale, one item width or more from the centre.
         */
        public a_2 a(float minScale) {
            transformer.minScale = minScale;
            return this;
        }

        public a_2 a(b.a_2 pivotX) {
            transformer.pivotX = pivotX;
            return this;
        }

        public a_2 a(b.b_2 pivotY) {
            transformer.pivotY = pivotY;
            return this;
        }

        /**
         * Builds the transformer.
         */
        public c a() {
            return transformer;
        }
    }
}
