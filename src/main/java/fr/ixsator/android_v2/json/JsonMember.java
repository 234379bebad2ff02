package fr.ixsator.android_v2.json;

//the object members must be the same name as the JSON tags
public class JsonMember {
	private int id;
	private String Login;
	private String Password;
	private String token;

	public int getId() {
		return id;
	}

	public String getLogin() {
		return Login;
	}

	public String getPassword() {
		return Password;
	}

	public String getToken() {
		return token;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLogin(String Login) {
		this.Login = Login;
	}

	public void setPassword(String Password) {
		this.Password = Password;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
