/*
 * Serializable city record with id, name, code, phonetic name and a user-added flag kept as an
 * int.
 */
package fr.ixsator.android_v2.object;

import java.io.Serializable;

public class oCity implements Serializable {

	private static final long serialVersionUID = 8084284164420554992L;
	
	private int id;
	private String name;
	private String code;
	private int add;
	
	private String namePhonetic;
	
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}
	
	public int getAdd(){
		return add;
	}
	
	public String getNamePhonetic() {
		return namePhonetic;
	}
	
	/**
	 * Any add value above zero counts as user-added; zero and negatives do not.
	 */
	public boolean getUserAdd(){
		return !(add<=0);
	}

	/**
	 * Upper-cased with the default locale, then trimmed, for database use; a null name stays null.
	 */
	public String getNameForDb(){
		return name != null ? name.toUpperCase().trim() : null;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	public void setAdd(int add) {
		this.add = add;
	}
	
	public void setNamePhonetic(String namePhonetic) {
		this.namePhonetic = namePhonetic;
	}
	
	/**
	 * Stores 1 or 0, so getAdd returns 1 after setUserAdd(true).
	 */
	public void setUserAdd(boolean add){
		this.add = add ? 1 : 0;
	}
}
