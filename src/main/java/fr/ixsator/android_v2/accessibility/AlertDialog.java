/*
 * Wraps a platform AlertDialog together with the title it was given, so that the accessible
 * variant can read that title aloud when the dialog appears. The nested Builder passes each
 * setting on to a platform builder and keeps its own copy of the title, because the platform
 * builder gives no way to read it back. create() pairs the built dialog with that title.
 * createAccessible() also installs a show listener through makeAccessible, so that call has to
 * come before show() for the listener to catch the first display. The other setters only pass
 * their argument on to the wrapped dialog.
 */
package fr.ixsator.android_v2.accessibility;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;

/**
 * Boite de dialogue accessible : enveloppe d'un android.app.AlertDialog dont la version
 * "accessible" (createAccessible / showAccessible) annonce son titre et donne le focus a son
 * contenu quand elle s'affiche, pour les lecteurs d'ecran.
 */
public class AlertDialog {

	/**
	 * The wrapped platform dialog; every public method except setTitle only passes its work on to
	 * it.
	 */
	private final android.app.AlertDialog dialog;
	/**
	 * Kept in step with the dialog's own title so the show listener can announce the current one;
	 * when it is null, nothing is announced.
	 */
	private CharSequence title;

	protected AlertDialog(android.app.AlertDialog dialog, CharSequence title) {
		this.dialog = dialog;
		this.title = title;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public View findViewById(int id) {
		return dialog.findViewById(id);
	}

	public void setTitle(CharSequence title) {
		// Because the copy is updated too, a later show of an accessible dialog announces the new
		// title rather than the one from the builder.
		this.title = title;
		dialog.setTitle(title);
	}

	public void setMessage(CharSequence message) {
		dialog.setMessage(message);
	}

	public void setView(View view) {
		dialog.setView(view);
	}

	public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
		dialog.setButton(whichButton, text, listener);
	}

	public void setCancelable(boolean flag) {
		dialog.setCancelable(flag);
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
	}

	/**
	 * Rend la boite accessible : a l'affichage, son titre est lu et le focus va sur sa liste ou
	 * sur sa fenetre.
	 */
	private void makeAccessible() {
		final Context context = dialog.getContext();
		// setOnShowListener replaces any show listener set earlier on the platform dialog; the
		// wrapper itself never sets another one.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				// The title is read at show time, not at creation, so a setTitle call made in
				// between is what gets spoken.
				if (title != null) {
					AccessibilityHelper.say(context, title.toString());
				}
				// A list dialog, such as a single-choice one, has a list view. When that list has
				// at least one item, item 0 is selected for the screen reader. Otherwise, for
				// example in a plain message dialog, focus goes to the window's decor view.
				ListView lv = dialog.getListView();
				if (lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() > 0) {
					AccessibilityHelper.selectListItem(lv, 0);
				} else if (dialog.getWindow() != null) {
					AccessibilityHelper.setFocusOn(dialog.getWindow().getDecorView());
				}
			}
		});
	}

	//============================================================================================
	// Builder
	//============================================================================================
	public static class Builder {

		private final android.app.AlertDialog.Builder builder;
		/**
		 * Copy of the title, since the platform builder cannot return it; it stays null until a
		 * setTitle call, and create() passes it on as is.
		 */
		private CharSequence title;

		public Builder(Context context) {
			builder = new android.app.AlertDialog.Builder(context);
		}

		/**
		 * @param theme theme de la boite (android.app.AlertDialog.THEME_*)
		 */
		public Builder(Context context, int theme) {
			builder = new android.app.AlertDialog.Builder(context, theme);
		}

		public Context getContext() {
			return builder.getContext();
		}

		public Builder setTitle(int titleId) {
			// The text is resolved from the resource id here, so the wrapper holds the same text
			// the builder will display.
			title = builder.getContext().getText(titleId);
			builder.setTitle(titleId);
			return this;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			builder.setTitle(title);
			return this;
		}

		public Builder setMessage(int messageId) {
			builder.setMessage(messageId);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			builder.setMessage(message);
			return this;
		}

		public Builder setIcon(int iconId) {
			builder.setIcon(iconId);
			return this;
		}

		public Builder setIcon(Drawable icon) {
			builder.setIcon(icon);
			return this;
		}

		public Builder setView(View view) {
			builder.setView(view);
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			builder.setCancelable(cancelable);
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(textId, listener);
			return this;
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(text, listener);
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			builder.setNegativeButton(textId, listener);
			return this;
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			builder.setNegativeButton(text, listener);
			return this;
		}

		public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
			builder.setNeutralButton(textId, listener);
			return this;
		}

		public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
			builder.setOnCancelListener(onCancelListener);
			return this;
		}

		public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
			builder.setSingleChoiceItems(items, checkedItem, listener);
			return this;
		}

		public AlertDialog create() {
			// Every dialog carries the title, accessible or not, but only one made by
			// createAccessible announces it.
			return new AlertDialog(builder.create(), title);
		}

		public AlertDialog show() {
			AlertDialog dialog = create();
			dialog.show();
			return dialog;
		}

		/**
		 * Cree la boite dans sa version accessible.
		 */
		public AlertDialog createAccessible() {
			AlertDialog dialog = create();
			// Installed after creation and before any show, so the very first display is already
			// announced.
			dialog.makeAccessible();
			return dialog;
		}

		/**
		 * Cree et affiche la boite dans sa version accessible.
		 */
		public AlertDialog showAccessible() {
			AlertDialog dialog = createAccessible();
			dialog.show();
			return dialog;
		}
	}
}
