package com.cylavan.banma.utils;

public class JsonParserUtils {

	/** The name with its first letter upper-cased, as a bean getter spells it. */
	public static String capitalize(String name) {
		// For example, "userId" gives "UserId". An empty or null name throws.
		return name.substring(0, 1).toUpperCase() + name.substring(1);
	}
}
