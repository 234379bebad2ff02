/*
 * Each constructor runs init, which picks the clear icon, sets its bounds and attaches focus and
 * text listeners that both call updateClearButton. That method swaps the right compound drawable
 * between the icon and null. onTouchEvent treats a finger lifted inside the icon's strip as a
 * clear.
 */
package fr.ixsator.android_v2.tool;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Champ de saisie avec un bouton d'effacement à droite : le bouton n'apparaît que lorsque le
 * champ a le focus et contient du texte ; un appui dessus vide le champ et prévient le Handler
 * donné par setHandlerClearText.
 * Le bouton est l'image de droite déclarée dans la mise en page, ou à défaut l'icône
 * d'effacement du système.
 */
public class ClearableEditText extends EditText {

	private Drawable clearDrawable;
	private Handler handlerClearText;

	public ClearableEditText(Context context) {
		super(context);
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * @param handler reçoit un message vide chaque fois que le bouton vide le champ
	 */
	public void setHandlerClearText(Handler handler) {
		this.handlerClearText = handler;
	}

	private void init() {
		// Index 2 is the right-hand drawable from the layout, read before updateClearButton can
		// replace it with null.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		// Bounds are needed because setCompoundDrawables, unlike its WithIntrinsicBounds variant,
		// draws each drawable at the bounds it already has.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		updateClearButton();

		setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				updateClearButton();
			}
		});

		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearButton();
			}
		});
	}

	/**
	 * Affiche le bouton seulement si le champ a le focus et n'est pas vide.
	 */
	private void updateClearButton() {
		boolean visible = isFocused() && getText() != null && getText().length() > 0;
		Drawable[] drawables = getCompoundDrawables();
		// The left, top and bottom drawables are passed back unchanged, so only the right slot
		// changes.
		setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Checking the current right drawable means touches are ignored while the button is
		// hidden.
		if (getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP) {
			// L'appui porte sur le bouton s'il tombe dans la zone de l'image de droite
			boolean onClearButton = event.getX() > (getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth());
			// For example, a width of 400, a right padding of 10 and a 48-pixel icon give a
			// threshold of 342, so a lift at x = 350 clears the field.
			if (onClearButton) {
				setText("");
				if (handlerClearText != null) {
					handlerClearText.sendEmptyMessage(0);
				}
				// The parent still receives the event, but as a cancel, so the lift is not handled
				// as an ordinary tap.
				event.setAction(MotionEvent.ACTION_CANCEL);
			}
		}
		return super.onTouchEvent(event);
	}
}
