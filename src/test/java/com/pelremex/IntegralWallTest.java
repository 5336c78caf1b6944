/*
 * Robolectric tests that start MainActivity against an AppServer stub. Each test seeds the stub
 * with per-user points and the wall switch, then launches through start(). It then checks texts,
 * visibility, and the calls recorded in StubLog. setUp points the app at the stub through the
 * "pelremex.server" system property, sets the device ANDROID_ID to USER and empties StubLog. This
 * way each test's call list starts from nothing and points are looked up for that user.
 */
package com.pelremex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelremex.stub.AppServer;
import com.pelremex.stub.StubLog;
import com.pelremex.ui.MainActivity;
import com.pelremex.ui.MainUIIntegralWall;
import com.pelremex.ui.MainUIUser;

import java.util.Arrays;
import java.util.Random;

import net.youmi.android.offers.OffersManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** 两个积分墙界面，经启动界面 MainActivity 运行，积分来自应用服务器的替身 */
@RunWith(RobolectricTestRunner.class)
public class IntegralWallTest {
	static final String USER = "5e1f0c2a9b7d3e48";
	static final String DATOUNIAO_APP_ID = "YOUR_DATOUNIAO_APP_ID";
	/**
	 * A fresh stub is created for each test and stopped in tearDown.
	 */
	AppServer server;

