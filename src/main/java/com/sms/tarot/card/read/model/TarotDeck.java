/*
 * Wraps the card list read from the deck JSON; getCards returns null when the JSON has no cards
 * array.
 */
package com.sms.tarot.card.read.model;

import java.util.List;

/**
 * The whole deck, read by Gson from assets/tarot_data.json ({"cards": [...]}), in deck order.
 */
public class TarotDeck {
    private List<TarotCard> cards;

    public List<TarotCard> getCards() {
        return cards;
    }
}
