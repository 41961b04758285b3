/*
 * Small file helpers: stripping punctuation from input, checking for a directory, and emptying a
 * directory tree.
 */
package com.chinamobile.yunnan.util;

import java.io.File;
import java.util.regex.Pattern;

public class FileUtils {

	private static final Pattern SPECIAL_CHARS = Pattern
			.compile("[`~!@#$%^&()+=|{}':;,\\[\\].<>/?\\\\\"！￥…（）—【】‘；：”“’。，、？]");

	/**
	 * 去掉输入中的特殊字符 ("*" 保留: 遮盖的姓名和卡号用它)
	 */
	public static String stringFilter(String str) {
		// Example: "a.b*c（1）" becomes "ab*c1". Characters outside the class, such as "-" and "_",
		// also stay.
		return SPECIAL_CHARS.matcher(str).replaceAll("");
	}

	public static boolean isFolderExist(String path) {
		File file = new File(path);
		return file.exists() && file.isDirectory();
	}

	/**
	 * 删除文件; 目录则删除其下所有文件, 目录本身保留
	 */
	public static void deleteFile(String path) {
		deleteFile(new File(path));
	}

	private static void deleteFile(File file) {
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			// Recurses into subdirectories, removing their files but keeping every directory.
			for (File child : file.listFiles()) {
				deleteFile(child);
			}
		}
	}
}
