/*
 * Declares the two callbacks a screen implements to react to row taps and long presses, each given
 * the row view and its position.
 */
package com.sms.tarot.card.read.utils;

import android.view.View;

/**
 * Told by RecyclerItemClickListener which row was tapped or long-pressed.
 */
public interface CardClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
