/*
 * Checks the server for a newer version and, once the user agrees, downloads and installs it.
 * checkUpdateNow fetches on a background thread and posts the response to the main thread, where
 * onChecked parses it, compares version codes and shows a dialog. The chosen download runs
 * downloadFile on DownloadExcutor and posts install back to the main thread. A usercheck flag in
 * DownloadSharedPreferences decides whether quiet outcomes show toasts, and it is cleared on each
 * check result.
 */
package com.chinamobile.yunnan.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.download.DownloadExcutor;
import com.chinamobile.yunnan.download.DownloadSharedPreferences;
import com.welretra.comm.Contents;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 版本升级: 向服务器取最新版本 (Data 见 Apk), 版本号 (Data.version) 大于本机时提示下载,
 * 下载到 Contents.apkdir (断点续传) 后安装
 */
public class UpdateOperation {

	private static final String CHECK_PATH = "/SoapApiServer/AppStart/GetNewVersion";

	private Context mContext;

	/**
	 * Main-thread handler, used because dialogs, toasts and the install intent are started from
	 * the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateOperation(Context context) {
		mContext = context;
	}

	/**
	 * checkdate is stored before the check runs, so a check that fails is not retried the same
	 * day.
	 */
	public void checkUpdateOnceADay() {
		DownloadSharedPreferences sp = DownloadSharedPreferences.getInstance(mContext);
		String today = MUtil.getStringDate(System.currentTimeMillis());
		if (!today.equals(sp.getStringValue("checkdate"))) {
			sp.putStringValue("checkdate", today);
			checkUpdateNow();
		}
	}

	public void checkUpdateNow() {
		new Thread() {
			@Override
			public void run() {
				// Stays null when the request throws; onChecked then fails to build the JSONObject
				// and takes its catch branch.
				String result = null;
				try {
					result = HttpUtil.getHttp(CHECK_PATH, new HashMap<String, Object>());
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String response = result;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onChecked(response);
					}
				});
			}
		}.start();
	}

	private void onChecked(String result) {
		DownloadSharedPreferences sp = DownloadSharedPreferences.getInstance(mContext);
		// Read and cleared at once, so a true value affects only this one result.
		boolean usercheck = sp.getBooleanValue("usercheck");
		sp.putBooleanValue("usercheck", false);
		try {
			JSONObject jo = new JSONObject(result);
			// Any code other than 1000 counts as failure, and the server's Message is shown only
			// when usercheck was set.
			if (!jo.getString("ResultCode").equals("1000")) {
				if (usercheck) {
					Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
				}
				return;
			}
			Apk apk = new Apk(result);
			// vcode is a string, so a non-numeric value throws and is reported like a network
			// timeout.
			if (Integer.parseInt(apk.vcode) > ZteUtil.GetVersionCode(mContext)) {
				showUpdateDialog(apk);
			} else if (usercheck) {
				Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (usercheck) {
				Toast.makeText(mContext, mContext.getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void showUpdateDialog(final Apk apk) {
		new AlertDialog.Builder(mContext)
				.setTitle("发现新版本")
				.setMessage(apk.des)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(apk);
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	private void download(final Apk apk) {
		Toast.makeText(mContext, "开始下载新版本", Toast.LENGTH_SHORT).show();
		// The application context is kept for install because mContext may belong to a screen that
		// is gone when the download ends.
		final Context appContext = mContext.getApplicationContext();
		DownloadExcutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				final File file = new File(Contents.apkdir, apk.file);
				if (downloadFile(apk, file)) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							install(appContext, file);
						}
					});
				}
			}
		});
	}

	/**
	 * 已下载的部分不再下载 (Range); 下载完整返回 true, 失败或被中断 (DownloadExcutor.shutdown) 返回 false
	 */
	private boolean downloadFile(Apk apk, File file) {
		HttpURLConnection connect = null;
		try {
			file.getParentFile().mkdirs();
			// The resume point is the length of any partial file already on disk.
			apk.offset = file.exists() ? file.length() : 0;
			// The file is already complete when its length equals the expected size; an unknown
			// size (0 or less) always goes to the network.
			if (apk.size > 0 && apk.offset == apk.size) {
				return true;
			}
			connect = (HttpURLConnection) new URL(apk.url).openConnection();
			connect.setConnectTimeout(15000);
			connect.setReadTimeout(15000);
			connect.setRequestProperty("Range", apk.getDownloadRange());
			int code = connect.getResponseCode();
			// 200 means the server ignored Range and sends the whole file, so the offset resets
			// and the file is overwritten instead of appended. Any status other than 200 or 206
			// fails.
			if (code == HttpURLConnection.HTTP_OK) {
				apk.offset = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				return false;
			}
			InputStream in = connect.getInputStream();
			// Appends only when resuming from a non-zero offset.
			FileOutputStream out = new FileOutputStream(file, apk.offset > 0);
			byte[] buffer = new byte[8192];
			int len;
			try {
				while ((len = in.read(buffer)) != -1) {
					// Checked once per 8 KB chunk, so shutting down the executor stops the
					// download between reads and leaves the partial file for the next resume.
					if (Thread.currentThread().isInterrupted()) {
						return false;
					}
					out.write(buffer, 0, len);
					apk.addOffset(len);
				}
			} finally {
				out.close();
				in.close();
			}
			// Without a known size, any stream that ended counts as complete; otherwise the bytes
			// received must add up to the size exactly.
			return apk.size <= 0 || apk.offset == apk.size;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (connect != null) {
				connect.disconnect();
			}
		}
	}

	private void install(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Needed because the application context, not an Activity, starts the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
