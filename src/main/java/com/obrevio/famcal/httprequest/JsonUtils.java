/*
 * Converts between JSON text and Java objects: fastjson parses a JSON array string into a list of
 * a given bean class, and Jackson serializes any object into a JSON string.
 */
package com.obrevio.famcal.httprequest;

import com.alibaba.fastjson.JSONArray;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JsonUtils {

	public static <T> List<T> stringToListBean(String jsonStr,
			Class<T> objectClass) {
		// Parsed elements are added one by one to this new ArrayList, which is returned.
		List<T> list = new ArrayList<T>();
			List<T> array = JSONArray.parseArray(jsonStr, objectClass);
			Iterator iter = array.iterator();
			while (iter.hasNext()) {
				T detail = (T) iter.next();
				list.add(detail);
			}
			return list;
	}

	public static  <T> String writeEntity2Json(T val) throws IOException {
		ObjectMapper objectMapper = new ObjectMapper();
		return objectMapper.writeValueAsString(val);
	}
}
