/*
 * A runnable entry, written as a test, that shows the app's first screen without a device. It
 * seeds an AppServer stub with points for three wall codes, turns the switch on and sets
 * ANDROID_ID to the same user. It then reuses IntegralWallTest.start to launch and wait.
 * Afterwards it prints the text of every shown TextView and saves a PNG of the window to
 * target/start.png. NATIVE graphics mode lets root.draw produce real pixels for the screenshot.
 */
package com.pelremex;

import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelremex.stub.AppServer;
import com.pelremex.ui.MainActivity;
import com.pelremex.ui.MainUIIntegralWall;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * 启动程序：开应用服务器的替身并放入本设备用户的积分，启动 MainActivity，
 * 打印界面上的文字并截图到 target/start.png。
 * mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		String user = "5e1f0c2a9b7d3e48";
		AppServer server = new AppServer();
		// The property must hold the stub's URL before IntegralWallTest.start builds the activity.
		System.setProperty("pelremex.server", server.getUrl());
		server.setPoints(user, 1, MainUIIntegralWall.YOUMI_APP_ID, 120);
		server.setPoints(user, 2, MainUIIntegralWall.DOMOB_APP_ID, 35);
		server.setPoints(user, 3, "YOUR_DATOUNIAO_APP_ID", 18);
		server.setWallOn(user, true);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, user);
		System.out.println("app server stand-in: " + server.getUrl() + ", user " + user);

		MainActivity a = IntegralWallTest.start();
		System.out.println("screen texts:");
		print(a.getWindow().getDecorView());

		View root = a.getWindow().getDecorView();
		// Sized to the laid-out window, so the layout must already have run; ARGB_8888 keeps full
		// colour and alpha.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(shot));
		// A relative path, resolved against the working directory; FileOutputStream throws if
		// target does not exist there.
		File file = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument of 100 has no effect.
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + file.getAbsolutePath());
		server.stop();
	}

	// 打印可见的 TextView 文字
	static void print(View v) {
		// Walks depth-first in child order. isShown is false when the view or any ancestor is not
		// visible, so hidden subtrees print nothing even though the recursion still enters them.
		if (v instanceof TextView && v.isShown()) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
