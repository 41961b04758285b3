/*
 * Shows the user's orders as five swipeable pages, each an OrderFragment whose "sort" argument is
 * 0 to 4. All five fragments are added once, hidden, into the pager's own container. The adapter
 * then shows and hides them in batched transactions and never creates or removes any. Selecting a
 * page recolours one tab label and its indicator strip, asks that page's fragment to refresh, and
 * records the position in index. The starting page comes from the launching intent's "selected"
 * extra, and pay results for request code 10 go to the fragment of the current page.
 */
package com.welretra.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.Log;
import com.chinamobile.yunnan.util.VpAux;
import com.welretra.base.VpActivity;
import com.welretra.my.fragment.OrderFragment;

import java.util.Timer;
import java.util.TimerTask;

public class OrderActivity extends VpActivity implements View.OnClickListener {

	/**
	 * Request code checked in onActivityResult; a result with this code is passed to the fragment
	 * of the page in index.
	 */
	private static final int RESULT_UNIPAY = 10;

	private TextView tabClose;
	private TextView tabShip;
	private TextView tabNotPaid;
	private TextView tabPaid;
	private TextView tabReturn;
	
	private View vtabClose;
	private View vtabShip;
	private View vtabNotPaid;
	private View vtabPaid;
	private View vtabReturn;
	private ViewPager vPages;

	private final TabPagerListener mTabPagerListener = new TabPagerListener();
	private TabPagerAdapter mTabPagerAdapter;

	private OrderFragment mOrderAllFragment;
	private FragmentTransaction mFragmentTransaction;

	/**
	 * These constants serve as pager positions, as the keys getFragment maps to fragments, and as
	 * the argument passed to resumeView. They must stay 0..4 to match getCount.
	 */
	private final int TYPE_NOT_PAID = 1;
	private final int TYPE_ALL = 0;
	private final int TYPE_PAID = 2;
	private final int TYPE_SHIP = 3;
	private final int TYPE_CLOSE = 4;
	
	private static int WAITING_TIMEOUT_MESSAGE = 1;
	/**
	 * Delay in milliseconds before startTimer re-applies the intent's page selection.
	 */
	private static long WAITING_TIMEOUT = 50;

	private OrderFragment mOrderNotPaidFragment;
	private OrderFragment mOrderPaidFragment;
	private OrderFragment mOrderShipFragment;
	private OrderFragment mOrderCloseFragment;
	/**
	 * Last position reported by onPageSelected. It starts at 0, the all page, and onActivityResult
	 * reads it to pick the fragment.
	 */
	private int index = 0;
	
