package fr.ixsator.android_v2.tool;

/**
 * Couple de deux valeurs, modifiables.
 */
public class Tuple<F, S> {

	public F first;
	public S second;

	public Tuple(F first, S second) {
		this.first = first;
		this.second = second;
	}
}
