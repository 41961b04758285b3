/*
 * Turns a JSONArray of categories into CategoryInfo entries and shows each as an image and a name;
 * tapping a row opens SortSaleActivity2 with that category's id and name. setData parses the array
 * into lstCategory, which getView reads by position. Images load through the shared Universal
 * Image Loader instance, using options from UILApplication.setOptions.
 */
package com.chinamobile.yunnan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.task.UILApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.index.activity.CategoryActivity;
import com.welretra.index.activity.SortSaleActivity2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryAdapter extends BaseAdapter {

	private List<CategoryInfo> lstCategory = new ArrayList<CategoryInfo>();
	private Context mContext;

	public CategoryAdapter(CategoryActivity categoryActivity) {
		this.mContext = categoryActivity;
	}

	/**
	 * Replaces the parsed list but doesn't notify the list view; callers call notifyDataSetChanged
	 * after it.
	 */
	public void setData(JSONArray jsonArray) {
		JSONArray jsonArray2 = jsonArray;
		getItemCategory(jsonArray2);
	}

	/**
	 * 获得分类列表
	 */
	private void getItemCategory(JSONArray jsonArray) {
		try {
			// Old entries are cleared before parsing, so repeated calls never accumulate rows.
			if (lstCategory.size() != 0) {
				lstCategory.clear();
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject categoryJs = jsonArray.getJSONObject(i);
				String img = categoryJs.getString("ImgUrl");
				String name = categoryJs.getString("Name");
				// Id arrives as a string and is parsed to int; a JSONException on any entry ends
				// the loop, keeping the entries parsed before it.
				int id = Integer.parseInt(categoryJs.getString("Id"));
				CategoryInfo categoryInfo = new CategoryInfo();
				categoryInfo.id = id;
				categoryInfo.img = img;
				categoryInfo.name = name;
				lstCategory.add(categoryInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return lstCategory.size() - 1;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View contentview,
			ViewGroup arg2) {
		CategoryItem categoryItem ;
		// A fresh row caches its three views in its tag, and a recycled row reuses them instead of
		// looking them up again.
		if(contentview == null){
			contentview = LayoutInflater.from(mContext).inflate(R.layout.item_category,null);
			categoryItem = new CategoryItem();
			categoryItem.ll_category = (LinearLayout) contentview.findViewById(R.id.ll_category);
			categoryItem.iv_category = (ImageView) contentview.findViewById(R.id.iv_category);
			categoryItem.tv_catrgory = (TextView) contentview.findViewById(R.id.tv_catrgory);
			contentview.setTag(categoryItem);
		}else{
			categoryItem = (CategoryItem) contentview.getTag();
		}
		
		DisplayImageOptions options = UILApplication.setOptions();
		ImageLoader imageLoader = ImageLoader.getInstance();
		final CategoryInfo category = lstCategory.get(position);
		imageLoader.displayImage(category.img, categoryItem.iv_category, options);
		categoryItem.tv_catrgory.setText(category.name);
		// The listener is replaced on every bind, so a recycled row opens the category it now
		// shows rather than the one it first held.
		categoryItem.ll_category.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, SortSaleActivity2.class);
				intent.putExtra("id", category.id);
				intent.putExtra("title", category.name);
				mContext.startActivity(intent);
			}
		});
		return contentview;
	}

	private class CategoryItem{
		LinearLayout ll_category;
		ImageView iv_category;
		TextView tv_catrgory;
	}
	private class CategoryInfo {
		String img;
		String name;
		int id;
	}
}
