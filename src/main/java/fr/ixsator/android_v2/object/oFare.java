/*
 * Mutable fare record with name, price and description as plain strings. The price is kept as text
 * and is never parsed or checked here, and unset fields stay null.
 */
package fr.ixsator.android_v2.object;

/**
 * Tarif proposé pour un profil : nom, prix (tel que fourni par le serveur) et description.
 */
public class oFare {

	private String name;
	private String price;
	private String description;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
