/*
 * Lets the user edit the store profile cached under the "myshop" preference key, which holds name,
 * WeChat, other contacts, address, phone-visibility flag, theme and logo. onCreate fills the form
 * from that cached JSON, then starts a task that fetches the theme list, which the handler lays
 * out two per row as a selectable grid. Changing the logo runs gallery or camera, then the system
 * crop screen, then saves the JPEG and uploads it, and the server path that comes back replaces
 * mStoreLogo. Saving validates the form, sends all fields to EditStoreTask, and on ResultCode
 * "1000" merges the reply into the cached JSON and closes with RESULT_OK. Every background result
 * arrives through the shared handler, which also clears the progress dialog and the task
 * references.
 */
package com.welretra.store.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.task.EditStoreTask;
import com.chinamobile.yunnan.task.GetStoreThemeTask;
import com.chinamobile.yunnan.task.UploadImageTask;
import com.chinamobile.yunnan.util.DownloadImageFile;
import com.chinamobile.yunnan.util.Log;
import com.chinamobile.yunnan.util.PictureUtil;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.chinamobile.yunnan.util.VpAux;
import com.welretra.ActMainActivity;
import com.welretra.base.VpActivity;
import com.welretra.comm.Contents;
import com.welretra.my.dialog.SelectAddressDialog;
import com.welretra.store.fragment.MyShopFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺信息编辑
 */
