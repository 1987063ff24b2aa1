package com.galtevel.auth.network;

import com.google.gson.Gson;

/**
 * A reply of the auth server, read with Gson: the result code, the tokens and user info of a login,
 * the maintenance or block details of a refusal, and the login kinds of the auth info.
 */
public class AuthResultData {
	/**
	 * The field names are the JSON keys Gson matches, so renaming one loses that value. Absent
	 * keys leave 0, false or null.
	 */
	public int result;
	public String at;
	public String st;
	public Et et;
	public SInfo sinfo;
	public UserBlock ub;
	public Inspection insp;
	public int type;
	public String reason;
	public int days;
	public String email;
	public String title;
	public String content;
	public String Auth;
	public boolean Banner;
	public boolean Notice;
	public boolean Floating;

	public static class Et {
		public String fat;
		public String gat;
	}

	public static class SInfo {
		public long no;
		public String id;
		public String utype;
		public String fname;
		public String gname;
	}

	public static class UserBlock {
		public int type;
		public String reason;
		/**
		 * A String here, while the top-level days is an int.
		 */
		public String days;
		public String email;
	}

	public static class Inspection {
		public String title;
		public String content;
	}

	/** The extended tokens as JSON text, as the game receives them. */
	public String getEtJson() {
		// A null et gives the text "null".
		return new Gson().toJson(et);
	}
}
