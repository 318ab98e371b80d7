package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's AdError (com.facebook.ads.AdError), under the
 * short name the app calls. These stand-ins only ever report "no fill" with it.
 */
public class d {
}
