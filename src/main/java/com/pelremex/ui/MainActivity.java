/*
 * Sets the shared user id from the device ANDROID_ID, inflates the main layout, and on first
 * creation adds one integral-wall fragment to each of the two containers, wall_one and wall_two.
 */
package com.pelremex.ui;

import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.pelremex.R;

/**
 * 启动界面：上下两个容器，分别显示两个积分墙Fragment。
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 用户id取设备的ANDROID_ID，须在创建Fragment之前设置
		MainUIUser.useruid = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		super.onCreate(savedInstanceState);
		// The layout has to be set before the transaction so that the container ids wall_one and
		// wall_two exist when the fragments are added.
		setContentView(R.layout.main);
		// 重建时Fragment由系统恢复，不再添加
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.wall_one, new MainUIIntegralWall())
					.add(R.id.wall_two, new MainUIIntegralWall2()).commit();
		}
	}
}
