/*
 * Shows themed alert dialogs with one or two buttons, built through the accessibility AlertDialog
 * builder. The flag specific_project_custom_dialog_activated selects the theme and, once the
 * dialog is shown, tints the platform title divider with dialog_accent.
 */
package fr.ixsator.android_v2.tool;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;

public class DialogBox {

	public static void buildAlertMessage(Context context,
			String title, String message, String positiveButton,
			int icon, DialogInterface.OnClickListener listener_ok, boolean cancelable) {
		
		// A true flag picks CustomDialogTheme; the ContextThemeWrapper applies it to the builder
		// without changing the caller's context.
		int theme = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)
				? R.style.CustomDialogTheme
				: R.style.DialogTheme;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(context, theme));
		builder.setTitle(title).setMessage(message).setCancelable(cancelable);

		// A null label leaves the dialog without a positive button, and listener_ok is then never
		// attached.
		if (positiveButton != null) {
			builder.setPositiveButton(positiveButton, listener_ok);
		}

		// Zero means no icon, since valid resource ids are positive.
		if (icon > 0) {
			builder.setIcon(icon);
		}

		AlertDialog alert = builder.createAccessible();
		alert.show();
		
		// This runs after show() because the dialog's views exist only then; the divider is looked
		// up by name in the android package and skipped when it isn't found.
		if (context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {
			int dividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
			View divider = alert.findViewById(dividerId);
			if (divider != null) divider.setBackgroundColor(context.getResources().getColor(R.color.dialog_accent));
		}
	}
	
	/**
	 * Same flow as buildAlertMessage, plus an optional negative button; either label may be null
	 * to drop that button.
	 */
	public static void buildAlertMessageWithTwoButtons(Context context,
			String title, String message, String positiveButton, String negativeButton,
			int icon, DialogInterface.OnClickListener listener_ok,
			DialogInterface.OnClickListener listener_no, boolean cancelable) {
		
		int theme = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)
				? R.style.CustomDialogTheme
				: R.style.DialogTheme;
				
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(context, theme));
		builder.setTitle(title).setMessage(message).setCancelable(cancelable);

		if (positiveButton != null) {
			builder.setPositiveButton(positiveButton, listener_ok);
		}
		
		if (negativeButton != null) {
			builder.setNegativeButton(negativeButton , listener_no);
		}

		if (icon > 0) {
			builder.setIcon(icon);
		}

		AlertDialog alert = builder.createAccessible();
		alert.show();
		
		if (context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {
			int dividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
			View divider = alert.findViewById(dividerId);
			if (divider != null) divider.setBackgroundColor(context.getResources().getColor(R.color.dialog_accent));
		}
	}
}
