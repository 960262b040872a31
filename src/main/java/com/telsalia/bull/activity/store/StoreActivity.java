/*
 * Store home screen with five category tabs, each a StoreFragment built from its tab title, shown
 * in a ViewPager with an indicator, plus buttons for the apply page, a detail page, search and
 * back. It also handles a phone-state permission flow under request code 101. getIMEI asks for the
 * permission when it is missing. onRequestPermissionsResult calls getIMEI again on grant, closes
 * the screen after a denial that may be asked again, or opens the app settings page otherwise.
 * onActivityResult closes the screen if the permission is still missing on return from settings.
 */
package com.telsalia.bull.activity.store;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telsalia.bull.R;
import com.telsalia.bull.activity.account.DetailActivity;
import com.telsalia.bull.activity.app.AboutActivity;
import com.telsalia.bull.adapter.AddFragmentAdapter;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StoreActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Returned by getIMEI; it stays null until getIMEI assigns it while permission is granted.
	 */
	private String IMEI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);
		Function.setStatusBarColor(this, "#f1f1f1");
		
		TextView goApply = findViewById(R.id.goApply);
		ImageView goMore = findViewById(R.id.goMore);
		ImageView goBack = findViewById(R.id.goBack);
		LinearLayout searchApp = findViewById(R.id.searchApp);
		goApply.setOnClickListener(this);
		goMore.setOnClickListener(this);
		goBack.setOnClickListener(this);
		searchApp.setOnClickListener(this);

		List<Fragment> viewLists = new ArrayList<>();
		// Tab titles (recommended, games, shopping, video, reading). The same list builds the
		// fragments and labels the indicator, so their order and count always match.
		List<String> tabs = Arrays.asList("推荐", "游戏", "购物", "视频", "阅读");
		for (String type : tabs) {
			viewLists.add(StoreFragment.newInstance(type));
		}

		ViewPager viewPager = findViewById(R.id.storePager);
		AddFragmentAdapter fragmentAdapter = new AddFragmentAdapter(getSupportFragmentManager(), viewLists);
		viewPager.setAdapter(fragmentAdapter);

		ViewPagerIndicator indicator = findViewById(R.id.indicator);
		indicator.setTitles(tabs);
		// Binds the indicator to the pager, starting on tab 0.
		indicator.setViewPager(viewPager,0);
	}

	public String getIMEI() {
		Log.d("tips", "imei: 2");
		// Without permission it starts the request and returns the current field at once; the
		// user's answer arrives later in onRequestPermissionsResult.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				try {
					IMEI = "";
				} catch (Exception e) {
					return IMEI;
				}
			}

		} else {
			ActivityCompat.requestPermissions(this, new String[]{
					Manifest.permission.READ_PHONE_STATE}, 101);
		}
		return IMEI;
	}



	/**
	 * 权限回调的方法，无论结果如何都是在这里回调
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 101 must match the code used in getIMEI and in startActivityForResult below.
		if (requestCode == 101) {
			// An empty grantResults array, as after a cancelled request, is treated as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				//已允许权限，可以进行相应操作，这里是获取设备的IMEI消息
				getIMEI();
			} else {
				// Below Android M a denial is not handled further.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					boolean isAlert = shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);
					// True means denied without "don't ask again": it shows a toast asking for the
					// permission and closes. False means the system will no longer ask, so it
					// sends the user to the app settings page.
					if (isAlert) {
						//用户拒绝了权限，但没有选择“不再提醒”
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							Dialog.toast(this, "需要获取设备信息的权限！");
							finish();
						}
					} else {
						//用户选择了“不再提醒”，引导到应用设置页开启权限
						Dialog.toast(this, "请开启设备信息权限！");

						Intent intent = new Intent();
						intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.setData(Uri.fromParts("package", getPackageName(), null));
						// Reuses code 101 so onActivityResult checks the permission again on
						// return.
						startActivityForResult(intent, 101);
					}
				}
			}

		}
	}

	/**
	 * 这里只是判断有没有拥有权限，但是不会提示用户是否允许
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// resultCode is ignored; only whether the permission is now granted decides
				// whether the screen stays open.
				boolean isAlert = checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
				if (isAlert) {
					//有权限
				} else {
					//仍无权限，关闭页面
					Log.d("tips", "imei: 6");
					finish();
				}
			}

		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.goApply:
				// Shows a "contact business to list your app" toast, then opens AboutActivity in
				// "about" mode.
				Dialog.toast(this, "联系商务投放应用！");
				startActivity(new Intent(this, AboutActivity.class).putExtra("mode", "about"));
				break;
			case R.id.goMore:
				Intent intent = new Intent(StoreActivity.this, DetailActivity.class);
				// Opens DetailActivity in "store" mode.
				intent.putExtra("mode", "store");
				startActivity(intent);
				break;
			case R.id.searchApp:
				startActivity(new Intent(this, SearchAppActivity.class));
				break;
			case R.id.goBack:
				finish();
				break;
		}
	}


}
