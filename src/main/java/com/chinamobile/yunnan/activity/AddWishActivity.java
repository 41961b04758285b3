/*
 * Lets the user write a wish and pick local images, then uploads the images one at a time before
 * posting the wish. Picking goes to BaseSelectActivity and previewing to PreviewPicActivity; both
 * return through onActivityResult, which rewrites mPaths in place and refreshes the grid adapter
 * built on that list. Sending starts uploadNext, which uploads mPaths[mUploaded.size()] with
 * UploadImageTask2; handler receives each result, records the server path and calls uploadNext
 * again, so mUploaded fills in the same order as mPaths. Once every image is uploaded, addWish
 * joins the server paths and posts them with the text.
 */
package com.chinamobile.yunnan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.task.UploadImageTask2;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.chinamobile.yunnan.util.StringUtils;
import com.chinamobile.yunnan.util.VpAux;
import com.welretra.base.VpActivity;
import com.zenrario.image.selector.BaseSelectActivity;
import com.zenrario.image.selector.adapter.SelectAdapter;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 许愿: 心愿内容和最多 9 张图片. 图片逐张上传后, 连同内容提交到 AddWish; 成功后 RESULT_OK 返回
 */
public class AddWishActivity extends VpActivity implements View.OnClickListener {

	/**
	 * Threshold for the warning toast only; no code in this class trims the text.
	 */
	private static final int MAX_CHARACTER_COUNT = 200;
	/**
	 * Request codes told apart in onActivityResult; REQUEST_SELECT_PHOTO has the same value as
	 * BaseActivity.REQUEST_SELECT_PHOTO.
	 */
	private static final int REQUEST_SELECT_PHOTO = 8;
	private static final int REQUEST_PREVIEW = 9;
	/** 上传图片的类型: 心愿图片 */
	private static final int IMAGE_TYPE_WISH = 3;

