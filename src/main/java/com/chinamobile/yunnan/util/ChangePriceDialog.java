/*
 * Dialog that shows a product's price and rebate, lets the user enter a discount up to the rebate,
 * shows the resulting price, and shares the product. Product data comes either from explicit
 * strings or from a JSON object whose alternative key names initData resolves. Both paths fill the
 * shared shareItem before initView, which reads it to fill the views. initEvent then wires the
 * price watcher, which keeps item.rebates2Friend in step with the text, and the share button,
 * which calls onShareGoods and dismisses.
 */
package com.chinamobile.yunnan.util;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.custom.VpShareUtils;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.task.UILApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.util.VPLog;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePriceDialog extends Dialog {

	private static final String TAG = "ChangePriceDialog";
	private View mDialogView;
	private Context context;
	private Button btn_giveup;
	private Button btn_shareout;
	private EditText et_changeprice;
	private TextView tv_goodsprice;
	private TextView tv_goodsname;
	private TextView tv_realprice;
	/**
	 * Self reference so the anonymous click listener can dismiss the dialog.
	 */
	private ChangePriceDialog mDialog;
	private TextView tv_rebate;
	private ImageView iv_goodsimage;
	/**
	 * Set only by the JSON constructor; onShareGoods uses it to record the shared goods id.
	 */
	private JSONObject goods;
	private FragmentManager manager;

	/**
	 * Current product data; it must be built before initView runs, since initView reads it.
	 */
	private shareItem item = null;
	private String shareInfo = "";

	public ChangePriceDialog(Context context,String sid,String pid, String name, String img,String url, String price,
			String rebate,String type, FragmentManager manager) {
		super(context, R.style.WeidianAlertDialogTheme);
		mDialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_changeprice, null);
		setContentView(mDialogView);
		this.context = context;
		this.manager = manager;
		mDialog = this;
		item = new shareItem(sid, pid, name, img, url, price, rebate, type);
		initView();
		initEvent();
	}

	/**
	 * initData must run before initView, because the views are filled from the item it builds.
	 */
	public ChangePriceDialog(Context context, JSONObject jo, FragmentManager manager) {
		super(context, R.style.WeidianAlertDialogTheme);
		mDialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_changeprice, null);
		setContentView(mDialogView);
		this.context = context;
		this.manager = manager;
		this.goods = jo;

		mDialog = this;

		initData(jo);
		
		initView();
		initEvent();
	}

	private void initEvent() {
		
		et_changeprice.addTextChangedListener(new TextWatcher() {
			
			DecimalFormat df = new DecimalFormat("#.0");
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text or a lone dot is treated as no discount, so the shown price falls
				// back to the full price.
				if (!TextUtils.isEmpty(s) && !".".equals(s.toString())) {
					// A discount above the rebate is rejected: the text is reset to the rebate,
					// which fires this watcher again with a valid value. Example: with price 100
					// and rebate 10, typing 15 shows a tip and leaves 90.0.
					if (Double.parseDouble(s.toString()) > Double.parseDouble(item.rebate)) {
						Toast.makeText(context, R.string.change_price_tip, Toast.LENGTH_SHORT).show();;
						item.rebates2Friend = item.rebate;
						et_changeprice.setText(item.rebate);
						tv_realprice.setText(df.format(Double.parseDouble(item.price) - Double.parseDouble(item.rebate))  + context.getString(R.string.shop_money_yuan));
					} else {
						// Resulting price is price minus discount, formatted to one decimal place;
						// with price 100 and discount 4 it is 96.0.
						item.rebates2Friend = df.format(Double.parseDouble(item.price) - Double.parseDouble(s.toString()));
						tv_realprice.setText(item.rebates2Friend  + context.getString(R.string.shop_money_yuan));
						
						// Keeps the cursor at the end while the user types.
						et_changeprice.setSelection(s.length());
					}
				} else {
					item.rebates2Friend = item.price;
					et_changeprice.setHint("0");
					tv_realprice.setText(df.format(Double.parseDouble(item.price))  + context.getString(R.string.shop_money_yuan));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		btn_shareout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onShareGoods();

				mDialog.dismiss();
			}
		});
	}
	
	/**
	 * Replaces the text initData took from productDescription.
	 */
	public void setSummary(String summary) {
		this.shareInfo = summary;
	}

	/**
	 * Holds the product fields as strings; rebates2Friend starts at the full price and is updated
	 * by the price watcher.
	 */
	private class shareItem {
		public shareItem(String tsid,String tpid,String tname,
				String timg,String turl,String tprice,String trebate,String ttype) {
			sid = tsid;
			pid = tpid;
			name = tname;
			img = timg;
			url = turl;
			price = tprice;
			rebate = trebate;
			type = ttype;
			rebates2Friend = tprice;
		}
		
		public String sid;
		public String pid;
		public String name;
		public String img;
		public String url;
		public String price;
		public String rebate;
		public String type;
		private String rebates2Friend;
	}

	/**
	 * Title joins the stored store name, a resource string and the product name; the share call
	 * passes the item's url and image with a fixed summary text.
	 */
	public void onShareGoods() {
		String storename = SharedPreferencesHelper.getInstance(context)
				.getStringValue("storeName");
		String sharetitle = storename
				+ context.getString(R.string.myshop_goods_share_title)
				+ item.name;
		VPLog.d("share", goods + "");
		// Only the JSON constructor sets goods, so the shared goods id is saved to preferences
		// only on that path; a missing Goods_Id saves 0.
		if (goods != null) {
			SharedPreferencesHelper.getInstance(context).putIntegerValue(
					"share_goods_id", goods.optInt("Goods_Id"));
		}
		VpShareUtils.share(context, manager, sharetitle, "品质生活  无微不至！--销售宝", item.url, null, item.img, false);
	}

	/**
	 * For each field the first key present wins, e.g. productPrice over SellPrice over sell_price.
	 * Price and id default to "0" and the rest to an empty string. The store id comes from
	 * preferences, and a JSONException is logged with item left unset.
	 */
	private void initData(JSONObject json) {
		try {
			String price = "0";
			if (json.has("productPrice")) {
				price = json.getString("productPrice");
			} else if (json.has("SellPrice")) {
				price = json.getString("SellPrice");
			} else if (json.has("sell_price")) {
				price = json.getString("sell_price");
			}
			String id = "0";
			if (json.has("id")) {
				id = json.getString("id");
			} else if (json.has("Id")) {
				id = json.getString("Id");
			}

			String productName = "";
			if (json.has("productName")) {
				productName = json.getString("productName");
			} else if (json.has("ProductName")) {
				productName = json.getString("ProductName");
			} else if (json.has("title")) {
				productName = json.getString("title");
			}
			if (json.has("productDescription")) {
				shareInfo = json.getString("productDescription");
			}

			String img = "";
			if (json.has("productImage_300_300")) {
				img = json.getString("productImage_300_300");
			} else if (json.has("Image_300_300")) {
				img = json.getString("Image_300_300");
			} else if (json.has("img_x")) {
				img = json.getString("img_x");
			}

			String url = "";
			if (json.has("PreviewUrl")) {
				url = json.getString("PreviewUrl");
			} else if (json.has("PreviewUrl")) {
				url = json.getString("PreviewUrl");
			} else if (json.has("previewUrl")) {
				url = json.getString("previewUrl");
			}
			
			String rebates = "";
			if (json.has("rebates")) {
				rebates = json.getString("rebates");
			} else if (json.has("Rebates")) {
				rebates = json.getString("Rebates");
			} else if (json.has("level_rebates")) {
				rebates = json.getString("level_rebates");
			}

			this.item = new shareItem(SharedPreferencesHelper.getInstance(context.getApplicationContext()).getStringValue("storeid"), id, productName, img,
					url, price, rebates, "product");
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	private void initView() {
		tv_goodsprice = (TextView) mDialogView.findViewById(R.id.tv_goodsprice);
		tv_goodsname = (TextView) mDialogView.findViewById(R.id.tv_goodsname);
		tv_rebate = (TextView) mDialogView.findViewById(R.id.tv_rebate);
		tv_realprice = (TextView) mDialogView.findViewById(R.id.tv_realprice);
		iv_goodsimage = (ImageView) mDialogView.findViewById(R.id.iv_goodsimage);
		btn_giveup = (Button) mDialogView.findViewById(R.id.btn_giveup);
		btn_shareout = (Button) mDialogView.findViewById(R.id.btn_shareout);
		et_changeprice = (EditText) mDialogView.findViewById(R.id.et_changeprice);
		
		((TextView)tv_goodsprice).setText(String.format(context.getResources().getString(R.string.money_unit), item.price));
		((TextView)tv_goodsname).setText(item.name);
		((TextView) tv_rebate).setText(item.rebate + context.getString(R.string.shop_money_yuan));
		// The hint shows the allowed discount range, from zero to the rebate.
		et_changeprice.setHint("0-" + item.rebate);
		tv_realprice.setText(item.price  + context.getString(R.string.shop_money_yuan));
		DisplayImageOptions options = UILApplication.setOptions();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Image loading uses the application's shared display options.
		imageLoader.displayImage(item.img, iv_goodsimage, options);
	}

	/**
	 * Callers supply the cancel action; the dialog wires only the share button itself.
	 */
	public void setGiveupOnClickListener(View.OnClickListener listener) {
		btn_giveup.setOnClickListener(listener);
	}
	
}