public class EditShopActivity extends VpActivity implements View.OnClickListener, SelectAddressDialog.OnSelectedListener {
    /**
     * Straight and curly single and double quotes; if any of them occurs in the store name, WeChat
     * or other-contacts field, saving is refused and the offending characters are listed in the
     * toast.
     */
    private final String[] arraySpecialChar = { "'",  "\"", "‘", "’",
            "“", "”" };
    private ImageButton ibStoreIc;// 店铺图标
    private EditText etStoreName, etWeixin, etOtherContacts;// 店名，微信，其它联系方式
    private CheckBox cbShowPhoneNum;// 是否显示联系电话
    private LinearLayout llStoreTheme; // 店铺主题
    private TextView tvSave;//保存
    /**
     * Filled in initValue; index 0 is album and index 1 is camera, matching the which cases in
     * cbImage.
     */
    private String[] chooseItems = null;
    /**
     * Holds the WeChat text read when Save is clicked and is passed on by runEditStoreTask.
     */
    private String weixih = "";
    /**
     * Values sent as isShowPhoneNo; setIsShowPhoneNum treats any value other than 1 as hidden.
     */
    private int SHOW_PHONE_NUM = 1, HIDE_PHONE_NUM = 2;
    // 是否修改商店信息
    private boolean mod_store = false;
    /**
     * Non-null while a save request is in flight, so repeated Save clicks start no second request;
     * cleared by handler case 37 and by stopAllTask.
     */
    private EditStoreTask editStoreTask = null;
    // 查询主题列表
    private GetStoreThemeTask getStoreThemeTask = null;
    /**
     * Loaded from the cache, changed by tapping a theme, and sent on save; it is also used as a
     * view id, because each theme item's id is set to its theme id.
     */
    private int mThemeId;
    /**
     * Starts as the cached logo URL and is replaced by the server path after an upload (handler
     * case 17); it only reaches the server when the form is saved.
     */
    private String mStoreLogo;
    private String mStoreName;
    private TextView tv_change_img = null;
    private TextView tv_store_theme = null;
    private TextView tv_phone_num = null;
    private TextView	address;
    /**
     * Reports the picked region back through onSelected, since this activity is passed as its
     * listener.
     */
    private SelectAddressDialog addRessDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_shop);

        // initView must run first because initValue writes into the views it finds; the theme task
        // starts last so mThemeId is already loaded when showStoreTheme compares ids.
        initView();
        initValue();
        runGetStoreThemeTask();
    }

    /**
     * The null check keeps a second theme request from starting while one is pending; handler case
     * 45 and stopAllTask reset the field.
     */
    private void runGetStoreThemeTask() {
        if (getStoreThemeTask == null) {
            getStoreThemeTask = new GetStoreThemeTask(this, handler);
            getStoreThemeTask.execute("");
        }
    }

    /**
     * 初始化所需要的view
     */
    private void initView() {
        initPublicTitle();
        setTitle(R.string.edit_shop_name_title);
        ibStoreIc = (ImageButton) findViewById(R.id.edit_shop_store_ic);
        etStoreName = (EditText) findViewById(R.id.edit_shop_store_name);
        etWeixin = (EditText) findViewById(R.id.edit_shop_weixin);
        etOtherContacts = (EditText) findViewById(R.id.edit_shop_other_contacts);
        cbShowPhoneNum = (CheckBox) findViewById(R.id.edit_shop_show_phone_num);
        llStoreTheme = (LinearLayout) findViewById(R.id.ll_store_theme);
        tvSave = (TextView) findViewById(R.id.edit_shop_save);
        tv_change_img = (TextView) findViewById(R.id.tv_change_img);
        tv_store_theme = (TextView) findViewById(R.id.tv_store_theme);
        tv_phone_num = (TextView) findViewById(R.id.tv_phone_num);
        address = (TextView) findViewById(R.id.edit_address);
        addRessDialog = new SelectAddressDialog(this, this);

        ibStoreIc.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        address.setOnClickListener(this);
    }

    /**
     * 初始数据
     */
    private void initValue() {
        chooseItems = new String[]{getString(R.string.Activity_album), getString(R.string.Activity_taking_photo)};
        SharedPreferencesHelper sp = SharedPreferencesHelper
                .getInstance(this);
        // An empty string means nothing is cached, and the form stays blank with mThemeId at 0.
        String storeinfo = sp.getStringValue("myshop");
        Log.i("zzzz", "storeinfo:" + storeinfo);
        if (!"".equals(storeinfo)) {
            try {
                JSONObject json = new JSONObject(storeinfo);
                // Calls whose results are not kept still throw JSONException when the key is
                // absent, and the catch then skips every field after it.
                json.getInt("id");
                mStoreName = json.getString("storeName");
                String weixin = json.getString("weixinNum");
                json.getString("operatingTime");
                json.getString("storeUrl");
                mStoreLogo = json.getString("storeLogo");
                ibStoreIc.setTag(mStoreLogo);
                DownloadImageFile downloadImageFile = new DownloadImageFile();
                downloadImageFile.setRoundedTag(true);
                downloadImageFile.reflash_tag = true;
                downloadImageFile.storelogo_tag = true;
                downloadImageFile.loadimage(null, mStoreLogo, ibStoreIc);
                etStoreName.setText(mStoreName + "");
                etStoreName.setSelection(etStoreName.getText().toString().length());//将光标移至文字末尾
                etWeixin.setText(weixin + "");
                String otherContacts = json.getString("otherContacts");
                etOtherContacts.setText(otherContacts + "");
                String addressStr=json.getString("address");
                address.setText(addressStr+"");
                // The integer flag is mapped onto the checkbox by setIsShowPhoneNum: 1 checks it,
                // anything else unchecks it.
                int isShowPhoneNum = json.getInt("isShowPhoneNo");
                setIsShowPhoneNum(isShowPhoneNum);
                // Read as a string and parsed because the cached value may be a string or a
                // number; after a save the handler stores it as an int, and getString returns that
                // number as text.
                mThemeId = Integer.valueOf(json.getString("themeId"));
                Log.i("zzzz", "mThemeId:" + mThemeId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every background result is delivered here, and the progress dialog is dismissed before any
     * case runs, so each message, success or failure, clears it.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProgressDialogOperate.dismissProgressDialog();
            switch (msg.what) {
                // 图片上传成功
                case 17:
                    // A null object or the literal "anyType{}" means there was no usable reply,
                    // and mStoreLogo keeps its old value.
                    if (msg.obj != null && !msg.obj.equals("anyType{}")) {
                        try {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            // 获取服务器上路径
                            mStoreLogo = jsonObject.getString("path");
                            Toast.makeText(EditShopActivity.this,
                                    jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i("zzzz", "msg.obj:" + msg.obj);
                    break;
                // 获取店铺主题
                case 45:
                    // Clearing the reference lets runGetStoreThemeTask start another request
                    // later.
                    getStoreThemeTask = null;
                    if (msg.obj != null) {
                        showStoreTheme(msg);
                    }
                    break;
                // Codes 46 and 0 show the timeout toast and cancel both tasks, while 221 below
                // only shows the toast and leaves any running task alone.
                case 46:
                    Toast.makeText(EditShopActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                    stopAllTask();
                    break;
                case 0:
                    Toast.makeText(EditShopActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                    stopAllTask();
                    break;
                case 221:
                    Toast.makeText(EditShopActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                    break;
                // 编辑店铺返回的处理
                case 37:
                    // Cleared first so the user can retry Save whatever the outcome.
                    editStoreTask = null;
                    JSONObject jsonObject = null;
                    Log.i("zzzz", "msg.obj:" + msg.obj);
                    try {
                        if (msg.obj != null && !msg.obj.equals("anyType{}")) {
                            jsonObject = new JSONObject(msg.obj.toString());
                        }
                        Log.i("zzzz", "jsonObject:" + jsonObject);
                        // 返回为空时按请求失败处理
                        if (jsonObject == null) {
                            throw new JSONException("empty response");
                        }
                        // Only ResultCode "1000" counts as success; any other code just shows the
                        // server's Message and keeps the screen open.
                        if ("1000".equals(jsonObject.getString("ResultCode"))) {
                            JSONObject storeJson = jsonObject.getJSONObject("Data");
                            String storeName = storeJson.getString("storeName");
                            String weixinNum = storeJson.getString("weixinNum");
                            String storeLogo = storeJson.getString("storeLogo");
                            // The literal text "null" in the reply is stored as an empty string so
                            // the form does not show it later.
                            if (weixinNum.equals("null")) {
                                weixinNum = "";
                            }
                            String otherContacts = storeJson.getString("otherContacts");
                            if (otherContacts.equals("null")) {
                                otherContacts = "";
                            }
                            int isShowPhoneNum = storeJson.getInt("isShowPhoneNo");
                            int themeID = storeJson.getInt("themeID");
                            SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(EditShopActivity.this);
                            // The reply is merged into the existing cached JSON, so keys it does
                            // not carry, such as id or storeUrl, are kept; if nothing is cached,
                            // parsing "" throws and lands in the timeout branch.
                            String storeinfo = helper.getStringValue("myshop");
                            JSONObject json = new JSONObject(storeinfo);
                            json.put("storeName", storeName);
                            json.put("weixinNum", weixinNum);
                            json.put("otherContacts", otherContacts);
                            json.put("isShowPhoneNo", isShowPhoneNum);
                            json.put("themeId", themeID);
                            // The address comes from the on-screen field rather than from the
                            // server reply.
                            json.put("address",address.getText().toString().trim());
                            json.put("storeLogo", storeLogo);
                            helper.putStringValue("myshop", json.toString());
                            Toast.makeText(EditShopActivity.this, jsonObject.getString("Message")+ "", Toast.LENGTH_SHORT).show();
                            MyShopFragment.isNeedRefreshMyShop = true;
                            ActMainActivity.isNeedRefreshMyShop = true;
                            // mod_store must be true before onBackPressed runs, because that is
                            // where RESULT_OK is set.
                            mod_store = true;
                            onBackPressed();
                        } else {
                            Toast.makeText(EditShopActivity.this, jsonObject.getString("Message")+ "", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // 网络超时
                        Toast.makeText(EditShopActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        stopAllTask();
                    }
                    break;
                // Stops both tasks without showing any message.
                case 155:
                    stopAllTask();
                    break;
                default:
                    break;
            }

        }

        /**
         * 显示店铺主题
         */
        private void showStoreTheme(Message msg) {
            try {
                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                JSONArray ja = jsonObject.getJSONArray("Data");

                LayoutInflater layoutInflater = LayoutInflater.from(EditShopActivity.this);
                // With n = 1 this gives one row holding one item; with n = 0 no row is added.
                for (int i = 0; i < (ja.length() + 1) / 2; i++) {
                    LinearLayout ll_inner = addInnerLinearLayout();
                    for (int innerCount = i * 2; innerCount < i * 2 + 2 && innerCount < ja.length(); innerCount++) {
                        JSONObject json = ja.getJSONObject(innerCount);
                        int id = Integer.valueOf(json.getString("id"));
                        View viewitem = layoutInflater.inflate(R.layout.item_store_theme, null, false);
                        // Using the theme id as the view id lets
                        // llStoreTheme.findViewById(mThemeId) locate the selected item, and lets
                        // the click handler read the id back from the image's parent.
                        viewitem.setId(id);
                        TextView tv = (TextView) viewitem.findViewById(R.id.item_store_theme_text);
                        tv.setText(json.getString("theme_name"));
                        ImageView iv = (ImageView) viewitem.findViewById(R.id.item_store_theme_img);
                        String thumbnailUrl = json.getString("theme_thumbnail");
                        iv.setTag(thumbnailUrl);
                        DownloadImageFile downloadImageFile = new DownloadImageFile();
                        downloadImageFile.loadimage(null, thumbnailUrl, iv);
                        // Marks the theme loaded from the cache as selected.
                        if (id == mThemeId) {
                            iv.setBackgroundResource(R.drawable.bg_theme_on);
                        }
                        iv.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Removes the highlight from the previously selected item by
                                // looking it up under the old theme id; nothing is cleared if no
                                // item has that id.
                                LinearLayout tmpView = (LinearLayout) llStoreTheme.findViewById(mThemeId);
                                if (tmpView != null) {
                                    tmpView.findViewById(R.id.item_store_theme_img).setBackgroundResource(R.drawable.bg_theme_off);
                                }
                                v.setBackgroundResource(R.drawable.bg_theme_on);
                                // Takes the id from the image's parent, which is the inflated item
                                // root that carries the theme id; the choice is only sent when the
                                // form is saved.
                                mThemeId = ((View) v.getParent()).getId();
                            }
                        });
                        // Width 0 with weight 1 inside a row whose weightSum is 2 gives each item
                        // half the width, so a lone last item still takes only half.
                        android.widget.LinearLayout.LayoutParams param = new android.widget.LinearLayout.LayoutParams(
                                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                        param.setMargins(10, 0, 10, 0);
                        ll_inner.addView(viewitem, param);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 添加子内嵌线性布局
         * @return
         */
        private LinearLayout addInnerLinearLayout() {
            // Each call appends a new horizontal row to llStoreTheme and returns it so the caller
            // can fill it.
            LinearLayout ll_inner = new LinearLayout(EditShopActivity.this);
            ll_inner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            ll_inner.setWeightSum(2);
            ll_inner.setOrientation(LinearLayout.HORIZONTAL);
            llStoreTheme.addView(ll_inner);
            return ll_inner;
        }
    };

    /**
     * 停止异步任务
     */
    private void stopAllTask() {
        // cancel(true) allows the running task to be interrupted, and nulling the fields lets the
        // run methods start fresh tasks later.
        if (editStoreTask != null) {
            editStoreTask.cancel(true);
            editStoreTask = null;
        }
        if (getStoreThemeTask != null) {
            getStoreThemeTask.cancel(true);
            getStoreThemeTask = null;
        }
    }

    /**
     * 销毁背景
     * 调用回收view方法
     */
    @Override
    protected void onDestroy() {
        // Views are released and tasks cancelled before super.onDestroy.
        destoryImageBackGround();
        stopAllTask();
        super.onDestroy();
    }

    /**
     * 回收View
     */
    private void destoryImageBackGround() {
        VpAux.destroyView(this);
        VpAux.destroyView(findViewById(R.id.ll_edit_shop));
        VpAux.destroyView(findViewById(R.id.edit_shop_store_ic));
        VpAux.destroyView(findViewById(R.id.edit_shop_store_name));
        VpAux.destroyView(findViewById(R.id.edit_shop_weixin));
        VpAux.destroyView(findViewById(R.id.edit_shop_other_contacts));
        VpAux.destroyView(findViewById(R.id.edit_shop_show_phone_num));
        VpAux.destroyView(findViewById(R.id.edit_shop_save));
    }

    /**
     * 是否显示联系电话
     * @return
     */
    public int getIsShowPhoneNum(){
        // Turns the checkbox into the value sent to the server: checked gives 1, unchecked gives
        // 2.
        return cbShowPhoneNum.isChecked() ? SHOW_PHONE_NUM : HIDE_PHONE_NUM;
    }

    /**
     * 根据服务器返回的状态值，设置是否显示联系电话
     * @param show
     */
    public void setIsShowPhoneNum(int show){
        if(show == SHOW_PHONE_NUM){
            cbShowPhoneNum.setChecked(true);
        }else{
            cbShowPhoneNum.setChecked(false);
        }
    }

    /**
     * 监听事件
     */
    @Override
    public void onClick(View v) {
        // Handles the logo button, the address field, Save and ll_back.
        switch (v.getId()) {
            case R.id.edit_shop_store_ic:// 更换店铺图标
                cbImage();
                break;
            case R.id.edit_address:
                // The isShowing check stops the address dialog from being shown a second time
                // while it is already open.
                if (!addRessDialog.isShowing()) {
                    addRessDialog.show();
                }
                break;
            case R.id.edit_shop_save:// 保存店铺信息
                // 读取店铺名
                mStoreName = etStoreName.getText().toString();
                weixih = etWeixin.getText().toString();// 微信
                String otherContacts = etOtherContacts.getText().toString();// 其他联系方式
                // A blank or whitespace-only address stops the save before the name is checked.
                if(TextUtils.isEmpty(address.getText().toString().trim())){
                	 Toast.makeText(EditShopActivity.this, "地址不可为空", Toast.LENGTH_SHORT).show();
                	 break;
                }
                if (mStoreName.trim().equals("")) {// 店铺名为空
                    Toast.makeText(EditShopActivity.this, getString(R.string.shopName_blank), Toast.LENGTH_SHORT).show();
                } else {
                    // 表单校验，如果表单验证通过，则执行保存操作
                    if (!isContainSpecialChar(mStoreName, weixih,
                            otherContacts)) {
                        runEditStoreTask(otherContacts);
                    } else {
                        Toast.makeText(
                                EditShopActivity.this,
                                getString(R.string.RegActivity_contain_special_char)
                                        + specialChar, Toast.LENGTH_SHORT)
                                .show();
                    }

                    // Must be reset after each check, because isContainSpecialChar appends to this
                    // field and the next toast would otherwise repeat old characters.
                    specialChar = "";
                }
                break;
            case R.id.ll_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Collects the characters found by isContainSpecialChar, each followed by a space, for the
     * error toast.
     */
    private String specialChar = "";

    private boolean isContainSpecialChar(String storeNm, String weixihNm,
                                         String otherContactsNm) {
        // Each character is listed once even if it occurs in several fields; for example, a name
        // a'b and WeChat text c“ give "' “ " and the method returns true.
        for (int i = 0; i < arraySpecialChar.length; i++) {
            if (storeNm.contains(arraySpecialChar[i])
                    || weixihNm.contains(arraySpecialChar[i])
                    || otherContactsNm.contains(arraySpecialChar[i])) {
                specialChar += arraySpecialChar[i].toString() + " ";
            }
        }
        return !specialChar.equals("");
    }

    /**
     * The null check prevents a duplicate save; params is positional: name, logo, WeChat, theme
     * id, phone flag, other contacts, trimmed address.
     */
    private void runEditStoreTask( String otherContacts) {
        if (editStoreTask == null) {
            ProgressDialogOperate.showProgressDialog(
                    EditShopActivity.this, handler);
            editStoreTask = new EditStoreTask(this, handler);
            String[] params = {mStoreName, mStoreLogo, weixih, mThemeId + "",
                    getIsShowPhoneNum() + "", otherContacts,address.getText().toString().trim()};
            editStoreTask.execute(params);
        }
    }

    /**
     * 更换头像
     * 选择操作
     */
    private void cbImage() {
        // The dialog choice picks the request code: 0 for the gallery and 1 for the camera, both
        // handled in onActivityResult.
        new AlertDialog.Builder(EditShopActivity.this)
                .setTitle(getString(R.string.RegActivity_choose_info))
                .setItems(chooseItems, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // 从相册读取
                                Intent intentFromGallery = new Intent();
                                // 设置文件类型
                                intentFromGallery.setType("image/*");
                                intentFromGallery
                                        .setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(intentFromGallery, 0);
                                break;
                            case 1:
                                // 从相机读取
                                Intent intentFromCapture = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                // 判断存储卡是否可以用，可用进行存储
                                if (Environment.getExternalStorageState().equals(
                                        Environment.MEDIA_MOUNTED)) {
                                    // The output file is set only when external storage is
                                    // mounted; otherwise the camera intent is sent without an
                                    // output location.
                                    intentFromCapture
                                            .putExtra(
                                                    MediaStore.EXTRA_OUTPUT,
                                                    Uri.fromFile(new File(
                                                            Contents.imagepath,
                                                            "faceImage.jpg")));
                                }
                                startActivityForResult(intentFromCapture, 1);
                                break;
                        }
                    }
                })
                .setNegativeButton(getString(R.string.common_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    // 裁切图片的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result is ignored. Code 0 (gallery) and code 1 (camera file) both go on to
        // cropping, and code 2 is the crop result, which is shown and uploaded.
        if (resultCode != RESULT_CANCELED) {
            getContentResolver();
            // 照片的原始资源地址
            switch (requestCode) {
                case 0:
                    Uri originalUri = data.getData();
                    startPhotoZoom(originalUri);
                    break;
                case 1:
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        File tempFile = new File(Contents.imagepath
                                + "faceImage.jpg");
                        startPhotoZoom(Uri.fromFile(tempFile));
                    } else {
                        Toast.makeText(EditShopActivity.this,
                                getString(R.string.RegActivity_no_take_photo),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    // The crop result's bitmap travels in the Intent extras, so a null Intent is
                    // skipped.
                    if (data != null) {
                        getImageToView(data);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪大小
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // On KITKAT and above the Uri is resolved to a file path with PictureUtil.getPath and
        // passed as a file Uri; older versions pass the Uri unchanged.
        Log.i("==========android.os.Build.VERSION.SDK_INT: "
                + android.os.Build.VERSION.SDK_INT);

        // 调用系统自带的图片裁剪功能
        Intent intent = new Intent("com.android.camera.action.CROP");

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {// 4.4以上的版本
            String path = PictureUtil.getPath(this, uri);
            intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        } else {
            intent.setDataAndType(uri, "image/*");
        }
        // Asks for a square 1:1 crop scaled to 100x100, with the bitmap returned in the "data"
        // extra that getImageToView reads.
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);
        // 请求码2用于在onActivityResult中通过getImageToView(Intent data)取得裁剪后的数据
        startActivityForResult(intent, 2);
    }

    /**
     * 裁剪后设置图片
     * @param data
     */
    private void getImageToView(Intent data) {
        // Shows the cropped bitmap, writes it as a JPEG at quality 90 to a file in
        // Contents.imagepath named after the current time in milliseconds, and uploads that file.
        // The finally block closes the stream even if compress throws, and any exception skips the
        // upload.
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            Drawable drawable = new BitmapDrawable(photo);
            ibStoreIc.setImageDrawable(drawable);

            try {
                String loadfilepath = Contents.imagepath
                        + Calendar.getInstance().getTime().getTime() + ".jpg";
                FileOutputStream out = new FileOutputStream(loadfilepath);
                try {
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
                uploadImage(loadfilepath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上传图片
     * @param image
     */
    public void uploadImage(String image){
        // 设置logo
        ProgressDialogOperate.showProgressDialog(EditShopActivity.this,
                handler);
        // 节约使用内存的Compress
        try {
            // The saved file goes through PictureUtil.compressBitmap with 128 by 128 and is
            // re-encoded as JPEG at quality 80; those bytes and the file path go to
            // UploadImageTask, and handler case 17 reads the returned path.
            Bitmap compressbitmap = PictureUtil.compressBitmap(image, 128, 128);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            compressbitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            byte[] filebyte = baos.toByteArray();
            String[] params = {"0"};
            new UploadImageTask(EditShopActivity.this, handler, image,filebyte).execute(params);
        } catch (Exception e) {
            // The dialog is dismissed here because after a failure no task will post a message to
            // the handler to dismiss it.
            e.printStackTrace();
            ProgressDialogOperate.dismissProgressDialog();
        }
    }

    /**
     * 返回上层
     */
    @Override
    public void onBackPressed() {
        // RESULT_OK is set only after a successful save; otherwise no result is set before
        // finishing.
        if (mod_store) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
        }

        super.onBackPressed();
    }

    @Override
    public void onSelected(String proviceName, String cityName, String districtName, String code) {
        // Province, city and district names are joined with no separator, and the region code is
        // not used.
        address.setText(proviceName +cityName +districtName);
    }
}
