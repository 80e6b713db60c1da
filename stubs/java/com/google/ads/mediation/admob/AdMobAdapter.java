/*
 * Stand-in for the AdMob adapter class: the app only uses it as the key of its network extras.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
