/*
 * Forwards a click on one language radio button to HomeActivity.handleLanguageSelection, passing
 * the button, its language string, the other button and the dialog fixed at construction, plus the
 * clicked view.
 */
package com.vallelio.azmonzaban.Activities;

import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

public final class LanguageOptionClickListener implements View.OnClickListener {
	public final HomeActivity activity;
	public final RadioButton button;
	public final String language;
	public final RadioButton otherButton;
	public final AlertDialog dialog;

	public LanguageOptionClickListener(HomeActivity activity, RadioButton button, String language, RadioButton otherButton, AlertDialog dialog) {
		this.activity = activity;
		this.button = button;
		this.language = language;
		this.otherButton = otherButton;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		activity.handleLanguageSelection(button, language, otherButton, dialog, view);
	}
}
