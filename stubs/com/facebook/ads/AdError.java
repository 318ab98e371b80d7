package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's AdError (com.facebook.ads.AdError). These stand-ins only ever report "no fill" with it.
 */
public class AdError {
}
