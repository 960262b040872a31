package com.telsalia.bull.activity.app;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;

public class ImageEnlargeActivity extends AppCompatActivity {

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
                finish();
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
        if (imageUri == null) {
            if (imageUrl != null) {
                Picasso.with(this).load(imageUrl).into(imageBiggerView);
            } else {
                // 图片链接为空
                Function.toast(this, "图片资源为空！");
            }
        }
    }
}
