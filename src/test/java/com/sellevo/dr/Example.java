/*
 * Runs the README demo: a stub DR server serves the test resources, ViewLoader loads example.json
 * into a FrameLayout, and the resulting DrView tree is printed. Layout, data and image arrive
 * asynchronously. The test therefore pumps the main looper and polls until the layout sets shown
 * to yes and the logo has a drawable, and only then prints. The server is stopped at the end.
 */
package com.sellevo.dr;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellevo.dr.context.ViewLoader;
import com.sellevo.dr.sdk.DRSdk;
import com.sellevo.dr.stub.DrStubServer;
import com.sellevo.dr.util.Bounds;
import com.sellevo.dr.view.DrView;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * README的例子：宿主Activity用ViewLoader显示DR替身服务器提供的布局(src/test/resources/dr/example.json)，
 * 打印屏幕上显示的内容。运行：mvn -B test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void showLayout() throws Exception {
        // Serves files from src/test/resources/dr on a free local port; no DES key and no scores
        // are given.
        DrStubServer server = new DrStubServer(new File("src/test/resources/dr"), null, new HashMap<String, Integer>());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        DRSdk.initialize(activity, false, "demo-user");

        ViewLoader loader = new ViewLoader(activity, container);
        // 布局中${host}、${user}读取的变量
        loader.getVariables().put("host", server.getAddress());
        loader.getVariables().put("user", "Ann");
        // The variables are put before load so they already exist when the layout is interpreted.
        loader.load(server.getAddress() + "/example.json");

        // 等布局、数据和图片到达，最多10秒
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            ImageView logo = (ImageView) loader.findViewByPath("main.logo", null);
            if ("yes".equals(loader.getVariables().get("shown")) && logo.getDrawable() != null) {
                break;
            }
            Thread.sleep(20);
        }
        // One more idle runs work posted during the last round before printing.
        ShadowLooper.idleMainLooper();
        print(container, "");
        server.stop();
    }

    // 打印视图树中的DrView：类型、名字、位置大小和显示的内容
    private static void print(View view, String indent) {
        // Only DrView nodes are printed and indented; other views, such as the plain FrameLayout
        // container, are passed through, so their children print at the same depth.
        if (view instanceof DrView) {
            Bounds f = ((DrView) view).getFrame();
            String shows = "";
            if (view instanceof TextView) {
                shows = "\"" + ((TextView) view).getText() + "\"";
            } else if (view instanceof ImageView) {
                // An image shows as image of followed by the view's data once a drawable is set.
                shows = ((ImageView) view).getDrawable() != null ? "image of " + ((DrView) view).getData() : "no image";
            }
            String name = ((DrView) view).getName() != null ? ((DrView) view).getName() : "";
            System.out.println(indent + view.getClass().getSimpleName() + " " + name
                    + " [" + (int) f.left + "," + (int) f.top + " " + (int) f.width + "x" + (int) f.height + "] " + shows);
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
