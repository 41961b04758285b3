/*
 * Holds a single private name field with no accessors, so no other class can read or set it.
 */
package com.chinamobile.yunnan.util;

public class ItemContacts {
	
	private String name;
	
}
