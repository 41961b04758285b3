/*
 * Shows a grid of products for one sales activity: onCreate builds the title bar and grid, then
 * initValue starts GainActivityByIdTask with the "hot_view" and "isHotSale" extras from the
 * launching Intent. Every task reports back through the shared handler, which dismisses the
 * progress dialog and dispatches on msg.what. A successful list replaces visibleJsonArray, which
 * MyGridAdapter reads for both the cell count and each cell's content. Cell clicks store the
 * cell's position in pop_index before onPreview, onAddGoods or runGetSummaryTask read that row.
 * Task fields are set back to null when a result arrives or in stopAllTask, so a new request of
 * that kind can start.
 */
package com.chinamobile.yunnan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.task.AddProductsTask;
import com.chinamobile.yunnan.task.GainActivityByIdTask;
import com.chinamobile.yunnan.task.GetSpecialContentByProductIdTask;
import com.chinamobile.yunnan.util.DownloadImageFile;
import com.chinamobile.yunnan.util.Log;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.chinamobile.yunnan.util.VpAux;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.welretra.base.VpActivity;
import com.welretra.comm.activity.WebActivity;
import com.welretra.store.activity.GoodsDetailActivity;
import com.welretra.store.fragment.MyShopFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热销商品列表
 */
public class SalesBestActivity extends VpActivity {
	private LinearLayout Top = null;											/*标题栏 */
	private PullToRefreshGridView ll_pullview = null;							/*商品表格 */
	private Context mContext = null;											/*全局Context */
	private MyGridAdapter adapter = null;										/*商品表格适配器 */
	int viewStatus = 0;
	/**
	 * Backing data for the adapter; it starts empty, so the grid shows nothing until the list
	 * arrives. It is replaced by getActivitySuccess and rebuilt by refreshGoodsList.
	 */
	private JSONArray visibleJsonArray = new JSONArray();						/*可见商品列表 */
	private GridView actualGridView = null;										/*可以操作的活动表格 */
	/**
	 * Position of the last clicked cell, parsed from the view tag set in addGoodView; every row
	 * lookup in onPreview, onAddGoods and runGetSummaryTask indexes visibleJsonArray with it.
	 */
	private int pop_index = 0;													/*当前列表指针 */
	/**
	 * Read from the "isRoam" extra with a default of false; it decides whether onPreview opens
	 * WebActivity with the row's activityUrl or GoodsDetailActivity.
	 */
	private boolean isRoam = false;												/*是否以网页方式预览 */
	/**
	 * Set only when the "isHotSale" extra equals "5"; it swaps the title, hides the rebate text in
	 * every cell and is passed on to GoodsDetailActivity.
	 */
	private boolean HOT_TAG = false;											/*热卖标记 */
	/**
	 * Product id string of the row being recommended, kept until the success message arrives so
	 * refreshGoodsList can parse it and find that row.
	 */
	private String addProID = null;												/*当前推荐商品的ID */
	private GainActivityByIdTask gainActivityByIdTask = null;					/*根据热销活动ID获取热销商品列表 */
	private AddProductsTask addProductsTask = null;								/*执行推荐商品的异步请求过程*/
	/**
	 * Written into a row's "flage" field once its product has been recommended.
	 */
	private String TAG_RECOMMEND_EXIST = "1";		//推荐过该商品的相关字符串
	private GetSpecialContentByProductIdTask getSpecialContentByProductIdTask = null;				/*根据商品ID获取商品简介 */
	//界面处理线程----方法区----------------------------------------------------------------------------------------------------------------------------------------
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			ProgressDialogOperate.dismissProgressDialog();
			JSONObject jsonObject = null;
			// Any exception while parsing msg.obj or inside a case body falls to the catch below,
			// which shows the timeout toast and stops the running tasks.
			try {
				if (msg.obj != null) {
					// msg.obj is parsed as JSON before the switch for every message code, so a
					// non-JSON payload on any code ends in the catch.
					jsonObject = new JSONObject(msg.obj.toString());				/*获取json对象 */
				}
			switch (msg.what) {
				case 0:																//请求超时
					ProgressDialogOperate.dismissProgressDialog();
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					// Cancels the outstanding tasks and ends the grid's refresh state so the
					// screen is not left waiting.
					stopAllTask();
					ll_pullview.onRefreshComplete();// 刷新完成后调用本方法，结束刷新动作。
					return;
				case 169:															  /* 活动商品列表 成功 */
					ProgressDialogOperate.dismissProgressDialog();
					getActivitySuccess(jsonObject);									  /* 分析当前的活动ID的商品收取情况 */
					return;
				case 229:															  /* 商品简介 成功 */
					onGetSummary(jsonObject);										  /* 处理商品简介结果 */
					return;
				case 124:															// 推荐商品 成功
					ProgressDialogOperate.dismissProgressDialog();
					// Clearing the field lets runAddProductsTask start another recommend request.
					addProductsTask = null;
					Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					// addProID was stored by onAddGoods; a non-numeric id makes parseInt throw,
					// which the outer catch reports as a timeout.
					refreshGoodsList(Integer.parseInt(addProID));
					return;
				case 125:															// 推荐商品失败
					ProgressDialogOperate.dismissProgressDialog();
					addProductsTask = null;
					Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					// 失败结果同样交由商品简介处理
					onGetSummary(jsonObject);
					return;
				case 155:															// 中断操作
					ProgressDialogOperate.dismissProgressDialog();
					stopAllTask();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				ProgressDialogOperate.dismissProgressDialog();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}

		/**
		 *刷新当前的商品列表 
		 */
		private void refreshGoodsList(int addproductid) {
			JSONArray freshJsonArray = new JSONArray();
			JSONObject json;
			if(addproductid>0){
				try {
					for (int i = 0; i<visibleJsonArray.length(); i++) {
						json = visibleJsonArray.getJSONObject(i);
						int id = json.getInt("productId");
						if (id == addproductid) {
							json.remove("flage");
							json.put("flage", TAG_RECOMMEND_EXIST);
						}
						freshJsonArray.put(json);
					}
					visibleJsonArray=freshJsonArray;
					adapter.notifyDataSetChanged();
					MyShopFragment.setRefreshGoods();
				} catch (Exception e) {
					e.printStackTrace();
					stopAllTask();
				}
			}
		}
	};
	/**按键监听器*/
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ll_back:												/*返回键*/
					finish();
					break;
				case R.id.ll_goods_main:										/*浏览当前的商品列表*/
					pop_index=Integer.parseInt(v.getTag().toString());
					onPreview();
					break;
				case R.id.ll_image_addnow:										/*直接推荐商品*/
					pop_index=Integer.parseInt(v.getTag().toString());
					onAddGoods();
					break;
				case R.id.ll_image_share:										/*分享商品*/
					pop_index=Integer.parseInt(v.getTag().toString());
					runGetSummaryTask();
					break;
			}
		}
	};
	//Android界面控制总线程--------方法区------------------------------------------------------------------------------------------------
	/**
	 * 开始第一个界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;											/*获取当前的系统界面*/
		setContentView(R.layout.activity_sale_best);				/*设置布局*/
		// initTitleBar must run before initValue, because initValue may overwrite the default
		// title with the hot-sale title.
		initTitleBar();												/*标题栏*/
		// initView creates the adapter and grid before initValue starts the request whose result
		// uses them.
		initView();													/*初始化界面*/
		initValue();												/*初始化活动导航*/
	}
	public void onResume(){
		super.onResume();
		//调用 百度统计;
		StatService.onResume(this);
	}
	protected void onPause(){
		super.onPause();
		//调用百度统计;
		StatService.onPause(this);
	}
	/**
	 * 初始化当前的热销商品的数据
	 */
	private void initValue() {
		try {
			isRoam = getIntent().getBooleanExtra("isRoam", false);				/*是否以网页方式预览*/
			// The null check comes first so a missing extra does not throw; only the exact string
			// "5" turns on hot-sale mode.
			if (getIntent().getStringExtra("isHotSale") != null && getIntent().getStringExtra("isHotSale").equals("5")) { /* isHotSale 为 5 时标记为热卖 */
				HOT_TAG = true;
				TextView tv = (TextView) findViewById(R.id.tv_top_title);
				tv.setText(R.string.FragmentRecommend_hot5);
			}
			ProgressDialogOperate.showProgressDialog(mContext, handler);
			gainActivityByIdTask = new GainActivityByIdTask(mContext, handler);	/*获取当前的热销活动的列表*/
			// The task gets the activity id first and the raw isHotSale string second; either may
			// be null when the extra is absent.
			String[] p = { getIntent().getStringExtra("hot_view"), getIntent().getStringExtra("isHotSale") };
			gainActivityByIdTask.execute(p);									/* 收取当前的活动ID*/
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 加载导航栏
	 */
	private void initTitleBar() {
		Top = (LinearLayout) findViewById(R.id.view_top);
		TextView tv = (TextView) findViewById(R.id.tv_top_title);
		tv.setText(R.string.FragmentRecommend_hot2);
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(listener);
		ll_back.setVisibility(View.VISIBLE);
	}
	/**
	 * 初始化主界面
	 */
	private void initView() {
		ll_pullview = (PullToRefreshGridView) findViewById(R.id.pull_ref_recommend_list);	/*主显示界面*/
		adapter = new MyGridAdapter();														/*获取主适配器*/
		// Pull-to-refresh is disabled, so the list is loaded once, from initValue.
		ll_pullview.setMode(PullToRefreshBase.Mode.DISABLED);
		actualGridView = ll_pullview.getRefreshableView();									/*获取实际的表格*/
		registerForContextMenu(actualGridView);												/* 注册上下文菜单 */
		actualGridView.setAdapter(adapter);													/* 表格配合适配器 */
	}
	//初始化界面结束----------------------------------------------------------------------------------------------------------------------
	//Android网络交互总线程----方法区---------------------------------------------------------------------------------------------------
	/**
	 * 处理活动商品列表结果
	 * @param value
	 * @throws Exception
	 */
	private void getActivitySuccess(JSONObject value) throws Exception {
		// Accepts the result only when ResultCode is "1000" and Data is neither empty nor the text
		// "null"; getString on an array yields its text form, so an empty array "[]" still passes.
		// Otherwise the server Message is shown and the grid keeps its previous rows.
		if (value.getString("ResultCode").equals("1000")&&value.getString("Data").length() > 0
				&& !(value.getString("Data").equalsIgnoreCase("null"))) {
			visibleJsonArray = value.getJSONArray("Data");
			adapter.notifyDataSetChanged();
			ll_pullview.onRefreshComplete();// 刷新完成后调用本方法，结束刷新动作。
		} else {
			Toast.makeText(mContext, value.getString("Message"), Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();// 刷新完成后调用本方法，结束刷新动作。
		}
	}
	/**
	 * 预览当前的商品
	 */
	public void onPreview() {
		try {
			if (isRoam) {
				Intent intent = new Intent(mContext, WebActivity.class);
				JSONObject json = visibleJsonArray.getJSONObject(pop_index);
				intent.putExtra("share_url", json.getString("activityUrl"));
				intent.putExtra("preview_url", json.getString("activityUrl"));
				intent.putExtra("img", json.getString("activityImage"));
				intent.putExtra("info", json.getString("activityName"));
				intent.putExtra("preview", true);
				intent.putExtra("sharenews", true);
				startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, GoodsDetailActivity.class);
				JSONObject json = visibleJsonArray.getJSONObject(pop_index);
				intent.putExtra("id", json.getString("productId"));										/* 产品ID */
				intent.putExtra("isHotSale", HOT_TAG);													/* 是否热销 */
				intent.putExtra("activityId", Integer.parseInt(json.getString("id")));					/* 活动ID */
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 直接推荐商品
	 */
	private void onAddGoods() {
		try {
			if (!ProgressDialogOperate.isShowing())
				ProgressDialogOperate.showProgressDialog(mContext, handler);
			addProID=visibleJsonArray.getJSONObject(pop_index).getString("productId");
			runAddProductsTask();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取商品简介
	 */
	private void runGetSummaryTask() {
		// Starts a summary request only when none is pending, so a second tap while one runs is
		// ignored.
		try{
			String id=visibleJsonArray.getJSONObject(pop_index).getString("productId");
			if (getSpecialContentByProductIdTask == null) {
				getSpecialContentByProductIdTask = new GetSpecialContentByProductIdTask(mContext, handler);
					getSpecialContentByProductIdTask.execute(new String[] { id });
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	/**
	 * 获取简短描述内容
	 * @param value
	 * @throws JSONException 
	 */
	private void onGetSummary(JSONObject value) throws JSONException {
		getSpecialContentByProductIdTask = null;
		if (value.getString("ResultCode").equals("1000") && value.getString("Data").length() > 0
				&& !(value.getString("Data").equalsIgnoreCase("null"))) {
			String summary=value.getString("Data");
			onShareGoods(summary);
		}
	}
	/**
	 * 分享商品（当前不执行任何操作）
	 */
	private void onShareGoods(String summary) {
	}
	/**
	 * Holds the child views of one inflated cell and is stored as that cell's tag, so recycled
	 * cells skip findViewById.
	 */
	class BestGoodItemView {
		LinearLayout ll_goods_main;												/*主要节点 */
		TextView tv_goods_name;													/*商品名称 */
		ImageView iv_image;														/*商品图片 */
		TextView tv_price;														/*商品价格 */
		TextView tv_rebates;													/*商品优惠 */
		LinearLayout ll_image_addnow;											/*直接推荐按键 */
		LinearLayout ll_image_share;											/*分享按键 */
		LinearLayout ll_price;													/*价格层 */
	}
	/**
	 * 执行推荐商品的异步请求过程
	 */
	private void runAddProductsTask() {
		// Only one recommend request at a time; the handler clears the field on message 124 or
		// 125.
		if (addProductsTask == null) {
			addProductsTask = new AddProductsTask(mContext, handler);
			String[] params = { addProID };
			addProductsTask.execute(params);
		}
	}
	/**
	 * 销毁界面时释放图片资源
	 */
	protected void onDestroy() {
		// Cancels tasks and removes pending messages before releasing views, so handleMessage
		// never runs against a destroyed screen.
		stopAllTask();
		handler.removeCallbacksAndMessages(null);
		destoryImageBackGround();
		super.onDestroy();
	}
	/**
	 * 销毁当前的背景资源
	 */
	private void destoryImageBackGround() {
		VpAux.destroyView(this);
		VpAux.destroyView(findViewById(R.id.iv_salebest));
		VpAux.destroyView(findViewById(R.id.pull_ref_recommend_list));
	}
	/**
	 * 停止所有异步请求
	 */
	private void stopAllTask() {
		ProgressDialogOperate.dismissProgressDialog();
		// Each cancelled task field is set to null, so the guards in the run methods allow a later
		// request.
		if (gainActivityByIdTask != null) 
			{ gainActivityByIdTask.cancel(true);	gainActivityByIdTask = null; }
		// 摧毁当前的商品简介异步事件
		if(getSpecialContentByProductIdTask!=null)
			{getSpecialContentByProductIdTask.cancel(true);	getSpecialContentByProductIdTask=null;}
	}
	/*Android主桌面操作函数区---------------------------------------------------------------------------------------------------------------------------------------*/
	/* 商品活动类*/
	private class MyGridAdapter extends BaseAdapter {
		//获取当前的商品数量
		public int getCount() {
			Log.i("devuser","length:"+visibleJsonArray.length());
			return visibleJsonArray.length();
		}
		//获取指定位置的商品
		public Object getItem(int position) {
			JSONObject jsonObject = null;
			try {
				jsonObject = visibleJsonArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}
		//获取指定位置的ID
		public long getItemId(int position) {
			// Row ids are just positions, since rows are read straight from visibleJsonArray.
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			return addGoodView(position, convertView);
		}
		@SuppressWarnings("static-access")
		private View addGoodView(int position, View convertView) {
			BestGoodItemView itemView;
			// A recycled view without a holder tag is treated like a new one and inflated again.
			if (convertView == null || (BestGoodItemView) convertView.getTag() == null) {
				itemView = new BestGoodItemView();
				LayoutInflater layoutInflater = LayoutInflater.from(mContext);
				convertView = layoutInflater.inflate(R.layout.item_salebest_good,null);
				itemView.ll_goods_main = (LinearLayout) convertView.findViewById(R.id.ll_goods_main);
				itemView.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
				itemView.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
				itemView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				itemView.tv_rebates = (TextView) convertView.findViewById(R.id.tv_rebates);
				itemView.ll_image_addnow = (LinearLayout) convertView.findViewById(R.id.ll_image_addnow);
				itemView.ll_image_share = (LinearLayout) convertView.findViewById(R.id.ll_image_share);
				convertView.setTag(itemView);
			} else {
				itemView = (BestGoodItemView) convertView.getTag();
			}
			// Tags are reset on every bind because a recycled view may have shown another
			// position; the click listener reads these tags.
			itemView.ll_goods_main.setTag(position);
			itemView.ll_image_addnow.setTag(position);
			itemView.ll_image_share.setTag(position);
			try {
				//获取当前指定的商品
				JSONObject json =  visibleJsonArray.getJSONObject(position);
				String productName = json.getString("title");
				String productImage = json.getString("img_url");
				String productPrice = json.getString("sell_price");
				String productRebates = json.getString("rebates");
				itemView.ll_goods_main.setOnClickListener(listener);				//明细
				itemView.ll_image_addnow.setOnClickListener(listener);				//一键推荐
				itemView.ll_image_share.setOnClickListener(listener);				//分享
				itemView.tv_goods_name.setText(productName);						//商品名称
				itemView.tv_price.setText(productPrice);							//商品价格
				itemView.tv_rebates.setText(getString(R.string.FragmentRecommend_rebate) + productRebates);
				// In either mode the recommend and share buttons are hidden; hot-sale mode also
				// hides the rebate text.
				if(HOT_TAG){
					itemView.tv_rebates.setVisibility(View.GONE);
					itemView.ll_image_addnow.setVisibility(View.GONE);
					itemView.ll_image_share.setVisibility(View.GONE);
				}else{
					itemView.ll_image_addnow.setVisibility(View.GONE);
					itemView.ll_image_share.setVisibility(View.GONE);
				}
				// Before the view is reused, its old background drawable is detached and removed,
				// so the previous image no longer holds a reference to this view.
				Drawable d=itemView.iv_image.getBackground();
				if(d!=null)
				{
					d.setCallback(null);
					itemView.iv_image.destroyDrawingCache();
					itemView.iv_image.setBackgroundDrawable(null);
				}
				itemView.iv_image.setTag(productImage);
				DownloadImageFile downloadImageFile=new DownloadImageFile();
				downloadImageFile.pixels=20;
				downloadImageFile.rectangle_tag=true;
				downloadImageFile.loadimage(itemView.iv_image, productImage, itemView.iv_image);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
}
