package com.android.common.lib.util.collection;

import java.util.ArrayList;
import java.util.List;

public class ListUtil {

	/**
	 * Size of the list, 0 for null.
	 */
	public static int getSize(List<?> list) {
		return list == null ? 0 : list.size();
	}

	/**
	 * A new mutable list holding the array's items; empty for null.
	 */
	public static List<String> toList(String[] array) {
		List<String> list = new ArrayList<String>();
		if (array != null) {
			for (String s : array) {
				list.add(s);
			}
		}
		return list;
	}
}
