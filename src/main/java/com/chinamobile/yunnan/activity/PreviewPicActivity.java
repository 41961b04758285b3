/*
 * Shows a swipeable full-screen gallery of images passed in through the launching intent. The
 * "local" extra picks one of two modes. In local mode, images are decoded from files, and a top
 * bar shows a page counter and a delete button. Otherwise, images are downloaded from their URLs.
 * Each page is an EnlargeFragment built from one entry of imglist. Deleting an entry refreshes the
 * adapter, and deleting the last one finishes the screen with RESULT_OK.
 */
package com.chinamobile.yunnan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.CommonTipDialog;
import com.chinamobile.yunnan.util.DownloadImageFile;
import com.chinamobile.yunnan.util.Log;
import com.chinamobile.yunnan.util.PictureUtil;
import com.chinamobile.yunnan.util.VpAux;
import com.welretra.base.VpActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewPicActivity extends VpActivity implements View.OnClickListener {
	private JSONArray path;
	private int position;
	private ViewPager viewPager;
	private LinearLayout viewTop;
	private TopBar topbar;
	private int lastPositon;
	private Intent intent;
	/**
	 * Static so that the static EnlargeFragment can read it; a fragment therefore follows whatever
	 * mode the most recently created instance of this activity set.
	 */
	private static boolean imgFromLocal = false;
	/**
	 * Combined list of image sources; entries from the "filelist" extra come first, and the
	 * fileWebPath values from "pathArray" are appended after them.
	 */
	private List<String> imglist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_pic);
		intent = getIntent();
		imgFromLocal = intent.getBooleanExtra("local", false);
		initImages();
		if (imgFromLocal) {
			// The top bar and its delete button exist only in local mode, and topbar is only
			// touched in local mode, so it stays null otherwise.
			initTopBar();
		}
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(fragmentPagerAdp);
		viewPager.setCurrentItem(position);
		// lastPositon tracks the page shown; the delete handler removes the entry at this index.
		lastPositon = position;
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int index) {
				if (imgFromLocal) {
					// Page counter is one-based: index 2 of a five-image list shows "3/5".
					topbar.pageTitle.setText(String.valueOf(index + 1) + "/" + imglist.size());
				}
				if (index != lastPositon) {
					ZoomableImageView temp_img = (ZoomableImageView) viewPager
							.findViewWithTag(imglist.get(index));
					lastPositon = index;
				}
			}

			public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {

			}

			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onBackPressed() {
		// Returns the launching intent unchanged as the result, the same as the back button in the
		// top bar.
		setResult(RESULT_OK, intent);
		finish();
	}

	private class TopBar {
		LinearLayout backLinearLayout;
		TextView pageTitle;
		LinearLayout ll_right_delete;
		TextView tv_right_delete;
	}

	private void initTopBar() {
		topbar = new TopBar();
		viewTop = (LinearLayout) findViewById(R.id.wish_view_top);
		viewTop.setVisibility(View.VISIBLE);
		topbar.backLinearLayout = (LinearLayout) viewTop.findViewById(R.id.ll_back);
		topbar.backLinearLayout.setOnClickListener(this);
		topbar.pageTitle = (TextView) viewTop.findViewById(R.id.tv_top_title);
		topbar.pageTitle.setText(String.valueOf(position + 1) + "/" + imglist.size());
		topbar.ll_right_delete = (LinearLayout) viewTop.findViewById(R.id.ll_right_delete);
		topbar.ll_right_delete.setOnClickListener(this);
		topbar.ll_right_delete.setVisibility(View.VISIBLE);
		topbar.tv_right_delete = (TextView) viewTop.findViewById(R.id.tv_right_delete);
		topbar.tv_right_delete.setText(getResources().getText(R.string.AddWishActivity_delete_image)
				.toString());
		topbar.tv_right_delete.setOnClickListener(this);
	}

	private void initImages() {
		String pathArray = intent.getStringExtra("pathArray");
		String location = intent.getStringExtra("location");
		try {
			path = new JSONArray(pathArray);
			imglist = intent.getStringArrayListExtra("filelist");
			if (imglist == null) {
				imglist = new ArrayList<String>();
			}
			// The "location" index counts into the combined list, filelist entries included, and
			// sets the first page shown.
			position = Integer.parseInt(location);
			for (int i = 0; i < path.length(); i++) {
				JSONObject jso = path.getJSONObject(i);
				String filepath = jso.getString("fileWebPath");
				imglist.add(filepath);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		destoryImageBackGround();
		super.onDestroy();
	}

	/**
	 * 销毁图片
	 */
	private void destoryImageBackGround() {
		VpAux.destroyView(this);
	}

	public static class EnlargeFragment extends Fragment {

		public static EnlargeFragment newInstance(String imgUrl) {

			EnlargeFragment fragment = new EnlargeFragment();
			Bundle bundle = new Bundle();
			bundle.putString("url", imgUrl);
			fragment.setArguments(bundle);
			return fragment;
		}

		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			ZoomableImageView img = new ZoomableImageView(getActivity());
			String imageUrl = getArguments().getString("url");
			if (imgFromLocal) {
				Bitmap mBitmap = getLoacalBitmap(imageUrl);
				img.setImageBitmap(mBitmap);
			} else {
				DownloadImageFile downloadImageFile = new DownloadImageFile();
				// Remote mode: the URL is stored as the view's tag before loading, and reflash_tag
				// is switched off on the loader first.
				downloadImageFile.reflash_tag = false;
				img.setTag(imageUrl);
				downloadImageFile.loadimage(null, imageUrl, img);
			}
			return img;
		};

		public static Bitmap getLoacalBitmap(String url) {
			// Shrinks the file through PictureUtil, re-encodes it as JPEG at quality 60, and
			// decodes the bytes again, so the displayed bitmap has had that recompression applied.
			Bitmap bm = PictureUtil.getSmallBitmap(url);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
			return Bytes2Bimap(baos.toByteArray());
		}

		public static Bitmap Bytes2Bimap(byte[] b) {
			// An empty byte array yields null instead of calling the decoder.
			if (b.length != 0) {
				return BitmapFactory.decodeByteArray(b, 0, b.length);
			} else {
				return null;
			}
		}
	}

	private FragmentStatePagerAdapter fragmentPagerAdp = new FragmentStatePagerAdapter(
			PreviewPicActivity.this.getSupportFragmentManager()) {

		public int getCount() {
			return imglist.size();
		}

		public Fragment getItem(int index) {
			return EnlargeFragment.newInstance(imglist.get(index));
		}

		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
			// so after a deletion the pages match the shortened imglist.
			return POSITION_NONE;
		}

		public void destroyItem(android.view.ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			container.removeView(viewPager);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.ll_right_delete:
		case R.id.tv_right_delete:
			final CommonTipDialog lmDialog = new CommonTipDialog(this);
			lmDialog.setSecondLineContentVisi(View.GONE);
			lmDialog.setFirstLineContent(getString(R.string.common_delete_pic));
			View.OnClickListener negativeBtnListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					lmDialog.dismiss();
				}
			};
			lmDialog.setNegativeBtnListener(negativeBtnListener);
			View.OnClickListener positiveBtnListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i("lihe", "lastposition:" + lastPositon);
					// Removes the entry for the page currently shown; when that was the only
					// image, the screen finishes instead of showing an empty pager.
					imglist.remove(lastPositon);
					if (imglist.size() == 0) {
						setResult(RESULT_OK, intent);
						finish();
					} else {
						lmDialog.dismiss();
						// Rebuilds the pages first, then rewrites the counter with the new list
						// size; for example, deleting page 2 of 4 leaves "2/3".
						fragmentPagerAdp.notifyDataSetChanged();
						topbar.pageTitle.setText(String.valueOf(lastPositon + 1) + "/"
								+ imglist.size());
					}
				}
			};
			lmDialog.setPositiveBtnListener(positiveBtnListener);

			lmDialog.show();
			break;
		}

	}

}
