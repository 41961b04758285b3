/*
 * A base Fragment that gives subclasses shared helpers: a JSON check of server replies, one reused
 * Toast, title-bar setup, two toolbar modes (plain title or search bar), navigation to other
 * activities, and release of view drawables. The title-bar setters use fields that initTopView
 * fills, so it must run first, on a layout holding those ids. mContext is never assigned in this
 * class, so a subclass must set it before the toast, result-check or goods-detail helpers run.
 * Both toolbar modes read the side pane from a static field of ActMainActivity at setup time.
 */
package com.welretra.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.task.PublicAsyncTask;
import com.chinamobile.yunnan.widget.ResideLayout;
import com.welretra.ActMainActivity;
import com.welretra.index.activity.SearchActivity2;
import com.welretra.store.activity.GoodsDetailActivity;
import com.welretra.store.activity.ShoppingCartActivity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements OnClickListener with an empty onClick, so subclasses can register themselves as the
 * listener and override it.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {
    protected ImageButton iv_top_left;
    protected ImageButton iv_top_right;
    /**
     * Used by the toasts, handleHttpResult2 and goToGoodsDetail; while it is null, those calls run
     * with no context.
     */
    protected Context mContext = null;
    protected boolean isOnce = true;
    /**
     * One Toast is kept and reused, so a new message replaces the text on screen instead of
     * queueing behind the last one.
     */
    protected Toast mToast;
    protected TextView tv_right_title;
    protected TextView tv_top_title;

    /*    
     * 方法作用：将原来 Json 回来的数据判断类型，是否为null等。改为异常捕捉。证明成功否
     * 参数： @return 是否成功
     */
    public Boolean handleHttpResult2(Object obj, boolean datatag, boolean showtag) {

        // Any failure path, including a null input, a body that is not JSON or a missing key, ends
        // with result false.
        Boolean result = false;
        try {
            if (obj == null) {
                result = false;
                return result;
            }
            JSONObject jo = new JSONObject(obj.toString());
            // Success needs ResultCode "1000" and either a Data string that is not "null" and
            // longer than 6 characters, or datatag false; e.g. Data "[]" has length 2, so it
            // passes only when datatag is false.
            result = jo.getString("ResultCode").equals("1000")
                    && (!jo.getString("Data").equalsIgnoreCase("null") && jo.getString("Data").length() > 6
                            || !datatag);
            // Server Message is shown only on failure and only if showtag is set; if Message is
            // absent, getString throws and the catch keeps false.
            if (!result && showtag) {
                Toast.makeText(mContext, jo.getString("Message"),
                                           Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public void onClick(View v) {

    }

    /**
     * The first call creates the Toast; later calls reset its text and duration and show it again.
     */
    public void showToast(String msg) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
            mToast.show();
        } else {
            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

    public void showToast(int resId) {
        // getResources needs the fragment to be attached to an activity, or this throws.
        String msg = getResources().getString(resId);

        if (mToast == null) {
            mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
            mToast.show();
        } else {
            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

    /**
     * Unchecked cast: the type is inferred from the assignment, so a mismatched view type fails
     * there with ClassCastException.
     */
    protected <T extends View> T getView(View view, int resId) {
        return (T) view.findViewById(resId);
    }

    /**
     * Each setTopView helper dereferences these fields, so calling one before this, or on a layout
     * without these ids, throws NullPointerException.
     */
    protected void initTopView(View view) {
        tv_top_title = getView(view, R.id.tv_top_title);
        iv_top_left = getView(view, R.id.iv_top_left);
        tv_right_title = (TextView) view.findViewById(R.id.tv_right_title);
        iv_top_right = getView(view, R.id.iv_top_right);
    }

    protected void setTopViewTitle(CharSequence title) {
        tv_top_title.setText(title);
        tv_top_title.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the title and shows the left button without making the title visible; setTopView reuses
     * this and then hides the left button again.
     */
    protected void setTopViewTitleBack(CharSequence title) {
        tv_top_title.setText(title);
        iv_top_left.setVisibility(View.VISIBLE);
        iv_top_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

    protected void setTopViewTitleShare(CharSequence title, View.OnClickListener shareClickListener) {
        tv_top_title.setText(title);
        tv_right_title.setVisibility(View.VISIBLE);
        tv_right_title.setOnClickListener(shareClickListener);
    }

    protected void setTopViewTitleLeft(CharSequence title, int leftResId, View.OnClickListener leftClickListener) {
        tv_top_title.setText(title);
        iv_top_left.setVisibility(View.VISIBLE);
        // INVISIBLE, unlike GONE, keeps the button's space in the layout.
        iv_top_right.setVisibility(View.INVISIBLE);
        iv_top_left.setBackgroundResource(leftResId);
        iv_top_left.setOnClickListener(leftClickListener);
    }

    /**
     * righResId is a string resource, shown through setText(int), not an image.
     */
    protected void setTopViewTitleRight(CharSequence title, int righResId, View.OnClickListener rightClickListener) {
        tv_top_title.setText(title);
        iv_top_left.setVisibility(View.INVISIBLE);
        tv_right_title.setVisibility(View.VISIBLE);
        tv_right_title.setText(righResId);
        tv_right_title.setOnClickListener(rightClickListener);
    }

    protected void setTopViewTitleRight(CharSequence title, String righText,
                                                  View.OnClickListener rightClickListener) {
        tv_top_title.setText(title);
        tv_right_title.setVisibility(View.VISIBLE);
        tv_right_title.setText(righText);
        tv_right_title.setOnClickListener(rightClickListener);
    }

    /**
     * The net effect is the title plus a right image button: the left button that
     * setTopViewTitleBack shows is hidden again at once.
     */
    protected void setTopView(CharSequence title, int rightResId, View.OnClickListener rightClickListener) {
        setTopViewTitleBack(title);

        iv_top_left.setVisibility(View.INVISIBLE);
        iv_top_right.setVisibility(View.VISIBLE);
        iv_top_right.setBackgroundResource(rightResId);
        iv_top_right.setOnClickListener(rightClickListener);
    }

    protected void setRightPic(int rightResId) {

        iv_top_right.setVisibility(View.VISIBLE);
        iv_top_right.setBackgroundResource(rightResId);
    }

    /**
     * This overload puts text on the right; the next one puts an image button there.
     */
    protected void setTopView(CharSequence title, int leftResId, View.OnClickListener leftClickListener,
                                        String righText, View.OnClickListener rightClickListener) {
        tv_top_title.setText(title);
        iv_top_left.setVisibility(View.VISIBLE);
        iv_top_left.setBackgroundResource(leftResId);
        iv_top_left.setOnClickListener(leftClickListener);

        tv_right_title.setVisibility(View.VISIBLE);
        tv_right_title.setText(righText);
        tv_right_title.setOnClickListener(rightClickListener);
    }

    protected void setTopView(CharSequence title, int leftResId, View.OnClickListener leftClickListener,
                                        int rightResId, View.OnClickListener rightClickListener) {
        tv_top_title.setText(title);
        iv_top_left.setVisibility(View.VISIBLE);
        iv_top_left.setBackgroundResource(leftResId);
        iv_top_left.setOnClickListener(leftClickListener);

        iv_top_right.setVisibility(View.VISIBLE);
        iv_top_right.setBackgroundResource(rightResId);
        iv_top_right.setOnClickListener(rightClickListener);
    }

    /**
     * A null task is ignored; cancel(true) also allows the running work to be interrupted.
     */
    protected void cancelTask(PublicAsyncTask task) {
        if (task != null) {
            task.cancel(true);
        }
    }

    public void turnToActivity(Class<?> classz) {
        // getActivity is null when the fragment is detached, so this must only run while it is
        // attached.
        Intent intent = new Intent(getActivity(), classz);
        getActivity().startActivity(intent);
    }

    /**
     * Detaches the background and image drawables from the view and clears them, so they no longer
     * call back into it; any exception is only printed.
     */
    @SuppressLint("NewApi")
    protected void destroyView(View v) {
        if (v != null) {
            try {
                Drawable d = v.getBackground();
                if (d != null) {
                    d.setCallback(null);
                    // setBackground exists from API 16 on, so older devices use
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT < 16) {
                        v.setBackgroundDrawable(null);
                    } else {
                        v.setBackground(null);
                    }
                    v.setBackgroundResource(0);
                }

                if (v instanceof ImageView) {
                    Drawable dw = ((ImageView) v).getDrawable();
                    if (dw != null) {
                        dw.setCallback(null);
                        ((ImageView) v).setImageDrawable(null);
                        ((ImageView) v).setImageResource(0);
                    }
                }
                v.destroyDrawingCache();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 跳转商品详情
     *
     * @param id 商品Id
     */
    protected void goToGoodsDetail(String id) {
        // Starts from mContext rather than getActivity, passing the goods id under the extra key
        // "id".
        Intent intent = new Intent(mContext, GoodsDetailActivity.class);
        intent.putExtra("id", id);
        mContext.startActivity(intent);

    }
    // 初始化顶部bar

    public void setToolbar(View rootView, CharSequence titleTxt) {

        // Title mode: shows the title, hides the search text and bar, makes the cart invisible and
        // makes the menu toggle the side pane.
        TextView title_txt = (TextView) rootView.findViewById(R.id.tv_top_title);
        title_txt.setVisibility(View.VISIBLE);
        title_txt.setText(titleTxt);

        TextView tv_search_text = (TextView) rootView.findViewById(R.id.tv_search_text);
        tv_search_text.setVisibility(View.GONE);

        RelativeLayout top_search_bar = (RelativeLayout) rootView.findViewById(R.id.top_search_bar);
        top_search_bar.setVisibility(View.GONE);

        // 购物车按钮
        rootView.findViewById(R.id.img_cart).setVisibility(View.INVISIBLE);
        // 侧边栏按钮
        final ResideLayout reside = ActMainActivity.mResideLayout;
        // The pane is read once here; if it is null at this point, menu clicks do nothing even if
        // it is set later.
        LinearLayout ll_menu = (LinearLayout) rootView.findViewById(R.id.ll_menu);
        ll_menu.setVisibility(View.VISIBLE);
        ll_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reside != null) {
                    if (reside.isOpen()) {
                        reside.closePane();
                    } else {
                        reside.openPane();
                    }
                }
            }
        });
    }

    /**
     * Search mode, the reverse of setToolbar: the title is hidden, the search bar and cart are
     * shown and wired to their screens.
     */
    public void setToolbarSearch(View rootView, CharSequence searchTxt, final boolean TAG_SEARCH_ALL) {

        // title
        TextView title_txt = (TextView) rootView.findViewById(R.id.tv_top_title);
        title_txt.setVisibility(View.GONE);

        // 搜索框
        TextView tv_search_text = (TextView) rootView.findViewById(R.id.tv_search_text);
        tv_search_text.setVisibility(View.VISIBLE);
        tv_search_text.setText(searchTxt);

        RelativeLayout top_search_bar = (RelativeLayout) rootView.findViewById(R.id.top_search_bar);
        top_search_bar.setVisibility(View.VISIBLE);

        // 侧边栏按钮
        final ResideLayout reside = ActMainActivity.mResideLayout;
        LinearLayout ll_menu = (LinearLayout) rootView.findViewById(R.id.ll_menu);
        ll_menu.setVisibility(View.VISIBLE);
        ll_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reside != null) {
                    if (reside.isOpen()) {
                        reside.closePane();
                    } else {
                        reside.openPane();

                    }
                }
            }
        });
        // 搜索功能
        top_search_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity2.class);
                // The caller's flag travels to the search screen under the extra "tag_search_all".
                intent.putExtra("tag_search_all", TAG_SEARCH_ALL);
                getActivity().startActivity(intent);
            }
        });
        // 购物车按钮
        View img_cart = rootView.findViewById(R.id.img_cart);
        // Here the cart is VISIBLE and clickable, unlike title mode.
        img_cart.setVisibility(View.VISIBLE);
        img_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 购物车
                getActivity().startActivity(new Intent(getActivity(), ShoppingCartActivity.class));
            }
        });
    }

    //跳转到其他Activity，并传值
    public void turnToActivity(Class<?> classz, List<?> item, int t) {
        // The cast needs a Serializable list implementation, or it throws ClassCastException; the
        // list goes under "tealink_xml" and t under "start_first".
        Intent intent = new Intent(getActivity(), classz);
        intent.putExtra("tealink_xml", (Serializable) item);
        intent.putExtra("start_first", t);
        startActivity(intent);
    }

}
