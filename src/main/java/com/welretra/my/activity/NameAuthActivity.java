/*
 * Runs the form where a store owner enters a real name and an ID number and attaches front and
 * back ID photos, then sends them as one real-name application. The status passed in the starting
 * intent picks an editable or locked layout and decides whether the latest application is fetched
 * to refill the form. Photos are uploaded one at a time, and the server path that comes back is
 * kept for the matching side. Every background task reports back through mHandler, which clears
 * the task's field so it can run again. The submit, fetch and upload tasks therefore each have at
 * most one instance running.
 */
package com.welretra.my.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.activity.BaseActivity;
import com.chinamobile.yunnan.activity.sales.NameAuthDoneActivity;
import com.chinamobile.yunnan.task.GainRealNameAuthenticationTask;
import com.chinamobile.yunnan.task.RealNameAuthenticationTask;
import com.chinamobile.yunnan.task.UploadImageTask2;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.chinamobile.yunnan.util.TimeUtil;
import com.welretra.comm.Contents;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** 个人实名认证 **/
@SuppressLint("HandlerLeak")
public class NameAuthActivity extends BaseActivity{
	protected static final String TAG = "NameAuthActivity";
	
    public static final int REQ_IMAGE_CHOOSE = 0;
    public static final int REQ_IMAGE_CAPTURE = 1;

    public static final int ITEM_IMAGE_CHOOSE = 0;
    public static final int ITEM_IMAGE_CAPTURE = 1;

	private EditText tev_name;
	private EditText tev_idnum;
	private Button btn_commit;
	private ImageButton ib_front;
	private ImageButton ib_back;
	TextView tev_status;
	@Bind(R.id.tv_fail_reason)TextView tv_fail_reason;
	@Bind(R.id.ll_fail_reason) LinearLayout ll_fail_reason;
	
	/**
	 * Read from the intent in onCreate and only ever set there; the boolean named isIdentity is a
	 * separate value that goes into the submitted JSON.
	 */
	private int isidentity = 0;//最近的一个实名认证申请单的状态
	
	/**
	 * Stays 0 for a first application; a fetched application replaces it with the server id so a
	 * resubmission carries it.
	 */
	private int id = 0;                                            // 实名认证id
	private String storemasterguid = ""; 						   // 店主guid
	private int identityFlag = 0;                                  // 认证类型
	private String realName = "";								   // 真实姓名
	private String idNum = ""; 									   // 身份证号
	private boolean isIdentity = false; 						   // 实名认证
	/**
	 * Holds the server-side path of the uploaded front photo; submission is refused while this or
	 * idOppositePicture is empty.
	 */
	private String idCorrectsidePicture="";                           // 证件彩图
	private String idOppositePicture = "";                         // 证件彩图

	/**
	 * Set by the photo button just before selection, so the later upload result is written to the
	 * side that was tapped.
	 */
	private int mSelectPicType;
	private static final int PIC_FRONT = 0;
	private static final int PIC_BACK = 1;
	private UploadImageTask2 mUploadImageTask;
	private RealNameAuthenticationTask realNameAuthenticationTask = null;
	private GainRealNameAuthenticationTask gainRealNameAuthenticationTask;
	
