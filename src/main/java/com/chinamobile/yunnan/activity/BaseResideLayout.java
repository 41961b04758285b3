/*
 * Base activity that drives a side menu held in a ResideLayout. A subclass must call
 * initResideLayout with its layout before any menu method, because that call stores the layout
 * that openResideLayout and closeResideLayout dereference. It also registers this activity as the
 * click listener for every menu row and the header image, and fills the header from the "myshop"
 * JSON in shared preferences. onClick closes the menu at once and posts the chosen action on a
 * Handler to run 150 to 250 ms later. The action opens another screen, clears the image cache
 * under Contents.imagepath, or shows the logout or exit dialog.
 */
package com.chinamobile.yunnan.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.chinamobile.yunnan.util.UiUtils;
import com.chinamobile.yunnan.widget.ResideLayout;
import com.welretra.comm.Contents;
import com.welretra.comm.activity.AboutUsActivity;
import com.welretra.comm.activity.HelpActivity;
import com.welretra.comm.activity.RegActivity;
import com.welretra.login.bean.LoginLogoutAction;
import com.welretra.my.activity.MyErweimaActivity;
import com.welretra.my.activity.MyProfileActivity;
import com.welretra.store.activity.EditShopActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResideLayout extends BaseActivity implements View.OnClickListener{

	/**
	 * Set only by initResideLayout; null before that call.
	 */
	private ResideLayout mReside;
	
	public void initResideLayout(ResideLayout layout){
		mReside = layout;
		
		// 侧边栏
		findViewById(R.id.ll_hiderebate).setOnClickListener(this);
		findViewById(R.id.ll_changepw).setOnClickListener(this);
		findViewById(R.id.ll_myinfo).setOnClickListener(this);
		findViewById(R.id.ll_help).setOnClickListener(this);
		findViewById(R.id.ll_cleancache).setOnClickListener(this);
		findViewById(R.id.ll_erweima).setOnClickListener(this);
		
		findViewById(R.id.ll_update).setOnClickListener(this);
		findViewById(R.id.ll_feedback).setOnClickListener(this);
		findViewById(R.id.ll_logout).setOnClickListener(this);
		findViewById(R.id.ll_exit).setOnClickListener(this);
		
		// A missing key or unparsable JSON jumps to the empty catch, leaving the header image and
		// name as the layout defines them. storeLogo is read before storeName, so a missing logo
		// also skips the name.
		try {
			ImageView headerView = (ImageView) findViewById(R.id.img_titleshop);
			
			headerView.setOnClickListener(this);
			
			JSONObject UserJson = new JSONObject(SharedPreferencesHelper.
					getInstance(this).getStringValue("myshop"));
			
			// 头像
			String headerUrl = UserJson.getString("storeLogo");
			loadHeader(headerUrl, headerView);
			
			// 名字
			String uname = UserJson.getString("storeName");
			((TextView)findViewById(R.id.tv_shop)).setText(uname);
			
		} catch (JSONException e) {}
		
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// Every case only posts a Runnable. The work runs after the delay, by which time
		// closeResideLayout below has already been called.
		case R.id.ll_feedback: // 意见反馈
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					startActivity(new Intent(BaseResideLayout.this, FeedbackActivity.class));
					
				}
			}, 250);
			
			break;
		case R.id.ll_changepw: // 修改密码
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// 修改啊密码
					Intent intentChgPwd = new Intent(BaseResideLayout.this, RegActivity.class);
	 				intentChgPwd.putExtra("TAG", 5);
	 				intentChgPwd.putExtra("isChangePwd", true);
					startActivity(intentChgPwd);
					
				}
			}, 250);
			break;

		case R.id.ll_update: // 关于我们
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					startActivity(new Intent(BaseResideLayout.this, AboutUsActivity.class));
					
				}
			},170);
			
			
			
			break;
		// The success toast shows whether or not any file was deleted, since delete results are
		// ignored.
		case R.id.ll_cleancache: // 清除缓存
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					clearImageFile();
					UiUtils.ToastMessage(BaseResideLayout.this, getString(R.string.set_menu_clear_cache_success));
				}
			},150);
			
			
			break;
		case R.id.ll_logout: // 切换用户
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() { LoginLogoutAction.showLogoutDialog(BaseResideLayout.this); }
				
			},150);
			break;
			
		case R.id.img_titleshop: // 头像
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					startActivity(new Intent(BaseResideLayout.this, EditShopActivity.class));
					
				}
				
			},250);
			
			break;
			
		case R.id.ll_help: // 帮助中心
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					startActivity(new Intent(BaseResideLayout.this, HelpActivity.class));
					
				}
			},250);
			
			break;
		case R.id.ll_myinfo: // 我的信息
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					startActivity(new Intent(BaseResideLayout.this, MyProfileActivity.class));
				}
			},250);
			
			break;
		case R.id.ll_erweima:
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					startActivity(new Intent(BaseResideLayout.this, MyErweimaActivity.class));
					
				}
			},150);
			
			
			break;
		case R.id.ll_exit: // 退出应用
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() { LoginLogoutAction.showExitDialog(BaseResideLayout.this); }
				
			},150);
			
			break;
			
		}
		
		// Reached for every click, including ids that no case handles.
		closeResideLayout();
	}
	
	private void clearImageFile(){
		
		File file = new File(Contents.imagepath);
		deleteFile(file);
	}
	
	/**
	 * Walks the tree depth-first and deletes only regular files. Directories, including the root,
	 * stay in place, so the cache folder still exists afterwards. A path that does not exist does
	 * nothing. This overloads Context.deleteFile(String), which takes a file name instead.
	 */
	public void deleteFile(File file) {
				
		if (file.exists()) {
			
			if (file.isFile()) {
				
				file.delete();
				
			} else if (file.isDirectory()) {
				
				File[] childFile = file.listFiles();//列出目录file里所有子文件和子目录
				// listFiles returns null when the directory can't be read; stop instead of
				// iterating.
				if (childFile == null) {
					return;
				}
				
				for (File f : childFile) {
					
					deleteFile(f);//递归调用自己
				}
				
			}
		}

	}
	
	
	 /**
     * 打开菜单
     */
    public void openResideLayout(){
    	mReside.openPane();
    }
    
    /**
     * 关闭菜单
     */
    public void closeResideLayout(){
    	// Guarded so that a click while the pane is already closed does not call closePane again.
    	if(mReside.isOpen()){
    		mReside.closePane();
    	}
    }
    
    /**
     * 是否打开菜单
     */
    public boolean isOpenResideLayout(){
    	
    	// Reports open when no layout has been set yet, so callers treat an uninitialized menu as
    	// open.
    	return mReside == null ? true : mReside.isOpen();
    }
	

}