	@Before
	public void setUp() throws Exception {
		server = new AppServer();
		// The stub's URL is set as a system property before any activity is built.
		System.setProperty("pelremex.server", server.getUrl());
		// Test 1 asserts that MainUIUser.useruid equals this value, so the app takes its user from
		// this setting.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, USER);
		// StubLog.calls is static and keeps entries across tests; clearing it lets the tests
		// compare the whole list.
		StubLog.calls.clear();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** 启动，等两个Fragment的查询结果到达（最多10秒） */
	static MainActivity start() throws InterruptedException {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView domob = (TextView) a.findViewById(R.id.tv_domob_point);
		View on = wall2(a).findViewById(R.id.intergral_enable);
		View off = wall2(a).findViewById(R.id.intergral_disable);
		// The loop makes at most 500 passes with a 20 ms sleep each, about 10 s. It stops once
		// tv_domob_point has text and exactly one of intergral_enable and intergral_disable
		// differs in visibility from the other. On timeout it returns anyway, and the caller's
		// assertions fail.
		for (int i = 0; i < 500 && (domob.length() == 0 || on.getVisibility() == off.getVisibility()); i++) {
			// Runs the tasks posted to the main thread, so results handed back from background
			// work reach the views.
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		return a;
	}

	static View wall2(MainActivity a) {
		return a.findViewById(R.id.wall_two);
	}

	static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 第二个积分墙 group 中第 i 行的第 child 个子视图的文字（1 标题，2 最高金额，3 积分） */
	static String rowText(MainActivity a, int group, int i, int child) {
		// Casts assume the group's children are ViewGroups and that the chosen child is a
		// TextView.
		ViewGroup row = (ViewGroup) ((ViewGroup) wall2(a).findViewById(group)).getChildAt(i);
		return ((TextView) row.getChildAt(child)).getText().toString();
	}

	// 工作1：启动界面以设备的ANDROID_ID为用户，显示两个积分墙
	@Test
	public void startShowsBothWallsForDeviceUser() throws Exception {
		server.setWallOn(USER, true);
		MainActivity a = start();
		assertEquals(USER, MainUIUser.useruid);
		assertTrue(a.findViewById(R.id.wall_one).findViewById(R.id.intergral_wall_youmi).isShown());
		assertTrue(a.findViewById(R.id.wall_one).findViewById(R.id.intergral_wall_baidu).isShown());
		// Exactly three rows are expected in the full group.
		assertEquals(3, ((ViewGroup) wall2(a).findViewById(R.id.integral_wall_group)).getChildCount());
		assertTrue(wall2(a).findViewById(R.id.integral_wall_group).isShown());
	}

	// 工作2：第一个积分墙显示服务器上该用户的有米、多盟积分
	@Test
	public void wallShowsUsersYoumiAndDomobPoints() throws Exception {
		server.setPoints(USER, 1, MainUIIntegralWall.YOUMI_APP_ID, 120);
		server.setPoints(USER, 2, MainUIIntegralWall.DOMOB_APP_ID, 35);
		// Points stored for a different user must not appear, so the lookup depends on the user.
		server.setPoints("another-user", 1, MainUIIntegralWall.YOUMI_APP_ID, 999);
		MainActivity a = start();
		assertEquals("120", text(a, R.id.tv_youmi_point));
		assertEquals("35", text(a, R.id.tv_domob_point));
	}

	// 工作3：点击容器为该用户打开有米、多盟、百度积分墙；有米墙关闭时弹出提示
	@Test
	public void wallContainersOpenWallsForUser() throws Exception {
		MainActivity a = start();
		a.findViewById(R.id.intergral_wall_youmi).performClick();
		a.findViewById(R.id.intergral_wall_domen).performClick();
		a.findViewById(R.id.intergral_wall_baidu).performClick();
		// A click on intergral_wall_youmi logs two entries, a launch and then the wall, so three
		// clicks give four entries in this order.
		assertEquals(Arrays.asList("youmi launch", "youmi wall " + USER, "domob wall " + USER,
				"baidu wall " + USER + " 2013014"), StubLog.calls);

		// Calls the listener's destroy callback directly to act as if the full-screen wall closed;
		// this must add a fifth entry and show the exit toast.
		OffersManager.getInstance(a).listener.onActivityDestroy(a);
		assertEquals("youmi exit", StubLog.calls.get(4));
		assertEquals("全屏积分墙退出了", ShadowToast.getTextOfLatestToast());
	}

	// 工作4：第二个积分墙的三行：当天种子的金额、各自墙代码和appid的积分，开关开时显示完整部分
	@Test
	public void wall2RowsShowDayAmountsOwnPointsAndFullSection() throws Exception {
		server.setPoints(USER, 3, DATOUNIAO_APP_ID, 7);
		server.setPoints(USER, 3, MainUIIntegralWall.BAIDU_APP_ID, 50);
		server.setPoints(USER, 1, MainUIIntegralWall.YOUMI_APP_ID, 120);
		server.setPoints(USER, 2, MainUIIntegralWall.DOMOB_APP_ID, 35);
		server.setWallOn(USER, true);
		MainActivity a = start();

		Time t = new Time();
		t.setToNow();
		// The test repeats the app's derivation. A Random is seeded with today's day of the month,
		// and each draw maps into 300..399. The second draw is thrown away, so the rows show draws
		// 1, 3 and 4.
		Random ran = new Random(t.monthDay);
		int first = ran.nextInt(100) + 300;
		ran.nextInt(100);
		int[] amounts = { first, ran.nextInt(100) + 300, ran.nextInt(100) + 300 };
		// The expected points follow row order: 7 for code 3 with DATOUNIAO_APP_ID, 120 for code 1
		// and 35 for code 2. The 50 stored under code 3 with BAIDU_APP_ID must not show, so a
		// row's points depend on both the code and the appid.
		String[] points = { "7", "120", "35" };
		for (int i = 0; i < 3; i++) {
			assertEquals("最高 " + amounts[i], rowText(a, R.id.integral_wall_group, i, 2));
			assertEquals(points[i], rowText(a, R.id.integral_wall_group, i, 3));
		}
		// With the switch on, the full section is visible and the partial one is gone.
		assertEquals(View.VISIBLE, wall2(a).findViewById(R.id.intergral_enable).getVisibility());
		assertEquals(View.GONE, wall2(a).findViewById(R.id.intergral_disable).getVisibility());
	}

	// 工作5：第二个积分墙的每一行为该用户打开自己的墙
	@Test
	public void wall2RowsOpenTheirOwnWalls() throws Exception {
		MainActivity a = start();
		ViewGroup group = (ViewGroup) wall2(a).findViewById(R.id.integral_wall_group);
		for (int i = 0; i < 3; i++) {
			// Rows are clicked in order 0, 1, 2; row 1 logs a launch before its wall entry.
			group.getChildAt(i).performClick();
		}
		assertEquals(Arrays.asList("datouniao wall " + USER + " " + DATOUNIAO_APP_ID, "youmi launch",
				"youmi wall " + USER, "domob wall " + USER), StubLog.calls);
	}

	// 部分积分墙的一行重复第一行的大头鸟墙，显示它的积分
	@Test
	public void partialRowShowsDatouniaoPoints() throws Exception {
		server.setPoints(USER, 3, DATOUNIAO_APP_ID, 577);
		// The 1414 is set so that showing another wall's points in this row would fail the check.
		server.setPoints(USER, 2, MainUIIntegralWall.DOMOB_APP_ID, 1414);
		MainActivity a = start();
		assertEquals("577", rowText(a, R.id.integral_wall_part_group, 0, 3));
	}

	// 开关关闭时只显示部分积分墙；服务器不可达时界面照常出现（积分0，部分积分墙）
	@Test
	public void switchOffOrServerDownShowsPartialSection() throws Exception {
		// No switch is set here, so the activity shows the partial section.
		MainActivity a = start();
		assertEquals(View.GONE, wall2(a).findViewById(R.id.intergral_enable).getVisibility());
		assertEquals(View.VISIBLE, wall2(a).findViewById(R.id.intergral_disable).getVisibility());
		assertEquals("推荐应用体验一", rowText(a, R.id.integral_wall_part_group, 0, 1));

		server.setPoints(USER, 1, MainUIIntegralWall.YOUMI_APP_ID, 120);
		server.setWallOn(USER, true);
		// The second start has points and the switch set, but the server is stopped first. The
		// wait loop still ends, because "0" is non-empty text and the two sections differ in
		// visibility.
		server.stop();
		a = start();
		assertEquals("0", text(a, R.id.tv_youmi_point));
		assertEquals("0", text(a, R.id.tv_domob_point));
		assertEquals(View.GONE, wall2(a).findViewById(R.id.intergral_enable).getVisibility());
		assertEquals(View.VISIBLE, wall2(a).findViewById(R.id.intergral_disable).getVisibility());
	}
}