    /**
     * Only written by onChooseImagePhoto; it is null when external storage is not mounted.
     */
    private String filePath=null;//拍照的临时文件路径
    private String getIdNum = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_name_auth);
		ButterKnife.bind(this);
		mContext = this;
		
		// 0 means no application exists yet. Any other value makes onCreate fetch the latest
		// application. 1 and 2 lock the form, and 3 reopens it and shows the failure reason.
		isidentity = getIntent().getIntExtra("isidentity", 0);

		initTitleBar();
		initView();
		// Loaded once here, not on every return, so a return from the photo picker keeps the
		// user's edits.
		initData();
	}
	
	// 初始化数据
	private void initData(){
		// The store id saved in shared preferences becomes the owner guid in the submitted JSON.
		storemasterguid = SharedPreferencesHelper.getInstance(mContext).getStringValue("storeid");
		if(isidentity != 0){
			runGainRealNameAuthenticationTask();
		}
		else{
			tev_status.setText(R.string.validate_status0);
			tev_status.setTextColor(Color.parseColor("#FF3F3F"));
		}
	}
	
	// 获取实名认证申请
	private void runGainRealNameAuthenticationTask(){
		// Only one fetch at a time; the field becomes null again once its reply or a timeout
		// message arrives.
		if (gainRealNameAuthenticationTask == null) {
			// The dialog is given mHandler, and every reply path in handleMessage dismisses it
			// first.
			ProgressDialogOperate.showProgressDialog(mContext, mHandler);

			gainRealNameAuthenticationTask = new GainRealNameAuthenticationTask(mContext, mHandler);
			gainRealNameAuthenticationTask.execute();
		}
	}

	// 初始化标题栏
	private void initTitleBar(){
		String title = mContext.getResources().getString(R.string.name_auth_title);
		setTopViewTitleBack(title);
	}

	private void initView() {
		tev_name = (EditText) getView(R.id.et_name);
		tev_idnum = (EditText) getView(R.id.et_idnum);
		tev_status = (TextView) getView(R.id.tev_status);
		ib_front = (ImageButton) getView(R.id.ib_front);
		ib_back = (ImageButton) getView(R.id.ib_back);
		btn_commit = (Button) getView(R.id.btn_commit);
		
		ib_front.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		handleNameAuthStatus();
	}

	// 处理实名认证页面状态
	private void handleNameAuthStatus() {
		// Every status uses the same red text colour; only the text and the editable state change.
		tev_status.setTextColor(Color.parseColor("#FF3F3F"));
		switch (isidentity) {
		case 0:
			editEnable(true);
			ll_fail_reason.setVisibility(View.GONE);
			tev_status.setText(R.string.validate_status0);
			break;
		case 1:
			editEnable(false);
			ll_fail_reason.setVisibility(View.GONE);
			tev_status.setText(R.string.validate_status1);
			break;
		case 2:
			editEnable(false);
			ll_fail_reason.setVisibility(View.GONE);
			tev_status.setText(R.string.validate_status2);
			break;
		case 3:
			editEnable(true);
			ll_fail_reason.setVisibility(View.VISIBLE);
			tev_status.setText(R.string.validate_status3);
			break;
		// Unknown statuses act like status 0, except the failure-reason row keeps whatever
		// visibility it had.
		default:
			editEnable(true);
			tev_status.setText(R.string.validate_status0);
			break;
		}
	}
	
	/**视图是否可编辑
	 * @param flag true可编辑状态
	 */
	private void editEnable(boolean flag){
		tev_name.setEnabled(flag);
		tev_idnum.setEnabled(flag);
		ib_front.setEnabled(flag);
		ib_back.setEnabled(flag);
		// When locked the button is both unclickable and removed from the layout, so statuses 1
		// and 2 offer no way to submit.
		btn_commit.setClickable(flag);
		if(flag==true){
			btn_commit.setVisibility(View.VISIBLE);
			btn_commit.setText(R.string.name_auth_submit);
		}else{
			btn_commit.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_commit:
			commitNameAuth();// 提交实名认证申请
			break;
		case R.id.ib_front:
			// The side must be recorded before selection starts, because handleUploadImageResult
			// reads it only when the upload reply arrives.
			mSelectPicType=PIC_FRONT;
			onSelectPhoto(true);// 添加身份证正面照
			break;
		case R.id.ib_back:
			mSelectPicType=PIC_BACK;
			onSelectPhoto(true);// 添加身份证背面照
			break;
		}
	}

	// 提交实名认证申请
	private void commitNameAuth() {
		realName = tev_name.getText().toString();
		idNum = tev_idnum.getText().toString();
		
		// Checks run in form order and only the first missing item is reported; for example, an
		// empty name hides a missing back photo until the name is filled.
		if(TextUtils.isEmpty(realName)){
			showToast(R.string.name_auth_realname_null);
		}
		else if(TextUtils.isEmpty(idNum)){
			showToast(R.string.name_auth_idnum_null);
		}
		else if(TextUtils.isEmpty(idCorrectsidePicture)){
			showToast(R.string.name_auth_idnum_photo0_null);
		}
		else if(TextUtils.isEmpty(idOppositePicture)){
			showToast(R.string.name_auth_idnum_photo1_null);
		}
		else{
			runRealNameAuthenticationTask();
		}
	}

	// 发送实名认证请求
	private void runRealNameAuthenticationTask() {
		// A second tap while a submission is pending does nothing, because the field is only
		// cleared by message 414, a timeout or stopAllTask.
		if (realNameAuthenticationTask == null) {
			ProgressDialogOperate.showProgressDialog(mContext, mHandler);
			realNameAuthenticationTask = new RealNameAuthenticationTask(mContext, mHandler);

			JSONObject jsonObject = new JSONObject();
			try {
				// identityFlag and isIdentity are never changed in this class, so they are always
				// sent as 0 and false.
				jsonObject.put("id", id);
				jsonObject.put("storemasterguid", storemasterguid);
				jsonObject.put("identityFlag", identityFlag);
				jsonObject.put("realName", realName);
				jsonObject.put("idNum", idNum);
				jsonObject.put("isIdentity", isIdentity);
				jsonObject.put("idCorrectsidePicture", idCorrectsidePicture);
				jsonObject.put("idOppositePicture", idOppositePicture);
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
			// If a put fails, the partly built object is still sent.
			realNameAuthenticationTask.execute(jsonObject.toString());
		}
	}

	public void uploadImageSingle(String filePath) {
		Log.e("UploadImageTask","==path==   " + filePath);

		// Only one upload runs at a time; a photo picked while one is running is not uploaded.
		if (mUploadImageTask == null) {
			ProgressDialogOperate.showProgressDialog(mContext, mHandler);
			// The file name passed here is the last part of the local path, taken by getPathName.
			mUploadImageTask = new UploadImageTask2(mContext, mHandler, filePath, getPathName(filePath), 14);
			mUploadImageTask.execute();
		}
	}
	
	@Override
	public String getPathName(String path) {
		// The text after the last slash, for example "/sdcard/img/a.jpg" gives "a.jpg"; a path
		// with no slash gives the whole string, since lastIndexOf returns -1.
		return path.substring(path.lastIndexOf("/") + 1, path.length());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any running task so none keeps running after the screen is gone.
		stopAllTask();
	}

	/** H A N D L E R **/
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Dismissed before the switch, so a reply of any kind closes the progress dialog.
				ProgressDialogOperate.dismissProgressDialog();
				
				switch (msg.what) {
				case 0:
					showToast(getString(R.string.common_network_timeout));// 网络超时
					// A timeout is not tied to one task, so all three may start again; none is cancelled.
					mUploadImageTask = null;
					realNameAuthenticationTask = null;
					gainRealNameAuthenticationTask = null;
					break;
				case 414://实名认证申请
					realNameAuthenticationTask = null;
					handleRealNameAuthentication(msg.obj);
					break;
				case 415://获取实名认证申请
					gainRealNameAuthenticationTask = null;
					handleGainRealNameAuthentication(msg.obj);
					break;
				// The task is cancelled and cleared before the result is parsed, so the next photo
				// can be uploaded even if parsing fails.
				case 17:// 图片上传成功
                    stopUploadImgTask();
                    handleUploadImageResult(msg);
                    break;
				case 221:// 图片上传失败
                    stopUploadImgTask();
                    Toast.makeText(mContext, getString(R.string.name_auth_commit_photo_fail), Toast.LENGTH_SHORT).show();
                    break;
				default:
					// Any other message cancels and clears all three tasks.
					stopAllTask();
					break;
				}
			} catch (Exception e) {
				// 网络超时
				showToast(getString(R.string.common_network_timeout));
				Log.e(TAG, e.toString());
			}
		}
	};


    /**
     * Cancels with interruption allowed and clears the field; it does nothing when no upload is
     * running.
     */
    private void stopUploadImgTask() {
        if (mUploadImageTask != null) {
            mUploadImageTask.cancel(true);
            mUploadImageTask = null;
        }
    }
    
	/**
	 * Each of the three tasks is handled the same way as in stopUploadImgTask.
	 */
	protected void stopAllTask(){
		stopUploadImgTask();
		if (realNameAuthenticationTask != null) {
			realNameAuthenticationTask.cancel(true);
			realNameAuthenticationTask = null;
		}
		if (gainRealNameAuthenticationTask != null) {
			gainRealNameAuthenticationTask.cancel(true);
			gainRealNameAuthenticationTask = null;
		}
	}

	/**提交 修改 实名认证
	 * @param obj
	 */
	protected void handleRealNameAuthentication(Object obj){
		// Only when handleHttpResult2 accepts the reply does it set the sales screen's success
		// flag, open the done screen and close this form; otherwise the form stays as it is.
		if (handleHttpResult2(obj, false, true)) {
			MySalesActivity.isHttpSuccess = true;
			Intent intent = new Intent(mContext, NameAuthDoneActivity.class);
			startActivity(intent);
			finish();
		} 
	}
	
	/**获取实名认证
	 * @param obj
	 */
	@SuppressLint("NewApi")
	protected void handleGainRealNameAuthentication(Object obj){
		// The reply is parsed a second time here to read the "Data" object of the latest
		// application.
		if(handleHttpResult2(obj, false, false)){
			try {
				JSONObject jsonObject = new JSONObject(obj.toString());
				JSONObject dataJsonObject = jsonObject.getJSONObject("Data");
				
				// The failure text is always filled in when present, but handleNameAuthStatus
				// shows its row only for status 3.
				if(!TextUtils.isEmpty(dataJsonObject.getString("auditOpinion")))
					tv_fail_reason.setText("失败原因："+dataJsonObject.getString("auditOpinion"));
				
				String name = dataJsonObject.getString("realName");
				if(!TextUtils.isEmpty(name))
					tev_name.setText(name);
				
				// Kept in a field so the masking below works on the full number.
				getIdNum = dataJsonObject.getString("idNum");
				if(!TextUtils.isEmpty(getIdNum))
					tev_idnum.setText(getIdNum);
				
				// 已认证时隐藏身份证号后8位
				boolean isidentity = dataJsonObject.getBoolean("isIdentity");
				if(isidentity==true){
					// Masks the last eight characters; for example "123456789012345678" is shown
					// as "1234567890********". Numbers shorter than eight characters are shown
					// unmasked.
					if(getIdNum.length()>=8){
						String OldStr=getIdNum.substring(getIdNum.length()-8,getIdNum.length());
						String after = getIdNum.replace(OldStr, "********");
						tev_idnum.setText(after);
					}
				}
				
				// Kept so a resubmission updates this application.
				id = dataJsonObject.getInt("id");
				
				idCorrectsidePicture = dataJsonObject.getString("idCorrectsidePicture");
				idOppositePicture = dataJsonObject.getString("idOppositePicture");
				// The full picture URLs are shown first, then cut down, because submission expects
				// the server-relative form.
				mImageLoader.displayImage(idCorrectsidePicture, ib_front);
				mImageLoader.displayImage(idOppositePicture, ib_back);
				idCorrectsidePicture =idCorrectsidePicture.substring(idCorrectsidePicture.indexOf("/upload"));
				idOppositePicture =idOppositePicture.substring(idOppositePicture.indexOf("/upload"));
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
		}
	}
	
    // 处理图片上传结果
    private void handleUploadImageResult(Message msg) {
        if (msg.obj != null) {
            // A reply of "anyType{}" carries no result, so neither photo side changes.
            if (!msg.obj.equals("anyType{}")) {
                try {
                    JSONObject obj = new JSONObject(msg.obj.toString());
                    // The stored path is relative; it is combined with the PIC_URL_HTTP prefix
                    // only for display.
                    String picturePath = obj.getString("path");
                    
                    // PIC_FRONT fills the front of the card; any other value fills the back.
                    if(mSelectPicType==PIC_FRONT){
                    	idCorrectsidePicture = picturePath;
                    	mImageLoader.displayImage(Contents.PIC_URL_HTTP + picturePath, ib_front);
                    }
                    else{
                    	idOppositePicture = picturePath;
                    	mImageLoader.displayImage(Contents.PIC_URL_HTTP + picturePath, ib_back);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.i("fish", "msg.obj:" + msg.obj.toString());
    }


    /**
     * The list position picks the source: position 0 is the album, position 1 is the camera, and
     * any other position falls back to the album.
     */
    private void showDialogChooseImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.image_choose_id)
                .setItems(R.array.imageChooseType,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                switch (which) {
                                    case ITEM_IMAGE_CHOOSE:
                                        onChooseImageLocal();
                                        break;
                                    case ITEM_IMAGE_CAPTURE:
                                        onChooseImagePhoto();
                                        break;
                                    default:
                                        onChooseImageLocal();
                                        break;
                                }
                            }
                        })
                .setNegativeButton(R.string.common_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        builder.create().show();
    }

    /**
     * 打开相机
     */
    protected void onChooseImagePhoto() {
        // The camera writes to external storage, so capture only starts when that storage is
        // mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            String fileName = TimeUtil.getFileName("jpg");
            // The name from TimeUtil.getFileName gives each capture its own file in the image
            // folder.
            filePath=Contents.imagepath + fileName; //拍照的临时图片路径
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Contents.imagepath,fileName)));
            startActivityForResult(intent, REQ_IMAGE_CAPTURE);
        } else {
        	filePath=null;
            showToast(R.string.sdcard_unmount);
        }
    }

    /**
     * 打开相册
     */
     protected void onChooseImageLocal() {
        // Its result comes back with REQ_IMAGE_CHOOSE as the request code.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, REQ_IMAGE_CHOOSE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the photo selection started by onSelectPhoto is handled here; other request codes
        // return after the superclass call.
        if(requestCode == REQUEST_SELECT_PHOTO){
            // -1 is Activity.RESULT_OK; a cancelled selection uploads nothing.
            if(resultCode == -1){
            	ArrayList<String> path = data.getStringArrayListExtra("select_result");
            	StringBuilder sb = new StringBuilder();
    			// The selected paths are joined with no separator into one string, which is passed
    			// to uploadImageSingle as the path.
    			for (String p: path) {
    			    sb.append(p);
    			}
    			String filePath = sb.toString();

    			Log.i("NameAuthActivity","path = "+filePath);
    			uploadImageSingle(filePath);
            }
            return;
        }
    }


    /**
     * Reads the file path from the media DATA column of the first row the content resolver returns
     * for the uri.
     */
    private String uri2FilePath(Uri uri) {

        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // The query returns one row per matching image, and the first one is taken.
        cursor.moveToFirst();
        String localFilePath = cursor.getString(column_index);
        cursor.close();
        return localFilePath;
    }
}
