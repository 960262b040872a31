/*
 * Shows one image full screen, either from "imageUri" or "imageUrl", or by stepping through a JSON
 * list of URLs given in "imgList". Each tap loads the next list image, and a tap after the last
 * one, or any tap when there is no list, closes the screen. A watermark overlay appears only when
 * "watermark" is exactly "true".
 */
package com.telsalia.bull.activity.app;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;

public class ImageEnlargeActivity extends AppCompatActivity {

    // 图片组（imgList）：点击看下一张，最后一张后关闭
    private List<String> imgList;
    /**
     * Points at the image currently shown; it starts at 0, because onCreate shows the first entry.
     */
    private int imgIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_enlarge);

        ImageView watermarkView = (ImageView) findViewById(R.id.watermark);

        // 关闭图片
        ImageView imageBiggerView = (ImageView) findViewById(R.id.imageBigger);
        imageBiggerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pre-increments before checking the bound. With three images, the first two taps
                // show indexes 1 and 2, and the third tap gives 3, which is not below 3, so the
                // screen finishes.
                if (imgList != null && ++imgIndex < imgList.size()) {
                    Picasso.with(ImageEnlargeActivity.this).load(imgList.get(imgIndex)).into(imageBiggerView);
                } else {
                    finish();
                }
            }
        });

        // 获取参数
        String watermark = getIntent().getStringExtra("watermark");
        if (watermark != null && watermark.equals("true")) {
            watermarkView.setVisibility(View.VISIBLE);
        } else {
            watermarkView.setVisibility(View.GONE);
        }

        String imageUri = getIntent().getStringExtra("imageUri");
        String imageUrl = getIntent().getStringExtra("imageUrl");
        // The list is parsed only when no imageUrl is given; an empty list leaves imageUrl null.
        if (imageUrl == null && getIntent().getStringExtra("imgList") != null) {
            imgList = JSON.parseArray(getIntent().getStringExtra("imgList"), String.class);
            imageUrl = imgList.isEmpty() ? null : imgList.get(0);
        }
        // Precedence is imageUri, then imageUrl, then the first list entry. If imageUri wins while
        // a list is present, taps still step through the list from index 1.
        if (imageUri == null) {
            if (imageUrl != null) {
                Picasso.with(this).load(imageUrl).into(imageBiggerView);
            } else {
                // 图片链接为空
                Function.toast(this, "图片资源为空！");
            }
        } else {
            Picasso.with(this).load(imageUri).into(imageBiggerView);
        }
    }
}
