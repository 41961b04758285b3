/*
 * Returns the drawable cache for type 0 and null for any other type.
 */
package com.chinamobile.yunnan.util;

public class CacheFactory {

	
	public static Cache getInstance(int type) {
		
		Cache cache = null;
		
		if (type == 0)
			cache = DrawableCache.getInstance();
		
		return cache;
	}
}
