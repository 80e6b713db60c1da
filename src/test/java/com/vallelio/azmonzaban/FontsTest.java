/*
 * One test showing that TextPersianBoldFont and TextPersianMediumFont pick their typeface from the
 * CURRENT_LANGUAGE preference when they are built. "fa" gives the sans assets and "en" the Raleway
 * assets. Changing the preference between two constructions is enough to change the font.
 */
package com.vallelio.azmonzaban;

import android.content.Context;
import android.widget.TextView;

import com.vallelio.azmonzaban.Views.TextPersianBoldFont;
import com.vallelio.azmonzaban.Views.TextPersianMediumFont;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FontsTest {

    /**
     * Robolectric's Typeface shadow reports, as the family name, the asset path the typeface was
     * created from.
     */
    private static String font(TextView view) {
        return shadowOf(view.getTypeface()).getFontDescription().getFamilyName();
    }

    @Test
    public void theStoredLanguagePicksThePersianOrTheEnglishFont() {
        Context context = RuntimeEnvironment.getApplication();
        Utils.savePreferencesStr(context, SharedKeys.CURRENT_LANGUAGE, "fa");
        assertEquals("font/sansbold.ttf", font(new TextPersianBoldFont(context)));
        assertEquals("font/sans.ttf", font(new TextPersianMediumFont(context)));
        Utils.savePreferencesStr(context, SharedKeys.CURRENT_LANGUAGE, "en");
        assertEquals("font/Raleway-Bold.ttf", font(new TextPersianBoldFont(context)));
        assertEquals("font/Raleway-Medium.ttf", font(new TextPersianMediumFont(context)));
    }
}