	private Context mContext;
	private EditText etContent;
	private SelectAdapter mAdapter;
	/** 选中的本地图片 */
	private ArrayList<String> mPaths = new ArrayList<String>();
	/** 已上传图片在服务器上的路径 */
	private ArrayList<String> mUploaded = new ArrayList<String>();
	/**
	 * Non-null while an image upload is running; onClick uses it to ignore a second send, and
	 * handler and onDestroy cancel and clear it.
	 */
	private UploadImageTask2 mUploadTask;
	private Toast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_wish);
		mContext = this;
		findViewById(R.id.ll_back).setOnClickListener(this);
		findViewById(R.id.ll_send).setOnClickListener(this);
		etContent = (EditText) findViewById(R.id.et_add_wish);
		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 布局里限制了 200 字, 到上限时提示
				if (s.length() >= MAX_CHARACTER_COUNT) {
					// One Toast is created lazily and reused, so every edit at or past the limit
					// re-shows the same toast instead of creating a new one.
					if (mToast == null) {
						mToast = Toast.makeText(mContext, getString(R.string.AddWishActivity_character_count_overflow),
								Toast.LENGTH_SHORT);
					}
					mToast.show();
				}
			}
		});
		GridView gvPics = (GridView) findViewById(R.id.gv_wish_pics);
		// mPaths is handed to the adapter and later changed in place, always followed by
		// notifyDataSetChanged.
		mAdapter = new SelectAdapter(this, mPaths);
		gvPics.setAdapter(mAdapter);
		gvPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With 3 images, positions 0 to 2 open the preview at that index and position 3
				// opens the multi-select picker.
				if (position == mPaths.size()) {
					// 最后一格是“添加图片”
					Intent intent = new Intent(mContext, BaseSelectActivity.class);
					intent.putExtra(BaseSelectActivity.EXTRA_SINGLE, false);
					startActivityForResult(intent, REQUEST_SELECT_PHOTO);
				} else {
					Intent intent = new Intent(mContext, PreviewPicActivity.class);
					intent.putExtra("local", true);
					// A new list is sent so the preview can return an edited list; pathArray is an
					// empty JSON array and location is the tapped index as a string.
					intent.putStringArrayListExtra("filelist", new ArrayList<String>(mPaths));
					intent.putExtra("pathArray", "[]");
					intent.putExtra("location", String.valueOf(position));
					startActivityForResult(intent, REQUEST_PREVIEW);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result leaves the selection unchanged.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_SELECT_PHOTO) {
			// Paths beyond BaseSelectActivity.IMAGE_MAX_SIZE are dropped: with a limit of 9, 7
			// images held and 4 returned, only the first 2 are added.
			for (String path : data.getStringArrayListExtra("select_result")) {
				if (mPaths.size() < BaseSelectActivity.IMAGE_MAX_SIZE) {
					mPaths.add(path);
				}
			}
		} else if (requestCode == REQUEST_PREVIEW) {
			// 预览页删掉的图片不再保留
			mPaths.clear();
			// The preview's returned list replaces mPaths entirely and keeps its order.
			mPaths.addAll(data.getStringArrayListExtra("filelist"));
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_send:
			// A wish needs non-blank text or at least one image; whitespace-only text with no
			// images is refused.
			if (etContent.getText().toString().trim().length() == 0 && mPaths.isEmpty()) {
				Toast.makeText(mContext, getString(R.string.AddWishActivity_no_content), Toast.LENGTH_SHORT).show();
			} else if (mUploadTask == null) {
				mUploaded.clear();
				uploadNext();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 上传下一张图片, 全部传完后提交心愿
	 */
	private void uploadNext() {
		// The number of uploaded paths doubles as the index of the next image: with 3 images and 1
		// done, mPaths.get(1) is sent next; with no images, addWish runs at once.
		if (mUploaded.size() < mPaths.size()) {
			String path = mPaths.get(mUploaded.size());
			// The dialog is given the same handler, so cancelling it is reported to handleMessage.
			ProgressDialogOperate.showProgressDialog(this, handler);
			// The file name passed is the text after the last '/', e.g. dir/pic.jpg gives pic.jpg.
			mUploadTask = new UploadImageTask2(mContext, handler, path, path.substring(path.lastIndexOf("/") + 1),
					IMAGE_TYPE_WISH);
			mUploadTask.execute();
		} else {
			addWish();
		}
	}

	private void addWish() {
		// Joins the server paths with commas in upload order, e.g. [p1, p2] becomes "p1,p2"; no
		// images gives an empty string.
		StringBuilder images = new StringBuilder();
		for (String path : mUploaded) {
			images.append(images.length() > 0 ? "," : "").append(path);
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("content", StringUtils.changeSign(etContent.getText().toString().trim()));
		params.put("images", images.toString());
		OkHttpUtils.post(mContext, "/StoreServer/WishingWall/AddWish", params, new StringCallback() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// ResultCode "1000" means success; any other code shows the server's Message
					// and keeps the page open for another try.
					if ("1000".equals(json.getString("ResultCode"))) {
						Toast.makeText(mContext, getString(R.string.AddWishActivity_send_success), Toast.LENGTH_SHORT)
								.show();
						setResult(RESULT_OK, new Intent());
						finish();
					} else {
						Toast.makeText(mContext, json.getString("Message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A response that is not JSON or lacks the expected keys ends here and is
					// shown as a network timeout.
					e.printStackTrace();
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 上传成功时不关进度框, 下一张或提交时会换成新的
			if (msg.what != 17) {
				ProgressDialogOperate.dismissProgressDialog();
			}
			// 155 (用户取消进度框) 时停止正在上传的图片
			if (mUploadTask != null) {
				mUploadTask.cancel(true);
				mUploadTask = null;
			}
			try {
				switch (msg.what) {
				case 17:// 图片上传成功
					// msg.obj is parsed as JSON and its path string stored; a parse failure falls
					// into the catch, which closes the dialog left open for the success case.
					mUploaded.add(new JSONObject(msg.obj.toString()).getString("path"));
					uploadNext();
					break;
				case 221:// 图片上传失败
					// A failure stops the chain; mUploaded keeps the earlier paths until the next
					// send clears it.
					Toast.makeText(mContext, getString(R.string.AddWishActivity_upload_fail), Toast.LENGTH_SHORT).show();
					break;
				case 0:
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				ProgressDialogOperate.dismissProgressDialog();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onDestroy() {
		VpAux.destroyView(this);
		super.onDestroy();
		// Cancels an upload still running when the page is destroyed.
		if (mUploadTask != null) {
			mUploadTask.cancel(true);
			mUploadTask = null;
		}
	}
}
