/*
 * Collects comment text for the item named by the wallId extra, optionally as a reply to another
 * user, and submits it in the background. onCreate reads the target ids from the launching Intent,
 * initView wires the back and send controls, and a send with non-blank text starts a
 * CommentWishTask that reports back through commentHandler. The commentTask field is shared by the
 * send path, the handler and onDestroy: while it is non-null, further sends are ignored, and
 * stopAllTask cancels and clears it so the user can send again. On success the activity returns
 * RESULT_OK to its caller and closes.
 */
package com.chinamobile.yunnan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.task.CommentWishTask;
import com.chinamobile.yunnan.util.Log;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.chinamobile.yunnan.util.StringUtils;
import com.chinamobile.yunnan.util.VpAux;
import com.welretra.base.VpActivity;

import org.json.JSONObject;

public class AddCommentActivity extends VpActivity implements View.OnClickListener {

	private LinearLayout backLinearLayout;
	private LinearLayout sendLinearLayout;
	private TextView	 pageTitle;
	private TextView 	 commentmSend;
	
	private EditText 	 commentEditText;
	
	private Context		 mContext;

	/**
	 * Non-null only while a submit is pending; it is the guard that blocks duplicate sends.
	 */
	private CommentWishTask		commentTask = null;
	private String wallId = null;
	/**
	 * Prefix put in front of the typed text when the comment is sent.
	 */
	private String replayInfo = null;
	private String toUserName = null;
	/**
	 * The string "0" means a plain comment; any other value makes the input hint name toUserName
	 * as the reply target.
	 */
	private String toUserId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_comment);
		
		mContext = this;
		
		wallId = this.getIntent().getStringExtra("wallId");
		replayInfo = this.getIntent().getStringExtra("replayInfo");
		 
		toUserId  = this.getIntent().getStringExtra("touserid");
		toUserName = this.getIntent().getStringExtra("tousername");
		
		Log.i("devtag", "wallId:"+ wallId);
		// 初始化界面基本元素
		initView();
	}
	
	/**
	 * @Description:界面初始化
	 */
	private void initView() {

		backLinearLayout = (LinearLayout) findViewById(R.id.ll_back);
		backLinearLayout.setOnClickListener(this);
		
		sendLinearLayout = (LinearLayout) findViewById(R.id.ll_send);
		sendLinearLayout.setOnClickListener(this);
		
		
		pageTitle = (TextView) findViewById(R.id.tv_top_title);
		pageTitle.setText(getResources().getText(R.string.commnet_info).toString());
		
		commentmSend = (TextView) findViewById(R.id.et_title_text);
		commentmSend.setText(getResources().getText(R.string.AddWishActivity_send).toString());
		commentmSend.setVisibility(View.VISIBLE);
		commentmSend.setOnClickListener(this);
		
		//评论输入框
		commentEditText = (EditText) findViewById(R.id.et_add_comment);
		commentEditText.setFocusable(true);
		commentEditText.requestFocus();
		// 如果回复某人的
		if(!toUserId.equals("0"))
		{
			// The hint is the reply string, then the target's name, then the closing string.
			commentEditText.setHint(getString(R.string.comment_reply)+toUserName+getString(R.string.comment_more));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		// Both the send row and the title text send. Input that is only whitespace counts as empty
		// and only shows a warning.
		case R.id.ll_send:
		case R.id.et_title_text:
			if(commentEditText.getText().toString().trim().length() == 0){
				Toast.makeText(mContext, getResources().getText(R.string.comment_no_content_warning).toString(), Toast.LENGTH_SHORT).show();
			}else{
				runCommentInfoWishTask(commentEditText.getText().toString().trim());
			}
			break;
		default:
			break;
		} 
	}
	
	/**
	 * 启动评论务
	 */
	private void runCommentInfoWishTask(String content) {
		// Taps while a task is pending fall through here, so a second request is not started.
		if (commentTask == null) {
			ProgressDialogOperate.showProgressDialog(this,
					commentHandler);
			commentTask = new CommentWishTask(mContext, commentHandler);
			Log.i("wh", "发布评论wallId:"+wallId+"| content:"+content+"|toUserId:"+toUserId );
			String s = StringUtils.changeSign(content);
			// Task parameters in order: wallId, the prefix plus the converted text, a fixed "0",
			// and the reply target id.
			String[] par = { wallId, replayInfo+s, "0",toUserId };
            commentTask.execute(par);
		}
	}
	
	private void stopAllTask() {
		if (commentTask != null) {
			commentTask.cancel(true);
			commentTask = null;
		}
	}
	
	
	/**
	 * Created during field initialization on the UI thread, so with no Looper argument it handles
	 * the task's messages on that thread and can touch views directly.
	 */
	Handler commentHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			// 151 means success: result OK and finish. 152 shows the server's "Message" field. 155
			// only drops the task. 0 (no reply, or one that is not JSON) and any exception shows the
			// network timeout toast and drops the task.
			try {
				JSONObject jsonObject = null;
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				case 151: {
					Log.i("wh","发表评论成功了");
					ProgressDialogOperate.dismissProgressDialog();
					commentTask = null;	
					Toast.makeText(mContext, getString(R.string.AddWishActivity_send_success), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				}
					break;
				case 152: {
					ProgressDialogOperate.dismissProgressDialog();
					// Needs a JSON body: with a null obj, jsonObject stays null, this call throws,
					// and the catch shows the timeout toast instead.
					Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				}
				case 155: {
					stopAllTask();
				}
					break;
				case 0:
					ProgressDialogOperate.dismissProgressDialog();
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				default:
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
				ProgressDialogOperate.dismissProgressDialog();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};
	
    @Override
	protected void onDestroy() {
    	// Unbind drawables to reclaim some memory
    	destoryImageBackGround();
    	// 层布局销毁
    	super.onDestroy();
        // Cancels any pending submit when the screen goes away.
        stopAllTask();
    }
	
    private void destoryImageBackGround(){
    	VpAux.destroyView(this);
    	// 清理EditText
    	VpAux.destroyView(findViewById(R.id.et_add_comment));
    }
}
