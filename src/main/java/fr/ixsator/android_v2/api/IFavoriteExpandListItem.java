/*
 * Common shape of groups and favorites in the expandable list, so both levels are read through the
 * same getters for id, type, names and city.
 */
package fr.ixsator.android_v2.api;

import fr.ixsator.android_v2.object.oCity;

import java.util.ArrayList;

/**
 * Élément de la liste dépliable des favoris : un groupe (racine d'un type de favori) porte ses
 * éléments, un favori n'en a pas.
 */
public interface IFavoriteExpandListItem {

	int getId();

	void setId(int id);

	int getType();

	String getName();

	void setName(String name);

	/**
	 * Nom complet affiché (par exemple avec la ville).
	 */
	CharSequence getFullName();

	oCity getCity();

	ArrayList<IFavoriteExpandListItem> getItems();

	void setItems(ArrayList<IFavoriteExpandListItem> items);
}
