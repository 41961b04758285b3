/*
 * Installs itself as the process-wide uncaught exception handler and remembers the previous one.
 * On a crash it writes a log file, then passes the exception on so the previous handling still
 * runs.
 */
package com.chinamobile.yunnan.util;

import android.content.Context;
import android.os.Build;

import com.welretra.comm.Contents;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常的处理: 把异常连同版本与机型写入 Contents.HOME_DIR/crash/, 再交给系统默认的处理
 */
public class GSHandler implements Thread.UncaughtExceptionHandler {

	private static GSHandler instance;

	private Context mContext;

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private GSHandler() {
	}

	public static synchronized GSHandler getInstance() {
		if (instance == null) {
			instance = new GSHandler();
		}
		return instance;
	}

	public void init(Context context) {
		// Uses the application context so the held reference does not keep an activity.
		mContext = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Without this check, a second init would store this as mDefaultHandler and the handler
		// would call itself forever.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(ex);
		// With no previous handler, the method just returns after writing the log.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Throwable ex) {
		try {
			File dir = new File(Contents.HOME_DIR, "crash");
			dir.mkdirs();
			// Names are precise to the second, so two crashes in the same second share one file
			// and the later one overwrites it.
			String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			writer.println("version=" + ZteUtil.GetVersion(mContext) + " (" + ZteUtil.GetVersionCode(mContext) + ")");
			writer.println("device=" + Build.MANUFACTURER + " " + Build.MODEL + ", android " + Build.VERSION.RELEASE);
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			Log.e("GSHandler", "save crash info failed", e);
		}
	}
}
