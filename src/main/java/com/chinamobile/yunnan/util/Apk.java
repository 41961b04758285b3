/*
 * Parses a download-descriptor JSON reply into public fields and builds HTTP Range header values
 * for resuming the download. The constructor reads the "Data" object, callers advance offset with
 * addOffset as bytes arrive, and getDownloadRange gives the header for the next request.
 */
package com.chinamobile.yunnan.util;

import org.json.JSONObject;

public class Apk {

	public String name = null;
	public String url = null;
	public long size = 0;
	public long offset = 0;
	public String des = null;
	public String vcode = null;
	public String vname = null;
	public String file = null;
	
	/**
	 * Expects a "Data" object with string fields, and fileSize is a string parsed to long. Any
	 * failure is caught, leaving later fields at their defaults.
	 */
	public Apk(String json) {
		
		try {
			JSONObject jo = new JSONObject(json).getJSONObject("Data");
			name = jo.getString("appName");
			vcode = jo.getString("version");
			file = jo.getString("fileName");
			des = jo.getString("description");
			url = jo.getString("downloadPath");
			size = Long.parseLong(jo.getString("fileSize"));
			
			System.out.println("appname=" + name + " vcode=" + vcode + " filename=" + file + " des=" + des +
					" url=" + url + " size=" + size);
		} catch (Exception e) {}
	}
	
	public void addOffset(long offset) {
		this.offset += offset;
	}
	
	/**
	 * Open-ended range from the accumulated offset: offset 1024 gives "bytes=1024-".
	 */
	public String getDownloadRange() {
		StringBuffer buffer = new StringBuffer("bytes=");
		buffer.append(offset);
		buffer.append("-");
		
		System.out.println("getDownloadRange=" + buffer.toString());
		
		return buffer.toString();
	}
	
	public String getDownloadRange(long myoffset) {
		StringBuffer buffer = new StringBuffer("bytes=");
		buffer.append(myoffset);
		buffer.append("-");
		
		System.out.println("getDownloadRange=" + buffer.toString());
		
		return buffer.toString();
	}
}