	/**
	 * Holds at most one pending delay, because startTimer cancels any earlier timer first.
	 */
	private Timer timer = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// No saved fragments are restored: initView adds the five pages anew each time.
		super.onCreate(null);
		setContentView(R.layout.activity_order);
		ShareSDK.initSDK(this);
		initPublicTitle();
		initView();
	}

	@Override
	public void onDestroy(){
		// Pairs with ShareSDK.initSDK in onCreate.
		ShareSDK.stopSDK(this);
		destoryImageBackGround();
        super.onDestroy();
	}
	
	private void destoryImageBackGround(){
		VpAux.destroyView(this);		
	}
	
	
	private void initView() {
		setTitle("\u6211\u7684\u8ba2\u5355");
		tabNotPaid = (TextView)findViewById(R.id.tab_not_paid);
		tabPaid = (TextView)findViewById(R.id.tab_paid);
		tabShip = (TextView)findViewById(R.id.tab_ship);
		tabClose = (TextView)findViewById(R.id.tab_close);
		tabReturn = (TextView)findViewById(R.id.tab_return);
		
		vtabNotPaid = findViewById(R.id.v_tab_not_paid);
		vtabPaid = findViewById(R.id.v_tab_paid);
		vtabShip = findViewById(R.id.v_tab_ship);
		vtabClose = findViewById(R.id.v_tab_close);
		vtabReturn = findViewById(R.id.v_tab_return);
		
		tabNotPaid.setOnClickListener(this);
		tabPaid.setOnClickListener(this);
		tabShip.setOnClickListener(this);
		tabClose.setOnClickListener(this);
		tabReturn.setOnClickListener(this);

		vPages = (ViewPager) findViewById(R.id.vPages);

		mTabPagerAdapter = new TabPagerAdapter();
		vPages.setAdapter(mTabPagerAdapter);
		vPages.setOnPageChangeListener(mTabPagerListener);

		// 初始化fragment
		mFragmentTransaction = getSupportFragmentManager().beginTransaction();

		mOrderAllFragment = new OrderFragment();
		Bundle args = new Bundle();
		args.putInt("sort", 0);
		mOrderAllFragment.setArguments(args);
		
		mOrderNotPaidFragment = new OrderFragment();
		Bundle args1 = new Bundle();
		args1.putInt("sort", 1);
		mOrderNotPaidFragment.setArguments(args1);
		
		mOrderPaidFragment = new OrderFragment();
		Bundle args2 = new Bundle();
		args2.putInt("sort", 2);
		mOrderPaidFragment.setArguments(args2);

		mOrderShipFragment = new OrderFragment();
		Bundle args3 = new Bundle();
		args3.putInt("sort", 3);
		mOrderShipFragment.setArguments(args3);

		
		mOrderCloseFragment = new OrderFragment();
		Bundle args4 = new Bundle();
		args4.putInt("sort", 4);
		mOrderCloseFragment.setArguments(args4);
			
		mFragmentTransaction.add(R.id.vPages, mOrderNotPaidFragment, "notpaid");
		mFragmentTransaction.add(R.id.vPages, mOrderPaidFragment, "paid");
		mFragmentTransaction.add(R.id.vPages, mOrderShipFragment, "ship");
		mFragmentTransaction.add(R.id.vPages, mOrderCloseFragment, "close");
		// Each fragment is added to the pager view itself under its own tag. The adapter can
		// therefore toggle them without adding or removing, and each keeps its state while off
		// screen.
		mFragmentTransaction.add(R.id.vPages, mOrderAllFragment, "all");
		
		// All pages start hidden. The adapter's instantiateItem shows the ones the pager needs,
		// and destroyItem hides them again.
		mFragmentTransaction.hide(mOrderNotPaidFragment);
		mFragmentTransaction.hide(mOrderPaidFragment);
		mFragmentTransaction.hide(mOrderShipFragment);
		mFragmentTransaction.hide(mOrderCloseFragment);
		mFragmentTransaction.hide(mOrderAllFragment);
		
		// commit() only queues the batch. It is applied later on the main thread, or when the
		// adapter's finishUpdate calls executePendingTransactions.
		mFragmentTransaction.commit();
		// Jumps to the page named by the launching intent; with no "selected" extra it stays on
		// the all page.
		initSelPosition();
	}
	
	/**
	 * Pager adapter over the five fixed fragments. instantiateItem and destroyItem only record
	 * show and hide steps in one shared transaction, and finishUpdate commits that transaction
	 * once per pager update.
	 */
	private class TabPagerAdapter extends PagerAdapter {
		/**
		 * Non-null only during a pager update. finishUpdate resets it so the next update starts a
		 * fresh transaction.
		 */
		private FragmentTransaction mCurTransaction = null;
		private final FragmentManager mFragmentManager = getSupportFragmentManager();

		public TabPagerAdapter() {
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			if (mCurTransaction == null) {
				mCurTransaction = mFragmentManager.beginTransaction();
			}
			mCurTransaction.hide((Fragment) object);
		}

		@Override
		public void finishUpdate(View container) {
			if (mCurTransaction != null) {
				// commitAllowingStateLoss keeps a pager update that comes after state was saved
				// from throwing. Running the pending transactions at once applies the show/hide
				// before the pager next compares views in isViewFromObject.
				mCurTransaction.commitAllowingStateLoss();
				mCurTransaction = null;
				mFragmentManager.executePendingTransactions();
			}
		}

		@Override
		public int getCount() {
			// Must equal the number of TYPE_ positions; getFragment throws for any other position.
			return 5;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			if (mCurTransaction == null) {
				mCurTransaction = mFragmentManager.beginTransaction();
			}
			Fragment f = getFragment(position);
			mCurTransaction.show(f);
			return f;
		}

		/**
		 * Maps a pager position to its pre-built fragment; for example, position 3 gives
		 * mOrderShipFragment.
		 */
		private Fragment getFragment(int position) {
			Fragment fragment;
			if (position == TYPE_NOT_PAID) {
				fragment = mOrderNotPaidFragment;
			} else if (position == TYPE_PAID) {
				fragment = mOrderPaidFragment;
			} else if (position == TYPE_SHIP) {
				fragment = mOrderShipFragment;
			} else if (position == TYPE_CLOSE) {
				fragment = mOrderCloseFragment;
			} else if (position == TYPE_ALL) {
				fragment = mOrderAllFragment;
			} else {
				// should never reach here!!
				throw new IllegalArgumentException("position: " + position);
			}

			return fragment;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A pager child belongs to a page when it is that fragment's root view.
			return ((Fragment) object).getView() == view;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
	
	/**
	 * Re-applies the intent's page selection after WAITING_TIMEOUT ms, replacing any earlier
	 * pending run.
	 */
	public void startTimer(){
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		// Created on the calling thread's looper, so startTimer must be called on a thread with a
		// looper, normally the main thread.
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==WAITING_TIMEOUT_MESSAGE){
					initSelPosition();
				}
			}
		};
		TimerTask task = new TimerTask(){
			@Override
			public void run() {
				Message message = new Message();
			    message.what = WAITING_TIMEOUT_MESSAGE;
			    // The TimerTask runs on the timer's own thread. It sends a message so that
			    // initSelPosition, which touches vPages, runs on the handler's thread.
			    handler.sendMessage(message);
			}
			
		};
		timer.schedule(task, WAITING_TIMEOUT);
	}
	
	/**
	 * Maps the "selected" extra to a page. The extra is either 0 or the resource id of a button on
	 * the launching screen. For example, R.id.ib_wait_deliver gives TYPE_PAID, position 2. Any
	 * other value leaves the current page unchanged.
	 */
	private void initSelPosition(){
		Intent intent = getIntent();
    	if(intent!=null){
    		int selected = intent.getIntExtra("selected", 0);
    		switch(selected){
    		case 0: 
    			vPages.setCurrentItem(TYPE_ALL);
    			break;
    		case R.id.ib_wait_paid: 
    			vPages.setCurrentItem(TYPE_NOT_PAID);
    			break;
    		case R.id.ib_wait_deliver: 
    			vPages.setCurrentItem(TYPE_PAID);
    			break;
    		case R.id.ib_wait_receive: 
    			vPages.setCurrentItem(TYPE_SHIP);
    			break;
    		case R.id.ib_trade: 
    			vPages.setCurrentItem(TYPE_CLOSE);
    			break;
    		}
    	}
	}

	
	private class TabPagerListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		/**
		 * Resets every tab, then highlights the tab at the same position in the strip: the first
		 * tab, tabNotPaid, for position 0, through tabReturn for position 4. For example, position
		 * 2 highlights tabShip and its strip and calls mOrderPaidFragment.resumeView(2).
		 */
		@Override
		public void onPageSelected(int position) {
			Log.i("mActionBarListener", "onPageSelected-position=" + position);
			clearSelBg();
			// Set before the fragment is refreshed so that onActivityResult routes pay results to
			// this page.
			index = position;

			if (position == TYPE_ALL) {
				tabNotPaid.setTextColor(getResources().getColor(R.color.default_color_main));
				vtabNotPaid.setBackgroundColor(getResources().getColor(R.color.default_color_main));
				mOrderAllFragment.resumeView(TYPE_ALL);
			} else if (position == TYPE_NOT_PAID) {
				tabPaid.setTextColor(getResources().getColor(R.color.default_color_main));
				vtabPaid.setBackgroundColor(getResources().getColor(R.color.default_color_main));
				mOrderNotPaidFragment.resumeView(TYPE_NOT_PAID);
			} else if (position == TYPE_PAID) {
				tabShip.setTextColor(getResources().getColor(R.color.default_color_main));
				vtabShip.setBackgroundColor(getResources().getColor(R.color.default_color_main));
				mOrderPaidFragment.resumeView(TYPE_PAID);
			} else if (position == TYPE_SHIP) {
				tabClose.setTextColor(getResources().getColor(R.color.default_color_main));
				vtabClose.setBackgroundColor(getResources().getColor(R.color.default_color_main));
				mOrderShipFragment.resumeView(TYPE_SHIP);
			} else if (position == TYPE_CLOSE) {
				tabReturn.setTextColor(getResources().getColor(R.color.default_color_main));
				vtabReturn.setBackgroundColor(getResources().getColor(R.color.default_color_main));
				mOrderCloseFragment.resumeView(TYPE_CLOSE);
			}

		}

		/**
		 * Puts every label back to black and every indicator strip back to white, so only one tab
		 * is highlighted after onPageSelected.
		 */
		private void clearSelBg() {
			tabNotPaid.setTextColor(getResources().getColor(R.color.black));
			tabPaid.setTextColor(getResources().getColor(R.color.black));
			tabShip.setTextColor(getResources().getColor(R.color.black));
			tabClose.setTextColor(getResources().getColor(R.color.black));
			tabReturn.setTextColor(getResources().getColor(R.color.black));
			
			vtabNotPaid.setBackgroundColor(getResources().getColor(R.color.white));
			vtabPaid.setBackgroundColor(getResources().getColor(R.color.white));
			vtabShip.setBackgroundColor(getResources().getColor(R.color.white));
			vtabClose.setBackgroundColor(getResources().getColor(R.color.white));
			vtabReturn.setBackgroundColor(getResources().getColor(R.color.white));
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab selects the page with the same position as in onPageSelected; for example,
		// tab_ship selects page 2. onPageSelected then does the highlighting.
		switch (v.getId()) {
		case R.id.tab_not_paid:
			vPages.setCurrentItem(TYPE_ALL);
			break;
		case R.id.tab_paid:
			vPages.setCurrentItem(TYPE_NOT_PAID);
			break;
		case R.id.tab_ship:
			vPages.setCurrentItem(TYPE_PAID);
			break;
		case R.id.tab_close:
			vPages.setCurrentItem(TYPE_SHIP);
			break;
		case R.id.tab_return:
			vPages.setCurrentItem(TYPE_CLOSE);
			break;
		case R.id.ll_back:
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Closes the screen at once, the same as ll_back in onClick.
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case RESULT_UNIPAY:
			// Only the not-paid and all pages receive the "pay_result" extra. On other pages the
			// result is ignored. A pay screen left without a result gives null, a failed payment.
			String result = data == null ? null : data.getExtras().getString("pay_result");
			// resultCode is not checked. Only the page recorded in index decides which fragment,
			// if any, is told.
			if(index==TYPE_NOT_PAID){
				mOrderNotPaidFragment.runUnionPayCallBack(result);
			}
			else if(index==TYPE_ALL){
				mOrderAllFragment.runUnionPayCallBack(result);
			}
			break;
		default:
		}
		// Called for every request code, so results for other requests still go through the base
		// class.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
