/*
 * Animates six balloon images on a wish-tree screen. Balloons 01, 04, 05 and 06 and the background
 * are clickable, and any click flies every balloon still in noFlyBalloon. The last balloon's
 * animation end opens AllWishActivity. While balloons fly, the other clickable views are disabled;
 * each animation end re-enables them. noFlyBalloon is refilled when the fragment becomes visible
 * and emptied after a flight or when it is hidden, so a later click with the list empty opens
 * AllWishActivity directly. ballposition records where each balloon sat before flying, and
 * initValue puts balloons back there on the next show.
 */
package com.chinamobile.yunnan.activity;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.chinamobile.yunnan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 仿愿望树显示Fragment
 */

public class MyWishFragment extends Fragment implements View.OnClickListener {
	private ImageView ivBalloon01, ivBalloon02, ivBalloon03, ivBalloon04,
			ivBalloon05, ivBalloon06, img_wish_bg;
	private FragmentActivity mContext;
	/**
	 * Maps a balloon's view id to its position at the moment its flight started.
	 */
	private Map<Integer, Point> ballposition = new HashMap<Integer, MyWishFragment.Point>();
	private RelativeLayout rl_bg;
	/**
	 * Balloons still to fly. It starts with the four clickable ones; runAllAnim adds 02 and 03
	 * just before flying, so a full flight animates six.
	 */
	private List<View> noFlyBalloon = new ArrayList<View>();
	/**
	 * The views whose clickability is toggled during a flight.
	 */
	private List<View> clickControls = new ArrayList<View>();
	/**
	 * Set on show, so that a hide without a prior show does not call destroyValue.
	 */
	private boolean TAG_VISIBLE = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_mywish, container, false);

		mContext = getActivity();
		initView(v);
		return v;

	}

	/**
	 * Fragment可见和不可见时，会相应调用到此方法
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// This can be called before onCreateView, so initValue checks that the views exist.
		if (isVisibleToUser) {
			TAG_VISIBLE = true;
			// 初始化变量
			initValue();
		} else {
			if (TAG_VISIBLE) {
				TAG_VISIBLE = false;
				destroyValue();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * 初始化界面
	 * 
	 * @param v
	 */
	private void initView(View v) {
		ivBalloon01 = (ImageView) v.findViewById(R.id.iv_balloon01);
		ivBalloon02 = (ImageView) v.findViewById(R.id.iv_balloon02);
		ivBalloon03 = (ImageView) v.findViewById(R.id.iv_balloon03);
		ivBalloon04 = (ImageView) v.findViewById(R.id.iv_balloon04);
		ivBalloon05 = (ImageView) v.findViewById(R.id.iv_balloon05);
		ivBalloon06 = (ImageView) v.findViewById(R.id.iv_balloon06);
		rl_bg = (RelativeLayout) v.findViewById(R.id.anim_layout);
		ivBalloon01.setOnClickListener(this);
		ivBalloon04.setOnClickListener(this);
		ivBalloon05.setOnClickListener(this);
		ivBalloon06.setOnClickListener(this);
		rl_bg.setOnClickListener(this);
		initFlyBalloon();
		initClickView();
	}

	/**
	 * 让其他本次focus 的控件不可点击
	 * 
	 * @param clickview
	 *            本次focus的控件
	 */
	private void setOtherNoClick(View clickview) {
		for (View view : clickControls) {
			// Views are matched by id. Balloons 02 and 03 are not in clickControls, so when one of
			// them flies, every control is disabled.
			if (view.getId() != clickview.getId()) {
				view.setClickable(false);
			}
		}
	}

	/**
	 * 回复所有focus 的控件为可点击状态
	 */
	private void restoreAllClick() {
		for (View view : clickControls) {
			view.setClickable(true);
		}
	}

	private void initClickView() {
		clickControls.add(rl_bg);
		clickControls.add(ivBalloon01);
		clickControls.add(ivBalloon04);
		clickControls.add(ivBalloon05);
		clickControls.add(ivBalloon06);
	}

	private void initFlyBalloon() {
		Log.i("liming", "initFlyBalloon");
		noFlyBalloon.clear();
		noFlyBalloon.add(ivBalloon01);
		noFlyBalloon.add(ivBalloon04);
		noFlyBalloon.add(ivBalloon05);
		noFlyBalloon.add(ivBalloon06);

	}

	

	/**
	 * 初始化变量，Fragment可见时调用。
	 * 
	 */
	private void initValue() {
		// Before the view exists there is nothing to restore, and initView fills noFlyBalloon
		// itself.
		if (ivBalloon01 == null) {
			// 视图尚未创建，initView 会初始化气球
			return;
		}
		try {
			// 计算有多少气球可以飞
			initFlyBalloon();
			// restore the last balloon position
			restorePostion(ivBalloon01);
			restorePostion(ivBalloon02);
			restorePostion(ivBalloon03);
			restorePostion(ivBalloon04);
			restorePostion(ivBalloon05);
			restorePostion(ivBalloon06);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		}
	}

	private void restorePostion(ImageView ivballoon) {
		// Only balloons that have flown have an entry; the others keep their layout position.
		if (ballposition.containsKey(ivballoon.getId())) {
			ivballoon.setX(ballposition.get(ivballoon.getId()).X);
			ivballoon.setY(ballposition.get(ivballoon.getId()).Y);
		}

	}

	/**
	 * 清理变量，Fragment不可见时调用。
	 * 
	 */
	private void destroyValue() {
		noFlyBalloon.clear();
	}

	private void runAllAnim() {
		// A non-empty list means no flight has happened since the fragment was last shown.
		if (noFlyBalloon.size() != 0) {
			noFlyBalloon.add(ivBalloon02);
			noFlyBalloon.add(ivBalloon03);
			Iterator<View> iterator = noFlyBalloon.iterator();
			// i runs from 1 to size, so only the last balloon gets startWish true. With six
			// balloons, only ivBalloon03's end starts AllWishActivity.
			int i = 1, size = noFlyBalloon.size();
			while (iterator.hasNext()) {
				if (i == size) {
					runOneAnim(iterator.next(), true, false);
				} else {
					runOneAnim(iterator.next(), false, false);
				}
				i++;
			}
			// The list is emptied so the next click goes straight to AllWishActivity until the
			// fragment is shown again.
			noFlyBalloon.clear();
		} else {
			Intent intent = new Intent(mContext, AllWishActivity.class);
			startActivity(intent);

		}
	}

	private void runOneAnim(final View view, final boolean startWish,
			boolean removeView) {
		Log.i("liming", "view x=" + view.getX() + " y=" + view.getY());

		// The position is taken before the animation moves the view, so restorePostion can return
		// it there.
		ballposition.put(view.getId(), new Point(view.getX(), view.getY()));
		// Each call loads its own AnimatorSet from the resource, so the balloons animate
		// independently.
		AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(mContext,
				R.animator.balloon_fly);
		set.setTarget(view);
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// 回复所有的可点击控件
				restoreAllClick();
				// 跳转到所有祝福语界面
				if (startWish) {
					Intent intent = new Intent(mContext, AllWishActivity.class);
					startActivity(intent);
				}

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		set.start();
		if (removeView) {
			// Only randomFly passes true, so that a balloon is flown at most once per fill.
			noFlyBalloon.remove(view);
		}
		setOtherNoClick(view);

	}


	/**
	 * 释放控件背景图片的引用
	 * 
	 * @param v
	 */
	private void destroyView(View v) {
		// Clearing the drawable's callback and the background drops the links between the view and
		// its background image.
		if (null != v) {
			try {
				Drawable d = v.getBackground();
				if (d != null) {
					d.setCallback(null);
					v.destroyDrawingCache();
					v.setBackgroundDrawable(null);
					v.setBackgroundResource(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class Point {
		public Point() {

		}

		public Point(float X, float Y) {
			this.X = X;
			this.Y = Y;
		}

		float X, Y;
	}

	@Override
	public void onClick(View v) {
		// Every clickable id leads to the same runAllAnim.
		switch (v.getId()) {
		case R.id.iv_balloon01:
		case R.id.iv_balloon04:
		case R.id.iv_balloon05:
		case R.id.iv_balloon06:
		case R.id.anim_layout:
			runAllAnim();
			break;

		}
	}

	/**
	 * Flies one randomly chosen remaining balloon and removes it from the list. With four left,
	 * nextInt(4) picks index 0 to 3. With none left, it opens AllWishActivity instead.
	 */
	private void randomFly() {
		int ballnumber = noFlyBalloon.size();
		if (ballnumber == 0) {
			Intent intent = new Intent(mContext, AllWishActivity.class);
			startActivity(intent);
		} else {
			Random random = new Random();
			int index = random.nextInt(ballnumber);
			runOneAnim(noFlyBalloon.get(index), true, true);
		}

	}
}
