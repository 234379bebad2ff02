/*
 * Mutable pair of a department number and name with plain accessors; the number stays 0 until
 * setNumber is called.
 */
package fr.ixsator.android_v2.object;

/**
 * Département desservi par des lignes : son numéro et son nom.
 */
public class oDepartment {

	private int number;
	private String name;

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
