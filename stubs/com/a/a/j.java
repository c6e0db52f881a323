// Stand-in for Gson under its short name com.a.a.j (HttpUtil's JSON mapper): hands on to Gson.
package com.a.a;

import com.google.gson.Gson;

public class j {
	private final Gson gson = new Gson();

	// toJson
	public String a(Object object) {
		return gson.toJson(object);
	}

	// fromJson
	public <T> T a(String json, Class<T> type) {
		return gson.fromJson(json, type);
	}
}
