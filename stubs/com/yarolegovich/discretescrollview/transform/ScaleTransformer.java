/*
 * Implements no DiscreteScrollItemTransformer interface, unlike the library's ScaleTransformer,
 * though it scales by the same formula with the same defaults.
 */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/**
 * Stand-in for ScaleTransformer (com.yarolegovich.discretescrollview.transform.ScaleTransformer) of
 * the DiscreteScrollView library, which no registry here serves: scales each item between the min
 * and max scale by its distance from the slider's centre, about its pivots.
 */
public class ScaleTransformer {
    private Pivot.X pivotX = Pivot.X.CENTER;
    private Pivot.Y pivotY = Pivot.Y.CENTER;
    private float minScale = 0.8f;
    private float maxScale = 1f;

    /**
     * Scales the item. position is the distance of its centre from the slider's centre in item
     * widths, from -1 to 1: 0 gives the max scale, -1 and 1 the min scale.
     */
    public void transformItem(View item, float position) {
        pivotX.setOn(item);
        pivotY.setOn(item);
        float scale = minScale + (maxScale - minScale) * (1 - Math.abs(position));
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {
        private final ScaleTransformer transformer = new ScaleTransformer();

        /**
         * Sets the max scale, at the centre.
         */
        public Builder setMaxScale(float maxScale) {
            transformer.maxScale = maxScale;
            return this;
        }

        /**
         * Sets the min scale, one item width or more from the centre.
         */
        public Builder setMinScale(float minScale) {
            transformer.minScale = minScale;
            return this;
        }

        public Builder setPivotX(Pivot.X pivotX) {
            transformer.pivotX = pivotX;
            return this;
        }

        public Builder setPivotY(Pivot.Y pivotY) {
            transformer.pivotY = pivotY;
            return this;
        }

        public ScaleTransformer build() {
            return transformer;
        }
    }
}
