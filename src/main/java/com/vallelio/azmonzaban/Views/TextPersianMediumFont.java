/*
 * Text view that sets its typeface once, while it is being constructed, from the stored language
 * preference: sans.ttf from assets/font when the preference equals Persian, and Raleway-Medium.ttf
 * for any other value. All three constructors call the same changeFont step, so views inflated
 * from XML and views built in code get the same font.
 */
package com.vallelio.azmonzaban.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.vallelio.azmonzaban.SharedKeys;
import com.vallelio.azmonzaban.Statistics;
import com.vallelio.azmonzaban.Utils;

/**
 * Setup new font
 */
public class TextPersianMediumFont extends AppCompatTextView {

    /**
     * Public and not final, so a new value affects only views constructed after the change.
     */
    public static String Font = "sans.ttf";
    public static String Font_en = "Raleway-Medium.ttf";

    public TextPersianMediumFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        changeFont(context);
    }

    public TextPersianMediumFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeFont(context);
    }

    public TextPersianMediumFont(Context context) {
        super(context);
        changeFont(context);
    }

    private void changeFont(Context context) {
        Typeface typeface;
        // The preference is read and the asset loaded each time a view is built, so existing views
        // keep their font after the language changes.
        if (Utils.loadPreferencesStr(context, SharedKeys.CURRENT_LANGUAGE).equals(Statistics.PERSIAN))
            typeface = Typeface.createFromAsset(context.getAssets(), "font/" + Font);
        else
            typeface = Typeface.createFromAsset(context.getAssets(), "font/" + Font_en);
        setTypeface(typeface);
    }

}
