package com.sms.tarot.card.read.Views;

/**
 * Has no methods. TarotCardLayout only checks that one is set before acting on a card tap.
 */
public interface OnItemClickListener {
}
