/*
 * Holds the emoji list for the emoji panel in one shared instance. getFileText loads the list from
 * a raw text resource on first use, and getEmojis hands it out.
 */
package com.chinamobile.yunnan.util;

import android.content.Context;

import com.chinamobile.yunnan.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 表情列表(res/raw/face_emoji.txt, 每行一个), 供表情面板使用; 表情收发时的转换见 StringUtils
 */
public class FaceConversionUtil {

	private static FaceConversionUtil mFaceConversionUtil;

	/**
	 * volatile so a list assigned on one thread is seen by the others. Each list is fully built
	 * before it is assigned.
	 */
	private volatile List<String> emojis = new ArrayList<String>();

	public static synchronized FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/**
	 * 读入表情列表, 已读过则不再读
	 */
	public void getFileText(Context context) {
		// Only an empty list triggers loading, so a resource with no usable lines is reread on
		// every call.
		if (!emojis.isEmpty()) {
			return;
		}
		List<String> list = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources()
					.openRawResource(R.raw.face_emoji), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are trimmed and blank lines are skipped.
				if (line.trim().length() > 0) {
					list.add(line.trim());
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// After an IOException the lines read so far are kept.
		emojis = list;
	}

	public List<String> getEmojis() {
		// Returns the held list itself, not a copy.
		return emojis;
	}
}
