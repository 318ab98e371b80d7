package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's Ad (com.facebook.ads.Ad): the ad a listener is told about.
 */
public interface Ad {
}
