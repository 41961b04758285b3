/*
 * Keeps at most one loading dialog on screen through static state. Show and dismiss calls only
 * post a message to a static Handler, which does the dialog work on the looper of the thread that
 * loads the class. isShowing therefore changes only after that message runs, so a check right
 * after showProgressDialog still sees false. The Context and the caller's handler stay in static
 * fields between a show and the next dismiss. The caller's handler receives 155 when the user
 * cancels the dialog with the back key.
 */
package com.chinamobile.yunnan.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chinamobile.yunnan.R;

public class ProgressDialogOperate {
	private static final int SHOW_PROGRESS_DIALOG = 1;
	private static final int DISMISS_PROGRESS_DIALOG = 2;
	private static ProgressDialog mProgressDialog;
	private static Context context = null;
	private static Handler mHandler = null;
	private static Dialog mdialog = null;
	private static boolean isShowing = false;
	
	public static boolean isShowing() {
		return isShowing;
	}

	public static void setShowing(boolean isShowing) {
		ProgressDialogOperate.isShowing = isShowing;
	}

	/**
	 * Stores h before posting, so the cancel listener of the dialog built for this show can reach
	 * it.
	 */
	public static void showProgressDialog(Context context,Handler h) {
		mHandler = h;
		showProgressDialog(context);
	}

	/**
	 * Stores the Context for the queued show to use; any error while posting is swallowed.
	 */
	public static void showProgressDialog(Context context) {
		try {
			ProgressDialogOperate.context = context;
			handler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);
		} catch (Exception e) {
		}
	}

	public static void dismissProgressDialog() {
		try {
			handler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		} catch (Exception e) {
		}
	}

	private static final Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			try{
				switch (msg.what) {
				case DISMISS_PROGRESS_DIALOG:
					if (mdialog != null)
					{
						mdialog.dismiss();
						mdialog = null;
						isShowing = false;
					}
					// Cleared even when no dialog is open, so the static fields keep no Context or
					// caller handler after a dismiss, unless a show queued behind it still needs them.
					if (!hasMessages(SHOW_PROGRESS_DIALOG)) {
						context = null;
						mHandler = null;
					}
					
					break;
				// A second show replaces the first instead of stacking on it, because the old
				// dialog is dismissed before the new one is created.
				case SHOW_PROGRESS_DIALOG:
					try{
					if (mdialog != null) {
						if (mdialog.isShowing()) {
							mdialog.dismiss();
						}
						mdialog = null;
					}
					
					mdialog = createLoadingDialog(context);
					
					mdialog.show();
					isShowing = true;
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}catch (Exception e) {}
		}

	};

	public static Dialog createLoadingDialogNew(Context context) {
		Dialog mProDialog = null;
		mProDialog = new ProgressDialog(context);
		return mProDialog;
	}
	/**
	 * Cancels on the back key but not on outside touches. The listener reads mHandler when the
	 * cancel happens, not when the dialog is built, so it notifies whichever caller handler is
	 * stored at that moment.
	 */
	@SuppressLint("NewApi")
	public static Dialog createLoadingDialog(Context context) {
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		final ImageView img = (ImageView) v.findViewById(R.id.img);
		try {
			loadingDialog.setCancelable(true);// 可以用“返回键”取消
			loadingDialog.setCanceledOnTouchOutside(false);// 点击外部不取消
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					if (mHandler != null)
						mHandler.sendEmptyMessage(155);
				}
			});
			loadingDialog.setContentView(v, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loadingDialog;
	}
}
