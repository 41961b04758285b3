/*
 * String helpers for text exchanged with the server: a blank check, restoring escaped quotes, and
 * a reversible encoding of supplementary characters as decimal entities. changeSign encodes text
 * before sending, and getOrginSign decodes it through the SIGN pattern for display.
 */
package com.chinamobile.yunnan.util;

import android.content.Context;
import android.text.SpannableString;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * Matches the entities changeSign writes and captures the decimal code point.
	 */
	private static final Pattern SIGN = Pattern.compile("&#(\\d+);");

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 应答中转义的引号 (&quot;) 还原为 JSON 字符串里的 \"
	 */
	public static String disposeQuotation(String json) {
		return json.replace("&quot;", "\\\"");
	}

	/**
	 * 发送前把表情等 4 字节字符换成 &#码点; 服务器只存 3 字节以内的字符
	 */
	public static String changeSign(String str) {
		StringBuilder sb = new StringBuilder();
		// Steps by code point so a surrogate pair is handled as one character; for example U+1F600
		// becomes &#128512;.
		for (int i = 0; i < str.length(); ) {
			int codePoint = str.codePointAt(i);
			if (Character.isSupplementaryCodePoint(codePoint)) {
				sb.append("&#").append(codePoint).append(';');
			} else {
				sb.appendCodePoint(codePoint);
			}
			i += Character.charCount(codePoint);
		}
		return sb.toString();
	}

	/**
	 * changeSign 的逆转换, 用于显示
	 */
	public static SpannableString getOrginSign(Context context, String str) {
		Matcher matcher = SIGN.matcher(str);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			// quoteReplacement keeps a decoded $ or backslash from being read as a group
			// reference. Every &#n; in the input is decoded, and an n outside the code point range
			// makes toChars throw.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(Integer.parseInt(matcher.group(1))))));
		}
		matcher.appendTail(sb);
		return new SpannableString(sb.toString());
	}
}
