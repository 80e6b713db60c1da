/*
 * Stand-in for the AppBrain SDK's banner: an empty view (no ad network here).
 */
package com.appbrain;

import android.content.Context;
import android.view.View;

public class AppBrainBanner extends View {

    public AppBrainBanner(Context context) {
        super(context);
    }
}
