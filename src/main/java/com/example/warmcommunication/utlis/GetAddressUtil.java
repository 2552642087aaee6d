/*
 * Reads the address asset once, at construction, into an ordered map from each province to its
 * cities and a flat map from every name to its code. A read error is printed and keeps whatever
 * was parsed up to that point.
 */
package com.example.warmcommunication.utlis;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 省份与城市数据，读自 assets/address.txt：省份顶格、其城市缩进列在其下，每行为“代码 名称”
 */
public class GetAddressUtil {

	private static final String FILE = "address.txt";

	/**
	 * LinkedHashMap keeps the provinces in file order for getProvinceList.
	 */
	private final Map<String, List<String>> cities = new LinkedHashMap<String, List<String>>();
	/**
	 * Keyed by name, so when two places share a name, the code read last wins.
	 */
	private final Map<String, String> codes = new HashMap<String, String>();

	public GetAddressUtil(Context context) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(FILE), "UTF-8"));
			List<String> provinceCities = null;
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				// Splits at the first space only, so a name may itself contain spaces: "code name
				// with space" gives the name "name with space".
				String[] item = line.trim().split(" ", 2);
				codes.put(item[1], item[0]);
				// Indentation sets the level: an indented line joins the closest province above
				// it.
				if (line.startsWith(" ")) {
					provinceCities.add(item[1]);
				} else {
					provinceCities = new ArrayList<String>();
					cities.put(item[1], provinceCities);
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public List<String> getProvinceList() {
		// Returns a new list each time, so callers cannot change the stored order.
		return new ArrayList<String>(cities.keySet());
	}

	/** 省份的城市；没有下属城市的省份（直辖市）只含其本身 */
	public List<String> getCityList(String province) {
		List<String> list = cities.get(province);
		// An unknown name also gets a one-item list holding just itself.
		return list == null || list.isEmpty() ? Collections.singletonList(province) : new ArrayList<String>(list);
	}

	/** 省份或城市的行政区划代码 */
	public String getCode(String name) {
		return codes.get(name);
	}
}
