/*
 * The caller sets an order key with setOrder; sorting compares getOrderValue, which can differ
 * from that key.
 */
package fr.ixsator.android_v2.api;

/**
 * Objet triable : O est le type de la clé d'ordre positionnée par l'appelant, V celui de la valeur
 * comparée lors du tri (par exemple le nom suivi de la ville).
 */
public interface ISortable<O, V> {

	void setOrder(O order);

	O getOrder();

	/**
	 * Valeur utilisée pour comparer deux éléments.
	 */
	V getOrderValue();
}
