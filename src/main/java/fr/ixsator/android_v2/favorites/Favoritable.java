package fr.ixsator.android_v2.favorites;

/**
 * Interface to allow favorite
 */
public interface Favoritable {
	/**
	 * Get the favorite id related to the object
	 * 
	 * @return the favorite id related to the object
	 */
	public int getId();
}
