/*
 * Keeps image bytes in one process-wide LRU cache keyed by string. Because sizeOf counts each
 * entry by its array length, the 8*1024*1024 limit works out to 8,388,608 bytes of data in total.
 * getCache returns the single instance, and toStatics puts its counters into one text line.
 */
package com.chinamobile.yunnan.util;

import android.util.LruCache;

public class ImageCache extends LruCache<String, byte[]> {
	public static final int CACHE_SIZE = 8*1024*1024;//缓存图片大小
	public static ImageCache cache = new ImageCache(CACHE_SIZE);
	
	public static ImageCache getCache(){
		return cache;
	}
	
	private ImageCache(int maxSize) {
		super(maxSize);
		
	}
	
	public static String toStatics(){
		return "this.size()="+cache.size()+",maxSize="+cache.maxSize()+",putCount="+cache.putCount()+
		",createCount="+cache.createCount()+",evictionCount="+cache.evictionCount()+",hitCount="+cache.hitCount()+
		",missCount="+cache.missCount();
	}

	@Override
	protected int sizeOf(String key, byte[] value) {
		return value.length;
	}
}
