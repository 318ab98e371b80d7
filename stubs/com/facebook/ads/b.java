package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's Ad (com.facebook.ads.Ad), under the short name
 * the app calls: the ad a listener is told about.
 */
public interface b {
}
