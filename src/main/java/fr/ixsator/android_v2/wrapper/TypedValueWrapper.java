package fr.ixsator.android_v2.wrapper;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Lecture de valeurs décimales stockées en ressources (par exemple
 * &lt;item name="default_zoom_for_map" type="dimen" format="float"&gt;15.5&lt;/item&gt;).
 */
public class TypedValueWrapper {

	private final Context context;

	public TypedValueWrapper(Context context) {
		this.context = context;
	}

	/**
	 * @return la valeur de la ressource : un décimal tel quel, une dimension sans conversion
	 * d'unité, un entier converti
	 * @throws Resources.NotFoundException si la ressource n'existe pas
	 */
	public float getFloatValue(int resId) {
		TypedValue typedValue = new TypedValue();
		context.getResources().getValue(resId, typedValue, true);
		switch (typedValue.type) {
		case TypedValue.TYPE_FLOAT:
			return typedValue.getFloat();
		case TypedValue.TYPE_DIMENSION:
			return TypedValue.complexToFloat(typedValue.data);
		default:
			return typedValue.data;
		}
	}
}
