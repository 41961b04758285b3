/*
 * Binds one comment record into a row inflated from a fixed layout. Each constructor inflates the
 * layout and looks up the child views once, and updateView then fills them from a CommentInfoBean.
 * A null bean leaves the row exactly as it was.
 */
package com.welretra.ppshare.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.welretra.ppshare.store.bean.CommentInfoBean;

public class CommentItemView extends RelativeLayout {

	private RelativeLayout headerRootLayout;
	private TextView tvCommentDesc;
	private TextView tvUsername;
	private ImageView imgComment;
	private TextView tvComment;

	public CommentItemView(Context context) {
		super(context);
		init();
	}

	public CommentItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CommentItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Attaches the inflated layout to this view itself, so the findViewById lookups below search
	 * that layout; they must run after the inflate.
	 */
	private void init() {
		inflate(getContext(), R.layout.rrshare_comment_list_body, this);
		headerRootLayout = (RelativeLayout) findViewById(R.id.header_root_layout);
		tvCommentDesc=(TextView) findViewById(R.id.tv_comment_desc);
		tvUsername=(TextView) findViewById(R.id.tv_username);
		imgComment=(ImageView) findViewById(R.id.img_comment);
		tvComment=(TextView) findViewById(R.id.tv_comment);
	}
	
	public void updateView(CommentInfoBean headerInfoBean){
		if( headerInfoBean!=null  ){
			// Scores -1, 0 and 1 each pick a small drawable. Any other score leaves whatever image
			// the view already showed, which carries over when a row is reused.
			switch (headerInfoBean.Score) {
			case -1:
				imgComment.setImageResource(R.drawable.orange_comment_dissatisfied_small);
				break;
			case 0:
				imgComment.setImageResource(R.drawable.orange_comment_satisfy_small);
				break;
			case 1:
				imgComment.setImageResource(R.drawable.orange_comment_commonly_small);
				break;

			default:
				break;
			}
			
			tvUsername.setText(headerInfoBean.TelPhone);
			tvCommentDesc.setText(headerInfoBean.Comment);
			tvComment.setText(headerInfoBean.CreateDateStr+" "+headerInfoBean.ProductName);
		}
	}

}
