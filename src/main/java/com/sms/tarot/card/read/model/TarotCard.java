/*
 * Holds one card's title, meaning text and image name as Gson reads them; there are no setters, so
 * the values come only from the JSON.
 */
package com.sms.tarot.card.read.model;

/**
 * One card of tarot_data.json. imageName is the name of the card's face drawable.
 */
public class TarotCard {
    private String title;
    private String description;
    private String imageName;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageName() {
        return imageName;
    }
}
