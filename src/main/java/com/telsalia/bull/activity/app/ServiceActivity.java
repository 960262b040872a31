/*
 * Shows the customer service list: onCreate sets up the toolbar and a link to the about screen,
 * then posts an empty form to the service endpoint. A 200 reply makes the link visible and fills a
 * one-column grid through setServiceData; other codes or network failures show an error and leave
 * the list empty.
 */
package com.telsalia.bull.activity.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.telsalia.bull.R;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.view.CommonToolbar;

import java.util.HashMap;

public class ServiceActivity extends AppCompatActivity {

    private ServiceData.DataBean serviceData;
    private ServiceAdapter serviceAdapter;
    private RecyclerView serviceRecycle;
    /**
     * Made visible only when the service request returns code 200.
     */
    private TextView business;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);

        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.appBackground)
                .navigationBarColor(R.color.appBackground)
                .init();

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setDarkFont(true);
        toolbar.setBackground(R.color.appBackground);
        toolbar.setTitleBold();
        toolbar.setTitle("联系客服");

        business = (TextView)findViewById(R.id.business);
        business.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ServiceActivity.this, AboutActivity.class);
                intent.putExtra("mode", "about");
                startActivity(intent);
            }
        });

        serviceRecycle = (RecyclerView)findViewById(R.id.serviceRecycle);

        // Turning off change animations keeps items from cross-fading each time the adapter
        // refreshes them.
        SimpleItemAnimator animator = (SimpleItemAnimator) serviceRecycle.getItemAnimator();

        if (animator != null) {
            animator.setSupportsChangeAnimations(false);
        }

        getServiceData();
    }

    private void getServiceData() {

        NetUtils.post("http://task.sample-host.example/member/common/customerService", new HashMap<String, String>(), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String tag) {

            }

            @Override
            public void onSuccess(String string) {

                // The local shadows the field of the same name, hence the ServiceActivity.this
                // qualifier when storing the data below.
                ServiceData serviceData = JSON.parseObject(string, ServiceData.class);

                if(serviceData.getCode() == 200) {

                    business.setVisibility(View.VISIBLE);
                    ServiceActivity.this.serviceData = serviceData.getData();
                    setServiceData();

                } else {
                    NetError.showError(ServiceActivity.this, serviceData.getCode(), serviceData.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(ServiceActivity.this, code);
            }


        });
    }

    private void setServiceData() {

        // The adapter and layout manager are created on the first load only; later loads reuse
        // them through updateRecycler.
        if(serviceAdapter == null) {
            serviceAdapter = new ServiceAdapter(ServiceActivity.this, serviceData);
            serviceRecycle.setLayoutManager(new GridLayoutManager(this, 1));
            serviceRecycle.setAdapter(serviceAdapter);
        } else {
            serviceAdapter.updateRecycler(serviceData);
        }

    }

}
