/*
 * Shows one product's details on a roaming-mode screen. onCreate reads the intent extras, binds
 * the views, loads the store id and mobile from shared preferences, and starts GetProductByIdTask
 * with the product id. The task reports back through the handler, which unwraps the response's
 * Data object. For code 122 it passes that object to handleGetProductInfo, which fills the header
 * texts, gift list, seven-day tag, image pager and its dot indicators. Buy, cart and praise taps
 * open a tip dialog that leads to LoginActivity, and both back paths choose an activity result
 * from addGood, addGoodRet and addPraiseSuc.
 */
package com.chinamobile.yunnan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.task.AddPraiseTask;
import com.chinamobile.yunnan.task.AddProductsTask;
import com.chinamobile.yunnan.task.GetProductByIdTask;
import com.chinamobile.yunnan.util.CommonTipDialog;
import com.chinamobile.yunnan.util.DownloadImageFile;
import com.chinamobile.yunnan.util.MyViewPager;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.welretra.base.VpActivity;
import com.welretra.comm.activity.WebActivity;
import com.welretra.login.activity.LoginActivity;
import com.welretra.store.fragment.MyShopFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoamGoodsDetailActivity extends VpActivity implements OnClickListener {

	private Context mContext;

	private MyViewPager viewPager;
	private FragmentStatePagerAdapter fragmentPagerAdp;

	private GuidePageChangeListener guidePageChangeListener;
	private LinearLayout ll_back, ll_goodpraise;
	private TextView tv_getmore, tv_seven_deal, tv_top_title;
	private TextView tv_header_title, tv_header_oldprice, tv_header_sold, tv_header_stock;
	private TextView tv_gift, tv_header_price, tv_header_praisnum;
	private LinearLayout viewGroup;
	private ImageView imageView;
	/**
	 * One dot per album image, created in handleGetProductInfo and handed to
	 * GuidePageChangeListener, which recolours them as pages change.
	 */
	private ImageView[] imageViews;
	/**
	 * Image URLs behind the pager adapter; created lazily in handleGetProductInfo, and getCount
	 * reads its size, so the adapter must not be attached before the list exists.
	 */
	private List<String> imglist;
	private Button btn_cart, btn_buy;
	private ImageView iv_add, iv_praise, iv_share, iv_tocart;
	private SharedPreferencesHelper sharedPreferencesHelper;

	/**
	 * Last product object received; the more-info tap reads its Url, and it stays null until the
	 * product has loaded.
	 */
	private JSONObject mJsonObject;
	private String mobile, storeId;

	/**
	 * Task references are cleared once their result arrives, so stopAllTask only cancels tasks
	 * still outstanding.
	 */
	private AddProductsTask addProductsTask = null;
	GetProductByIdTask mGetProductByIdTask;
	private AddPraiseTask addPraiseTask;

	private String id;
	private int activityId;
	/**
	 * When true and the caller passed isFromMyShop, leaving the screen asks MyShopFragment to
	 * refresh its goods.
	 */
	private boolean addPraiseSuc = false;
	private Boolean isHotSale = false;
	/**
	 * Set true for every product that is not a hot-sale item; on back it selects the branch that
	 * returns add_goods_id, but only if addGoodRet is also true.
	 */
	private boolean addGood = false;
	private boolean addGoodRet = false;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_goods_detail);
		mContext = this;
		// The launching intent must carry an extras bundle; getExtras() returns null otherwise and
		// these calls would throw.
		isHotSale = getIntent().getExtras().getBoolean("isHotSale", false);
		activityId = getIntent().getIntExtra("activityId", 0);
		// Views and the adapter must exist before the task starts, since the handler writes
		// straight into them.
		initview();
		getStoreID();
		id = getIntent().getExtras().getString("id", "");
		runGetProductByIdTask();

	}

	/**
	 * Builds a fresh task per call and keeps it in mGetProductByIdTask so stopAllTask can cancel
	 * it; the single id is the only parameter.
	 */
	private void runGetProductByIdTask(){
		mGetProductByIdTask = new GetProductByIdTask(mContext,handler);
		String[] params = { id };
		mGetProductByIdTask.execute(params);
	}

	/**
	 * Cancels each task that is still referenced, with interruption, and clears the reference;
	 * calling it again is harmless because cleared references are skipped.
	 */
	protected  void stopAllTask(){
		if(mGetProductByIdTask != null){
			mGetProductByIdTask.cancel(true);
			mGetProductByIdTask = null;
		}
		if(addPraiseTask != null){
			addPraiseTask.cancel(true);
			addPraiseTask = null;
		}
		if(addProductsTask != null){
			addProductsTask.cancel(true);
			addProductsTask = null;
		}
	}

	/**
	 * Created with the no-argument constructor during activity construction, so it binds to the
	 * main thread's Looper and its callbacks may touch views.
	 */
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			// Every message dismisses the progress dialog first, whatever its code.
			ProgressDialogOperate.dismissProgressDialog();
			JSONObject jsonObject = null;
			try {
				if (msg.obj != null) {
					// When Data is the literal text "null", the outer object is kept; otherwise
					// jsonObject is replaced by the inner object. A response without a Data key
					// throws, which lands in the catch below.
					jsonObject = new JSONObject(msg.obj.toString());
					if (!jsonObject.getString("Data").equals("null")) {
						jsonObject = new JSONObject(jsonObject.getString("Data"));
					}
				}
				switch (msg.what) {
					case 0:// 无网络
						Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT)
								.show();
						stopAllTask();
						break;
					case 122:
						mGetProductByIdTask = null;
						// Hands the unwrapped Data object over for display.
						handleGetProductInfo(jsonObject);
						break;
					case 123:
						mGetProductByIdTask = null;
						Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT)
								.show();
						break;
					case 214:
						addPraiseTask = null;
						// Reparses the raw response instead of using jsonObject, since jsonObject
						// may already be the inner Data object while Message sits on the outer
						// level.
						String msgStrPra = new JSONObject(msg.obj.toString())
								.getString("Message");
						Toast.makeText(mContext, msgStrPra, Toast.LENGTH_SHORT).show();
						break;
					case 155:
						stopAllTask();
						break;
					default:
						break;
				}
			} catch (JSONException e) {
				// Any malformed response cancels every outstanding task.
				stopAllTask();
				e.printStackTrace();
			}

		}

		;
	};

	/**
	 * Fills every product view from the Data object; the first missing or mistyped key throws and
	 * stops the method there, leaving later views as laid out.
	 */
	private void handleGetProductInfo(JSONObject jsonObject) {
		try {
			mJsonObject = jsonObject;
			tv_header_title.setText(jsonObject.getString("ProductName"));
			SpannableString ss = new SpannableString(getString(R.string.GoodsDetailActivity_oldprice)
					+ jsonObject.getString("MarketPrice"));
			// Strikes through from index 4 to the end; e.g. a four-character label followed by
			// MarketPrice "128" strikes only "128".
			ss.setSpan(new StrikethroughSpan(), 4, ss.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_header_oldprice.setText(ss);
			String praisnum = jsonObject.getString("Superb");
			// Compared as text: exactly "0" shows the empty praise icon, and any other value,
			// including "00", shows the filled one.
			if (praisnum.equals("0")) {
				iv_praise.setBackgroundResource(R.drawable.ic_wish_praise);
			} else {
				iv_praise.setBackgroundResource(R.drawable.img_praise);
			}
			tv_header_praisnum.setText(jsonObject.getString("Superb"));
			tv_header_price.setText(getString(R.string.common_money_unit) + jsonObject.getString("SellPrice"));
			tv_header_stock.setText(getString(R.string.GoodsDetailActivity_stock) + jsonObject.getString("Stock"));
			tv_header_sold.setText(getString(R.string.GoodsDetailActivity_sales)
					+ jsonObject.getString("Sales"));
			JSONArray giftJsonArray = jsonObject.getJSONArray("Gifts");
			if (giftJsonArray.length() > 0) {
				tv_gift.setVisibility(View.VISIBLE);
				StringBuilder giftString = new StringBuilder();
				giftString.append(getString(R.string.GoodsDetailActivity_gift));
				;
				// Names are joined with a newline plus five tabs between entries and nothing after
				// the last; e.g. gifts A and B give label + "A\n\t\t\t\t\tB", so later names sit
				// indented under the first.
				for (int i = 0; i < giftJsonArray.length(); i++) {
					JSONObject giftJsonObject = giftJsonArray.getJSONObject(i);
					giftString.append(giftJsonObject.get("ProductName"));
					if (i != giftJsonArray.length() - 1) {
						giftString.append("\n\t\t\t\t\t");
					}
				}
				tv_gift.setText(giftString.toString());
			} else {
				tv_gift.setVisibility(View.GONE);
			}
			int returnMoney7day = jsonObject.getInt("ReturnMoney7day");
			// Any nonzero ReturnMoney7day shows the seven-day tag.
			if (returnMoney7day == 0) {
				tv_seven_deal.setVisibility(View.GONE);
			} else {
				tv_seven_deal.setVisibility(View.VISIBLE);
			}
			JSONArray path = jsonObject.getJSONArray("Albums");
			int IsAdded = jsonObject.getInt("IsAdded");
			// Hot-sale products hide both cart controls but keep their space (INVISIBLE); for all
			// other products both IsAdded values lead to the same visibility and set addGood.
			if (isHotSale) {
				iv_tocart.setVisibility(View.INVISIBLE);
				btn_cart.setVisibility(View.INVISIBLE);
			} else {
				if (IsAdded == 0) {
					iv_share.setVisibility(View.VISIBLE);
					iv_add.setVisibility(View.GONE);
					addGood = true;
					iv_tocart.setVisibility(View.VISIBLE);
					btn_cart.setVisibility(View.VISIBLE);
				} else {
					iv_share.setVisibility(View.VISIBLE);
					iv_add.setVisibility(View.GONE);
					addGood = true;
					iv_tocart.setVisibility(View.VISIBLE);
					btn_cart.setVisibility(View.VISIBLE);
				}
			}
			// URLs are appended to whatever the list already holds, and the adapter is attached
			// only after the loop so getCount sees them.
			if (imglist == null) {
				imglist = new ArrayList<String>();
			}
			for (int i = 0; i < path.length(); i++) {
				String filepath = path.getJSONObject(i).getString("original_path");
				imglist.add(filepath);
			}
			viewPager.setAdapter(fragmentPagerAdp);

			int mpage = path.length();
			imageViews = new ImageView[mpage];
			// Dot size and margins are raw pixel values, not density-scaled.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(12, 12);
			layoutParams.setMargins(5, 0, 5, 0);
			for (int i = 0; i < mpage; i++) {
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(layoutParams);
				imageViews[i] = imageView;
				// The first dot gets no background here; the onPageSelected(0) call below paints
				// it as selected.
				if (i == 0) {
				} else {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator);
				}

				viewGroup.addView(imageViews[i]);

			}

			guidePageChangeListener = new GuidePageChangeListener(imageViews);
			viewPager.setOnPageChangeListener(guidePageChangeListener);
			// Called by hand because registering the listener does not fire it for the initial
			// page.
			guidePageChangeListener.onPageSelected(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the views, wires the click listeners and builds the pager adapter; the adapter reads
	 * imglist on demand, so it is created here but attached only after data arrives.
	 */
	private void initview() {

		ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);

		tv_top_title = (TextView) this.findViewById(R.id.tv_top_title);
		tv_top_title.setText(this.getString(R.string.myshop_product_info));

		ll_goodpraise = (LinearLayout) this.findViewById(R.id.ll_goodpraise);
		ll_goodpraise.setOnClickListener(this);

		btn_buy = (Button) this.findViewById(R.id.btn_buy);
		btn_buy.setOnClickListener(this);
		btn_cart = (Button) this.findViewById(R.id.btn_cart);
		btn_cart.setOnClickListener(this);
		tv_getmore = (TextView) this.findViewById(R.id.tv_getmore);
		tv_getmore.setOnClickListener(this);
		iv_praise = (ImageView) this.findViewById(R.id.iv_praise);
		tv_seven_deal = (TextView) this.findViewById(R.id.tv_seven_deal);
		tv_header_praisnum = (TextView) this.findViewById(R.id.tv_header_praisnum);
		tv_header_price = (TextView) this.findViewById(R.id.tv_header_price);
		tv_header_oldprice = (TextView) this
				.findViewById(R.id.tv_header_oldprice);
		tv_header_stock = (TextView) this.findViewById(R.id.tv_header_stock);
		tv_header_sold = (TextView) this.findViewById(R.id.tv_header_sold);
		tv_header_title = (TextView) this.findViewById(R.id.tv_header_title);
		tv_gift = (TextView) this.findViewById(R.id.tv_gift);

		viewPager = (MyViewPager) this.findViewById(R.id.vp_gooddetail);
		viewGroup = (LinearLayout) this.findViewById(R.id.viewGroup);
		iv_share = (ImageView) this.findViewById(R.id.iv_share);
		iv_share.setVisibility(View.VISIBLE);
		iv_share.setOnClickListener(this);
		iv_tocart = (ImageView) this.findViewById(R.id.iv_tocart);
		iv_tocart.setOnClickListener(this);
		iv_add = (ImageView) this.findViewById(R.id.iv_add);
		iv_add.setVisibility(View.GONE);

		// Each page is an EnlargeFragment built from the URL at that position.
		fragmentPagerAdp = new FragmentStatePagerAdapter(getSupportFragmentManager()){
			@Override
			public int getCount() {
				return imglist.size();
			}

			@Override
			public Fragment getItem(int position) {
				return EnlargeFragment.newInstance(imglist.get(position));
			}

			@Override
			public int getItemPosition(Object object) {//须重写否则页面不刷新
				return POSITION_NONE;
			}

			public void destroyItem(ViewGroup container, int position, Object obj){
				super.destroyItem(container,position,obj);
				container.removeView(viewPager);
			}
		};
	}


	/**
	 * If launched with isFromMyShop after a successful praise, refreshes the shop's goods and sets
	 * no result. Else, if addGood is set, it returns RESULT_OK with add_goods_id only when
	 * addGoodRet is true. Otherwise it returns RESULT_OK with an empty intent.
	 */
	public void onBackPressed() {
		if (getIntent().getBooleanExtra("isFromMyShop", false) && addPraiseSuc) {
			MyShopFragment.setRefreshGoods();
			addPraiseSuc = false;
		} else if (addGood) {
			if (addGoodRet) {
				Intent intent = new Intent();
				intent.putExtra("add_goods_id", id);
				setResult(RESULT_OK, intent);
			}
		} else {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// All three buying entry points share one tip dialog, which leads only to login.
			case R.id.iv_tocart:
			case R.id.btn_cart:
			case R.id.btn_buy:
				showTip(R.string.goods_detail_roam);
				break;
			case R.id.iv_share:
				onShareGoods();
				break;
			case R.id.ll_back:
				// Same result choice as onBackPressed, keyed on the FromMyShop extra, then the
				// screen finishes.
				if (getIntent().getBooleanExtra("FromMyShop", false) && addPraiseSuc) {
				MyShopFragment.setRefreshGoods();
				addPraiseSuc = false;
			} else if (addGood) {
				if (addGoodRet) {
					Intent intent = new Intent();
					intent.putExtra("add_goods_id", id);
					setResult(RESULT_OK, intent);
				}
			} else {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
			}
				finish();
				break;
			case R.id.ll_goodpraise:
				showTip(R.string.goods_praise_roam);
				break;
			case R.id.tv_getmore:
				// Before the product loads, mJsonObject is null; that exception, like a missing
				// Url, is swallowed, so the tap does nothing.
				try {
					Intent intent = new Intent();
					intent.setClass(mContext, WebActivity.class);
					intent.putExtra("url", mJsonObject.getString("Url"));
					startActivity(intent);
				} catch (Exception e) {
				}
				break;
			default:
				break;
		}
	}
	/**
	 * Shows a single-message dialog with the given string resource. Confirming dismisses it and
	 * opens LoginActivity, and cancelling just closes it. The local is final so both listeners can
	 * reach the dialog.
	 */
	private void showTip(int tipcontent) {
		final CommonTipDialog mDialog = new CommonTipDialog(mContext);
		mDialog.setPositiveBtnStr(mContext.getString(R.string.dialog_ok_roam));
		mDialog.setNegativeBtnStr(mContext.getString(R.string.dialog_cancel_roam));
		mDialog.setContainHeadVisi(View.GONE);
		mDialog.setOneContentViewVisi(View.VISIBLE);
		mDialog.setOneContentViewText(mContext
				.getString(tipcontent));
		mDialog.setPositiveBtnListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				Intent intent = new Intent(RoamGoodsDetailActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
		});
		mDialog.setNegativeBtnListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.cancel();
			}
		});
		mDialog.show();
	}
	private void onShareGoods() {
	}

	/**
	 * Needs mContext, which is why onCreate assigns it before calling; both values come from the
	 * shared preferences singleton.
	 */
	private void getStoreID() {
		sharedPreferencesHelper = SharedPreferencesHelper
				.getInstance(mContext);
		storeId = sharedPreferencesHelper
				.getStringValue("storeid");
		mobile = sharedPreferencesHelper
				.getStringValue(" username");
	}

	/**
	 * Static and built through newInstance so the fragment manager can recreate it; the URL rides
	 * in the arguments bundle, which survives recreation.
	 */
	public static class EnlargeFragment extends Fragment {

		public static EnlargeFragment newInstance(String imgUrl) {
			EnlargeFragment fragment = new EnlargeFragment();
			Bundle bundle = new Bundle();
			bundle.putString("url", imgUrl);
			fragment.setArguments(bundle);

			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Builds a plain ImageView per page and starts loading the image at the argument URL
			// into it.
			ImageView img = new ImageView(getActivity());
			String imageUrl = getArguments().getString("url");
			DownloadImageFile downloadImageFile = new DownloadImageFile();
			downloadImageFile.reflash_tag = false;
			img.setTag(imageUrl);
			downloadImageFile.loadimage(img, imageUrl, null);
			return img;
		}
	}

	/**
	 * Keeps the dots array it was given; only onPageSelected does any work.
	 */
	private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		private ImageView[] mImageViews;

		public GuidePageChangeListener(ImageView[] imageViews) {
			mImageViews = imageViews;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int selectItems) {

			// For each index the selected dot is painted selected and every other dot plain; e.g.
			// selecting page 2 of 4 leaves dot 2 selected and dots 0, 1 and 3 plain.
			for (int i = 0; i < mImageViews.length; i++) {

				mImageViews[selectItems]
						.setBackgroundResource(R.drawable.page_indicator_sel);

				if (selectItems != i) {
					mImageViews[i]
							.setBackgroundResource(R.drawable.page_indicator);
				}
			}

		}

	}
}
