/*
 * Shows a store business-card screen: cached profit JSON fills the store name and contact, and a
 * QR code for the store URL is composed with the store logo pasted in its centre. The QR is only
 * built inside the Glide callback, so it appears after the logo bitmap has arrived. A long press
 * on the container offers to save whatever bitmap the QR ImageView shows to the gallery. The share
 * button builds its text from separate preference keys, not from the JSON used for display.
 */
package com.welretra.ppshare.index.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.custom.VpShareUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.welretra.base.VpActivity;
import com.welretra.util.QRcodeUtils;
import com.welretra.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreBusinessActivity extends VpActivity implements View.OnClickListener{
    private ImageView qriv;
    private TextView name;
    private TextView phone;
    private TextView share;
    private View container;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storebusiness_layout);
        initPublicTitle();
        // initViews must run before initDatas, because initDatas writes into the view fields that
        // initViews looks up.
        initViews();
        initDatas();
    }

    private void initDatas() {
        // If the cached text is not valid JSON or has no "Data" object, the JSONException is
        // caught below and the views keep their layout contents.
        String profitInfo = SharedPreferencesHelper.getInstance(this).getStringValue("total_profit_info");
        try {
            JSONObject data = new JSONObject(profitInfo).getJSONObject("Data");
            // optString yields an empty string for absent keys, so a missing field shows blank
            // text instead of throwing.
            name.setText(data.optString("storeName"));
            phone.setText(data.optString("otherContacts"));
            String storeUrl = data.optString("storeUrl");
            String storeLogo = data.optString("storeLogo");
            // The logo is fetched as a bitmap at a 50x50 target with memory and disk caching both
            // off, so every visit loads it again.
            Glide.with(this).load(storeLogo).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(50,50).into(new SimpleTarget<Bitmap>() {
                // The two intermediate bitmaps are kept in fields so the finally block can recycle
                // them; the composed bitmap is not recycled because the ImageView goes on
                // displaying it.
                private Bitmap resourceBitmap;
                private Bitmap qr;
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    try {
                        // Rescaled to exactly 50x50 because the drawing below sizes the logo area
                        // from the constant 50, not from the bitmap.
                        resourceBitmap = Bitmap.createScaledBitmap(resource,50,50,true);
                        qr = QRcodeUtils.createQRImage(storeUrl, 500,500);
                        // The canvas is 2px wider and taller than the QR, and it is filled white
                        // before the QR is drawn at (1,1), which leaves a 1px white border.
                        Bitmap qrcodeBitmap = Bitmap.createBitmap(qr.getWidth() + 2,qr.getHeight() + 2,Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(qrcodeBitmap);
                        canvas.drawColor(Color.WHITE);
                        canvas.drawBitmap(qr, 1,1, null);
                        // Centres the 50px logo over the QR: for a 500px QR, margin = (500 - 50) /
                        // 2 = 225, so the logo spans 225 to 275.
                        int margin = (qr.getWidth() - 50) / 2;
                        // The white pad extends 5px past the logo on each side, 220 to 280 in the
                        // 500px case, so the logo sits on a 60x60 rounded white square over the QR
                        // modules.
                        RectF rect2 = new RectF(margin - 5,margin - 5,margin + 50 + 5,margin + 50 + 5);
                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setColor(Color.WHITE);
                        canvas.drawRoundRect(rect2, 5, 5, paint);
                        canvas.drawBitmap(resourceBitmap,margin,margin, null);
                        qriv.setImageBitmap(qrcodeBitmap);
                    }catch (Exception e){
                        e.printStackTrace();
                    }finally {
                        // Runs whether or not drawing failed; the canvas has already copied the
                        // pixels into qrcodeBitmap, so the sources are no longer needed.
                        QRcodeUtils.recycled(resourceBitmap,qr);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        setTitle("店铺名片");
        qriv = (ImageView) findViewById(R.id.qriv);
        name = (TextView) findViewById(R.id.storename);
        phone = (TextView) findViewById(R.id.phone);
        share = (TextView) findViewById(R.id.share);
        container = findViewById(R.id.container);
        share.setOnClickListener(this);
        container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(StoreBusinessActivity.this);
                builder.setMessage("是否保存二维码到本地相册");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // If no drawable has been set yet, for example when the QR was never
                        // built, the save reports failure.
                        BitmapDrawable bm = (BitmapDrawable) qriv.getDrawable();
                        if(bm == null){
                            ToastUtil.showToast(getApplicationContext(),"保存失败",Toast.LENGTH_SHORT);
                            return;
                        }
                        Bitmap bitmap = bm.getBitmap();
                        // Saves the exact bitmap on screen, white border and logo included.
                        boolean save = QRcodeUtils.saveImageToGallery(getApplicationContext(), bitmap);
                        if(save){
                            ToastUtil.showToast(getApplicationContext(),"保存成功",Toast.LENGTH_SHORT);
                        }else{
                            ToastUtil.showToast(getApplicationContext(),"保存失败",Toast.LENGTH_SHORT);
                        }
                    }
                });
                // The empty listener still closes the dialog, because dialog buttons dismiss it on
                // click.
                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                // Back and outside taps are ignored, so only the two buttons close the dialog.
                builder.setCancelable(false);
                builder.create().show();
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        if(view == share ){
            SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(this);
            String storeName = helper.getStringValue("storeName");
            String storeUrl = helper.getStringValue("my_store_url");
            String storeLogo = helper.getStringValue("my_store_logo");
            String share_desc = new StringBuilder(getString(R.string.MyShopActivity_welcome_start)).append(storeName).append(getString(R.string.MyShopActivity_welcome_end)).toString();
            // The store URL is passed as the link and the store logo as the image; the empty
            // string and false are passed as they stand.
            VpShareUtils.share(this,getSupportFragmentManager(),share_desc, getString(R.string.myshop_share_text), storeUrl,"",storeLogo,false);
        }
    }
}
