/*
 * Shows a dropdown popup that lists product categories, the brands of one category, or a fixed set
 * of sort orders, depending on the type passed in. The constructor builds the popup shell, fills a
 * shared list of JSON rows from the given array (or from string resources for sorting), then
 * attaches an adapter that reads that list. Each row is drawn red when its text matches the
 * current title and grey otherwise. Tapping a row posts message 108 to the caller's handler,
 * carrying the row's id, the popup type and the shown text.
 */
package com.chinamobile.yunnan.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.welretra.comm.Contents;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendGoodsPopupWindow extends PopupWindow implements View.OnClickListener {
    /**
     * Adapter over the list field; it is created only after the list has been filled.
     */
    private MyListAdapter myadapter;
    private LinearLayout mlinearLayout;
    private Context mContext;
    /**
     * Receives the selection message when a row is tapped.
     */
    private Handler mhandler;
    
    /**
     * Type codes compared against mType to choose how rows are loaded and drawn.
     */
    public static int TYPE_CATEGORIES = 1;
    public static int TYPE_BRAND = 2;
    public static int TYPE_SORT = 3;
    private int mType;
    private int mCategoryId;
    /**
     * Current selection text; each row's text is compared to it, ignoring case, to decide which
     * row is highlighted.
     */
    private String mtitle;
    /**
     * Sort direction: 0 selects the downward arrow, any other value selects the upward arrow.
     */
    private int mSequence;

    
    // 初始化对象
    private ArrayList<JSONObject> list = new ArrayList<JSONObject>();
    /**
     * Backing rows for every popup type; each one is a JSON object whose keys depend on mType.
     */
    private ListView listview;
    
    /**
     * 
     * 构建弹出对象
     * @param mContext
     */
    public RecommendGoodsPopupWindow(Context mContext, Handler mHandler, int type, int categoryId, JSONArray ja, String title, int sequence) {
        super(mContext);
        this.mContext = mContext;
        this.mhandler = mHandler;
        mType = TYPE_CATEGORIES;
        mCategoryId = 0;
        mtitle = null;
        this.mType = type;
        this.mCategoryId = categoryId;
        this.mtitle = title;
        this.mSequence = sequence;

        // Must run before initView, which looks up the list view inside the layout inflated here.
        createLayout(mContext);

        // The list is filled before the adapter is attached, so the first draw already sees every
        // row.
        initValue(ja);
        initView();
    }
 
    @Override
    public void onClick(View v) {
    }
    
    /**
     * 创建对象
     * @param mContext
     */
    private void createLayout(Context mContext){
        /**
         * 构建视图对象
         */
        LayoutInflater im = LayoutInflater.from(mContext);
        mlinearLayout = (LinearLayout)im.inflate(R.layout.menu_goods_type, null);
        
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(mlinearLayout);
        
        // Popup width is one third of the screen width in pixels; for example, 1080 gives 360.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE); 
        int width = wm.getDefaultDisplay().getWidth();  // 屏幕宽度（像素）
        setWidth(width*1/3);      //宽度
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);    //高度
        // Gives the popup a background, which older Android versions need before outside touches
        // can dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
    }
    
    /**
     * 初始化选项
     * @param jsonArray 返回数据集
     */
    private void initValue(JSONArray jsonArray){
        // Any failure is only printed, so rows added before the failure stay and the popup shows a
        // partial list.
        try {
            if(mType == TYPE_CATEGORIES){
                initCategoriesList(jsonArray);
            } else if(mType == TYPE_BRAND){
                initBrandList(jsonArray);
            } else if (mType == TYPE_SORT){
                // Sorting ignores the passed array and uses built-in entries.
                initSortList();
            }
        } catch (Exception e) {  
            e.printStackTrace();
        }
    }
    
    /**
     * 排序
     */
    private void initSortList() throws JSONException{
        // Builds five or six entries with sortid 1, 2, 3, optionally 4, then 5 and 6. When rebates
        // are hidden the ids run 1, 2, 3, 5, 6, so ids are not positions.
        JSONObject tempJo1 = new JSONObject();
        tempJo1.put("sortname", mContext.getString(R.string.myshop_default));
        tempJo1.put("sortid", 1);
        list.add(tempJo1);
        
        JSONObject tempJo2 = new JSONObject();
        tempJo2.put("sortname", mContext.getString(R.string.myshop_price));
        tempJo2.put("sortid", 2);
        list.add(tempJo2);
        
        JSONObject tempJo3 = new JSONObject();
        tempJo3.put("sortname", mContext.getString(R.string.myshop_sales));
        tempJo3.put("sortid", 3);
        list.add(tempJo3);
        if(!Contents.hideRebate) { 
            JSONObject tempJo4 = new JSONObject();
            tempJo4.put("sortname", mContext.getString(R.string.myshop_rebates));
            tempJo4.put("sortid", 4);
            list.add(tempJo4);
        }
        
        JSONObject tempJo5 = new JSONObject();
        tempJo5.put("sortname", mContext.getString(R.string.myshop_stock));
        tempJo5.put("sortid", 5);
        list.add(tempJo5);
        
        JSONObject tempJo6 = new JSONObject();
        tempJo6.put("sortname", mContext.getString(R.string.myshop_addtime));
        tempJo6.put("sortid", 6);
        list.add(tempJo6);
    }
    
    /**
     * 初始化品牌列表
     * @param ja 返回数据集
     */
    private void initBrandList(JSONArray ja) throws JSONException{
        // Every entry whose Id parses to mCategoryId adds all of its brands, so two matching
        // entries would both contribute. A non-numeric Id throws NumberFormatException, which
        // initValue catches.
        JSONObject jo = null;
        for(int i = 0; i < ja.length(); i++){
            jo = ja.getJSONObject(i);
            if(Integer.parseInt(jo.getString("Id")) == mCategoryId){
                JSONArray jb = jo.getJSONArray("Brands");
                for(int j = 0; j < jb.length(); j++){
                    list.add(jb.getJSONObject(j));
                }
            }
        }
        // A BrandId 0 entry is always put at the front, so the list has at least this one row even
        // when no category matches.
        jo = new JSONObject();
        jo.put("BrandId", 0);
        jo.put("BrandName",  mContext.getString(R.string.CkGoods_title_brand));
        list.add(0, jo);
    }
    
    /**
     *  初始化商品类别列表
     * @param ja 返回数据集
     */
    private void initCategoriesList(JSONArray ja) throws JSONException{
        // Each element is added as is; rows are expected to carry Name and Id.
        for(int i = 0; i < ja.length(); i++){
            list.add(ja.getJSONObject(i));
        }
    }
    
    /**
     * 初始化控件
     */
    private void initView(){
        listview = (ListView)mlinearLayout.findViewById(R.id.listview);  
        myadapter = new MyListAdapter();
        listview.setAdapter(myadapter);
    }
    
    /**
     * 选项列表适配器
     */
    private class MyListAdapter extends BaseAdapter // 新建一个adapter继承于BaseAdapter
    {
        @Override
        public int getCount() {
            return list.size();
        }
        
        @Override
        public Object getItem(int position) {
            return list.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: a new row view stores its holder in its tag, and a recycled view
            // reuses it.
            TypeItemView itemView = null;
            if (convertView == null) {
                itemView = new TypeItemView(); 
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_type_menu, null);
                itemView.tv_type = (TextView)convertView.findViewById(R.id.tv_type);
                convertView.setTag(itemView);
            } else {
                itemView = (TypeItemView)convertView.getTag();
            }
            
            /**
             * 具体条目数据视图
             */                
            try {
                // Every branch sets the colour and the id on each call, because a recycled view
                // still holds values from its previous row.
                JSONObject jo = list.get(position);
                // 商品分类
                if(mType == TYPE_CATEGORIES){
                    itemView.tv_type.setText(jo.getString("Name"));
                    // The title must be non-null. Otherwise this throws, and the catch below
                    // blanks the row.
                    if(mtitle.equalsIgnoreCase(itemView.tv_type.getText().toString())){
                        itemView.tv_type.setTextColor(mContext.getResources().getColor(R.color.red));
                    } else {
                        itemView.tv_type.setTextColor(mContext.getResources().getColor(R.color.grey));
                    }
                    itemView.id = jo.getInt("Id");
                }
                 // 商品品牌
                else if(mType == TYPE_BRAND){
                    // Id and text come from the brand JSON. Text equal to the all-brands string is
                    // shown as the brand label instead, and the highlight test and the click
                    // payload use that replaced text.
                    itemView.tv_type.setText(jo.getString("BrandName"));
                    itemView.id = jo.getInt("BrandId");
                    String str = mContext.getString(R.string.Goods_all_brand);
                    if(str.equalsIgnoreCase(itemView.tv_type.getText().toString())) {
                        itemView.tv_type.setText(mContext.getString(R.string.Goods_brand));
                    }
                    if(mtitle.equalsIgnoreCase(itemView.tv_type.getText().toString())){
                        itemView.tv_type.setTextColor(mContext.getResources().getColor(R.color.red));
                    } else {
                        itemView.tv_type.setTextColor(mContext.getResources().getColor(R.color.grey));
                    }
                } 
                // 排序
                else if(mType == TYPE_SORT){
                    Drawable img;
                    if(mSequence == 0) {
                        img = mContext.getResources().getDrawable(R.drawable.common_sort_press_down);
                    } else {
                        img = mContext.getResources().getDrawable(R.drawable.common_sort_press_up);
                    }
                    // setCompoundDrawables draws with the drawable's bounds, so they are set here
                    // to its natural size.
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    itemView.tv_type.setText(jo.getString("sortname"));
                    itemView.id = jo.getInt("sortid");
                    if(mtitle.equalsIgnoreCase(itemView.tv_type.getText().toString())){
                        itemView.tv_type.setTextColor(mContext.getResources().getColor(R.color.red));
                        // Sort id 1 is the default order and never shows an arrow, even when it is
                        // selected.
                        if(itemView.id != 1) {
                            itemView.tv_type.setCompoundDrawables(img, null, null, null);
                        }
                    } else {
                        itemView.tv_type.setTextColor(mContext.getResources().getColor(R.color.grey));
                        // Clears any arrow left on a recycled view by the row it showed before.
                        itemView.tv_type.setCompoundDrawables(null, null, null, null);
                    }

                }
                
                // The click handler reads the holder back from the tapped view's tag rather than
                // from the enclosing position.
                itemView.tv_type.setTag(itemView);
                itemView.tv_type.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.tv_type :
                                // The receiving handler picks out this message by what == 108; obj
                                // is a JSONObject with id, type and title.
                                Message msg = new Message();
                                msg.what = 108;
                                JSONObject json = new JSONObject();
                                TypeItemView item = (TypeItemView)v.getTag();
                                try {
                                    json.put("id", item.id);
                                    json.put("type", mType);
                                    // Sends the shown text, so for a brand row whose name was
                                    // replaced the caller receives the replacement label.
                                    json.put("title", item.tv_type.getText().toString());
                                    msg.obj = json;
                                    mhandler.sendMessage(msg);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // On any error, for example a missing key or a null title, the row is blanked and
                // greyed, and its listener is removed so a recycled view cannot send a stale
                // selection.
                itemView.tv_type.setText("");
                itemView.tv_type.setTextColor(mContext.getResources().getColor(R.color.grey));
                itemView.tv_type.setCompoundDrawables(null, null, null, null);
                itemView.tv_type.setOnClickListener(null);
            }
            return convertView;
        }
        
    }
    
    /**
     * 显示视图
     */
    private class TypeItemView {
        /**
         * Id of the row's JSON entry: Id, BrandId or sortid, depending on the popup type.
         */
        int id;
        TextView tv_type;
    }
    
}
