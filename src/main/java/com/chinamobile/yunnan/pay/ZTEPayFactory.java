/*
 * Picks a payment launcher by PayType: UNIONPAY gets the UnionPay one, and every other value, null
 * included, gets the Alipay one. Callers use getPay(type).pay(...) and then read the outcome
 * either from their Handler or from onActivityResult, depending on the type.
 */
package com.chinamobile.yunnan.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.unionpay.UPPayAssistEx;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 按支付方式取支付实现.
 * 支付宝: 在后台线程调起支付, 结束后向 handler 发消息 100, obj 为结果串, arg2 为 resultStatus (9000 为成功);
 * 银联: 调起银联控件 (requestCode 10), 结果 "pay_result" 由 activity 的 onActivityResult 取得.
 */
public class ZTEPayFactory {

	private static final int MSG_ALIPAY_RESULT = 100;

	public interface ZTEPay {
		/**
		 * @param debug 银联用测试环境
		 */
		void pay(Activity activity, WeakReference<Handler> handler, PayOrder order, boolean debug);
	}

	/**
	 * Returns a new instance on each call; neither implementation keeps state.
	 */
	public static ZTEPay getPay(PayType type) {
		if (type == PayType.UNIONPAY) {
			return new UnionPay();
		}
		return new AliPay();
	}

	private static class AliPay implements ZTEPay {

		/**
		 * Captures the digits inside the braces after resultStatus=; a result containing
		 * resultStatus={9000} gives 9000.
		 */
		private static final Pattern RESULT_STATUS = Pattern.compile("resultStatus=\\{(\\d+)\\}");

		@Override
		public void pay(final Activity activity, final WeakReference<Handler> handler, final PayOrder order, boolean debug) {
			new Thread() {
				@Override
				public void run() {
					// PayTask.pay blocks until the Alipay flow ends, which is why it runs on a
					// separate thread rather than the caller's.
					String result = new PayTask(activity).pay(order.content, true);
					// The handler is held weakly; if its owner has been collected, the result is
					// dropped without sending.
					Handler h = handler.get();
					if (h == null) {
						return;
					}
					Message msg = h.obtainMessage(MSG_ALIPAY_RESULT, result);
					Matcher matcher = RESULT_STATUS.matcher(result);
					// If no status is found, arg2 stays at its default of 0, so the receiver sees
					// 0 rather than a parsed status.
					if (matcher.find()) {
						msg.arg2 = Integer.parseInt(matcher.group(1));
					}
					h.sendMessage(msg);
				}
			}.start();
		}
	}

	private static class UnionPay implements ZTEPay {

		@Override
		public void pay(Activity activity, WeakReference<Handler> handler, PayOrder order, boolean debug) {
			// The call returns as soon as the control is launched; nothing is sent to the handler
			// on this path.
			UPPayAssistEx.startPay(activity, null, null, order.getTn(), debug ? "01" : "00");
		}
	}
}
