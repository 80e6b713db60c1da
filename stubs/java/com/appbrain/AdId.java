/*
 * Stand-in for the AppBrain SDK's AdId (no ad network here): names an ad placement.
 */
package com.appbrain;

public class AdId {

    public static final AdId LEVEL_COMPLETE = new AdId();

    private AdId() {
    }
}
