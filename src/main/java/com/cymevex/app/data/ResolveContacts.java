/*
 * Turns a JSON response into SortModel contacts by mapping each element of its contacters array
 * with Gson.
 */
package com.cymevex.app.data;

import com.landenia.app.cascade.model.SortModel;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class ResolveContacts {
	/**
	 * Null or empty input, or a missing contacters key, yields an empty list. Otherwise the root
	 * must be an object holding ret_code, or the parse or getAsInt throws. Two array entries
	 * become two models, in order.
	 */
	public static ArrayList<SortModel> AnalyticalJsonArray(String jsonstr) {

		ArrayList<SortModel> list = new ArrayList<SortModel>();
		if (jsonstr != null && !jsonstr.equals("")) {

			Gson gson = new Gson();
			JsonParser jsonParser = new JsonParser();
			JsonElement jsonEl = jsonParser.parse(jsonstr);
			JsonObject jsonObj = jsonEl.getAsJsonObject();
			JsonElement ret_data = jsonObj.get("contacters");

			JsonElement ret_code = jsonObj.get("ret_code");
			ret_code.getAsInt();
			if (ret_data != null) {
				JsonArray Jarray = ret_data.getAsJsonArray();
				for (JsonElement obj : Jarray) {
					SortModel model1 = gson.fromJson(obj, SortModel.class);
					list.add(model1);
				}

			}
		}

		return list;
	}
}
