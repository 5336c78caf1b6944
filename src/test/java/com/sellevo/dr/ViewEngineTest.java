/*
 * Drives the view engine end to end. Before each test a fresh stub DR server starts, an Activity
 * gets a FrameLayout, layout.json is loaded through ViewLoader, and setUp waits for the layout to
 * set loaded to yes. Tests then click named views under main, whose commands change loader
 * variables, views, timers, dialogs and animations, and assert on the results. Work finishes on
 * the main looper and on server threads. The helpers therefore alternate looper idling with 20 ms
 * sleeps and poll for at most 500 rounds. The server is stopped after each test.
 */
package com.sellevo.dr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sellevo.dr.config.SdkConfig;
import com.sellevo.dr.context.ViewLoader;
import com.sellevo.dr.net.RequestSpec;
import com.sellevo.dr.sdk.DRSdk;
import com.sellevo.dr.sdk.DRSdkInterface;
import com.sellevo.dr.stub.DrStubServer;
import com.sellevo.dr.view.DrTextView;
import com.sellevo.dr.view.DrView;
import com.sellevo.dr.view.HtmlView;
import com.sellevo.dr.view.MediaView;
import com.sellevo.dr.view.SimpleView;
import com.sellevo.dr.view.assist.Style;
import com.sellevo.dr.view.assist.ViewBuilder;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** src/test/resources/dr/layout.json 由DR替身服务器提供，经ViewLoader显示，用点击驱动命令 */
@RunWith(RobolectricTestRunner.class)
public class ViewEngineTest {
    private DrStubServer server;
    private Activity activity;
    private FrameLayout container;
    private ViewLoader loader;

    @Before
    public void setUp() throws Exception {
        // Setup order: server, activity with container, SDK init, then the loader with host and
        // user set before load; waiting for loaded means every test starts from a fully built
        // layout.
        server = new DrStubServer(new File("src/test/resources/dr"), null, new HashMap<String, Integer>());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        DRSdk.initialize(activity, false, "u1");
        loader = new ViewLoader(activity, container);
        loader.getVariables().put("host", server.getAddress());
        loader.getVariables().put("user", "Ann");
        loader.load(server.getAddress() + "/layout.json");
        waitVar("loaded", "yes");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs posted main-thread work, then sleeps so background fetches can progress before the next
     * round.
     */
    static void idle() throws InterruptedException {
        ShadowLooper.idleMainLooper();
        Thread.sleep(20);
    }

    private Object var(String name) {
        return loader.getVariables().get(name);
    }

    // 等变量取到期望值，最多10秒
    private void waitVar(String name, Object value) throws InterruptedException {
        // Stops as soon as the value matches; if the 500 rounds run out, the final assertion
        // reports the last value seen.
        for (int i = 0; i < 500 && !value.equals(var(name)); i++) {
            idle();
        }
        assertEquals(value, var(name));
    }

    /**
     * Paths are dot-separated names from the root, e.g. main.box.card.label; a view that is gone
     * gives null, which the removal checks rely on.
     */
    private View view(String path) {
        return loader.findViewByPath(path, null);
    }

    private String text(String path) {
        return ((TextView) view(path)).getText().toString();
    }

    /**
     * performClick returns true only when a click listener ran, so this also checks the view has
     * commands; one idle then runs work the click posted.
     */
    private void click(String name) throws InterruptedException {
        assertTrue(view("main." + name).performClick());
        idle();
    }

    /**
     * A style holding only a type and an image, used to restyle views while they are shown.
     */
    private static Style style(String type, String image) {
        Map definition = new HashMap();
        definition.put("type", type);
        definition.put("image", image);
        return ViewBuilder.parseStyle(definition);
    }

    private static Canvas canvas() {
        // A fresh 320x30 canvas, so each draw's recorded text history starts empty.
        return new Canvas(Bitmap.createBitmap(320, 30, Bitmap.Config.ARGB_8888));
    }

    /** 视图树中各DrView文本的内容，以;分隔 */
    static String texts(View v) {
        // Depth-first, a view's own text before its children's, each followed by a semicolon, e.g.
        // Apps;Alpha;Beta;Games;Chess; for the table.
        String s = v instanceof DrView && v instanceof TextView ? ((TextView) v).getText() + ";" : "";
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                s += texts(((ViewGroup) v).getChildAt(i));
            }
        }
        return s;
    }

    @Test
    public void loadShowsMainWithItsViewsAndRunsViewload() throws Exception {
        // The loaded root view is the container's first child.
        assertSame(loader.getView(), container.getChildAt(0));
        assertEquals("Hello Ann", text("main.title"));
        // A padding of 6 layout units is multiplied by scaleFactor and cut to int, e.g. 6 × 1.5 =
        // 9.
        assertEquals((int) (6 * SdkConfig.scaleFactor), view("main.title").getPaddingLeft());
        ImageView logo = (ImageView) view("main.logo");
        // The logo image is fetched in the background, so its drawable is polled for.
        for (int i = 0; i < 500 && logo.getDrawable() == null; i++) {
            idle();
        }
        assertNotNull(logo.getDrawable());
        assertTrue(view("main.input") instanceof EditText);
        // The web view's URL is built from the host variable, so it must match the server address.
        assertEquals(server.getAddress() + "/page.html", shadowOf((HtmlView) view("main.web")).getLastLoadedUrl());
        // show: 模板card带着http取回的数据
        assertEquals("From server", text("main.box.card.label"));
        // bind: 表格的分区和行
        assertEquals("has", var("items"));
        assertEquals("Apps;Alpha;Beta;Games;Chess;", texts(view("main.table")));
        // 轮播容器：列表第i项给第i个子视图
        assertEquals("One;Two;", texts(view("main.slides")));
    }

    @Test
    public void viewSubCommands() throws Exception {
        // One click runs several commands: box is hidden, input loses clickability, a view with id
        // 1111 is added, a script sets scripted, the button moves and gets data, and logo is
        // removed.
        click("views");
        assertEquals(View.GONE, view("main.box").getVisibility());
        assertFalse(view("main.input").isClickable());
        assertNotNull(view("main").findViewById(1111));
        assertEquals("yes", var("scripted"));
        DrView button = (DrView) view("main.views");
        // Frame top is in pixels: 440 layout units times scaleFactor, e.g. 880 at factor 2.
        assertEquals(440 * SdkConfig.scaleFactor, button.getFrame().top, 0.01);
        assertEquals("done", button.getData());
        assertNull(view("main.logo"));
        // show不带数据：模板card没有数据
        assertEquals(2, ((ViewGroup) view("main.box")).getChildCount());
        // quit removes the loaded layout from the container entirely.
        click("quit");
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void viewSubCommandWithWrongArgumentsOrNoViewDoesNothing() throws Exception {
        // The bad button's commands carry wrong arguments or name missing views; each is skipped
        // without ending the list, so after is still set and box stays visible.
        click("bad");
        assertEquals("ok", var("after"));
        assertEquals(View.VISIBLE, view("main.box").getVisibility());
    }

    @Test
    public void setAddMinusDelete() throws Exception {
        // After set, add, minus and delete, n ends as the string 6 and delete removes the key gone
        // instead of storing null.
        click("vars");
        assertEquals("6", var("n"));
        assertFalse(loader.getVariables().containsKey("gone"));
    }

    @Test
    public void codeComparesAndJumpsToItsBlockThenPastTheBreak() throws Exception {
        // r gains one label per comparison in order, then end once execution jumps past the break.
        click("cmp");
        assertEquals("lt,ne,ge,end", var("r"));
    }

    @Test
    public void codeTrueTakesTheFalseBlockForAnEmptyValue() throws Exception {
        // An empty value sends the true test to its false block, giving none before has.
        click("blank");
        assertEquals("none,has", var("e"));
    }

    @Test
    public void timerRunsItsRunnerUntilStopped() throws Exception {
        // 同一key再开一次，旧的定时器被取消
        click("tick");
        click("tick");
        // Variables hold strings, so n is parsed each round; the wait lasts until the timer has
        // run at least three times.
        for (int i = 0; i < 500 && Integer.parseInt((String) var("n")) < 3; i++) {
            idle();
        }
        idle();
        // A reading taken after one extra idle must survive ten more rounds unchanged, showing the
        // timer no longer runs.
        Object stopped = var("n");
        for (int i = 0; i < 10; i++) {
            idle();
        }
        assertEquals(stopped, var("n"));
        assertTrue(Integer.parseInt((String) stopped) >= 3);
    }

    @Test
    public void toastAlertAndNotify() throws Exception {
        final StringBuilder calls = new StringBuilder();
        // A recording DRSdkInterface replaces the SDK, so each callback appends its name and
        // argument and the final string shows their order.
        loader.setSdk(new DRSdkInterface() {
            public void didJumped(View view, String value) { calls.append("jump:" + value + ";"); }
            public void didClicked(View view, String value) { calls.append("click:" + value + ";"); }
            public void didDataReceived(View view, int state) { calls.append("data:" + state + ";"); }
            public void didReported(View view, String value) { calls.append("report:" + value + ";"); }
        });
        click("talk");
        assertEquals("Hi Ann", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("M", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("click:Ann;jump:j;report:r;data:0;data:-1;", calls.toString());
        // exit, like quit, leaves the container empty.
        click("exit");
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void httpStoresItsJsonOrRunsHttpfailAndGoesOn() throws Exception {
        // The http command run during loading stored the parsed JSON under data, so
        // data.list.apps[0].title is Alpha.
        assertEquals("Alpha", ((Map) ((java.util.List) ((Map) ((Map) var("data")).get("list")).get("apps")).get(0)).get("title"));
        click("fail");
        // The failing request runs httpfail, which sets failed, and the command list then carries
        // on and sets after to x.
        waitVar("failed", "yes");
        assertEquals("x", var("after"));
    }

    @Test
    public void openCheckpsAndAni() throws Exception {
        // With pkg not installed, launch is expected to start an activity of the com.pelremex
        // package and set ps to false; after the shadow package manager installs it, ps becomes
        // true.
        loader.getVariables().put("pkg", "com.example.game");
        click("launch");
        assertEquals("com.pelremex", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertEquals("false", var("ps"));
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.game";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
        click("launch");
        assertEquals("true", var("ps"));
        // ani starts the spin animation, makes slides flip and gives title a scale animation.
        click("ani");
        assertNotNull(view("main.spin").getAnimation());
        assertTrue(((ViewFlipper) view("main.slides")).isFlipping());
        // ani 6 不带参数：从0放大到1，半程时纵向为0.5
        Animation scale = view("main.title").getAnimation();
        Transformation t = new Transformation();
        // initialize gives view and parent a size of 10; the call at time 0 starts the animation,
        // so 500 is the halfway point and m[4] is the matrix's vertical scale entry.
        scale.initialize(10, 10, 10, 10);
        scale.getTransformation(0, t);
        scale.getTransformation(500, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        assertEquals(0.5f, m[4], 0.01f);
        // stop clears the spin animation.
        click("stop");
        assertNull(view("main.spin").getAnimation());
    }

    @Test
    public void contentResolvesVariablesViewDataDeviceAndSdk() throws Exception {
        RequestSpec.setAppConfig("0a0b0c0d0e0f1011", "u1");
        ((EditText) view("main.input")).setText("typed");
        click("expr");
        // The expression joins a variable (Ann), the typed input, the device's Android release and
        // an SDK value with spaces.
        assertEquals("Ann typed " + Build.VERSION.RELEASE + " 269094412", text("main.expr"));
        // A $ not followed by { is left as is, so 5$ survives interpolation.
        assertEquals("Ann, 5$", loader.interpolate("${user}, 5$", null));
    }

    @Test
    public void rowClickUsesItsOwnDataAndPullRunsUpdate() throws Exception {
        ListView table = (ListView) view("main.table");
        View beta = null;
        // Finds the Beta row among the list's current children by its text.
        for (int i = 0; i < table.getChildCount(); i++) {
            if (texts(table.getChildAt(i)).equals("Beta;")) {
                beta = table.getChildAt(i);
            }
        }
        // The row click uses that row's own data, so picked is Beta rather than the first item.
        assertTrue(beta.performClick());
        assertEquals("Beta", var("picked"));
        // 换了样式仍只有一个头部，下拉仍可用
        ((DrView) table).setStyle(style("DRViewTable", null));
        assertEquals(1, table.getHeaderViewsCount());
        // A down at y 10, a small move and a drag to 410 then release act as a pull on the header,
        // which runs the table's update command.
        table.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
        table.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 20, 0));
        table.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 410, 0));
        table.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 410, 0));
        assertEquals("yes", var("updated"));
        // ani 4 结束刷新：头部重新藏起
        assertTrue(table.getAdapter().getView(0, null, table).getPaddingTop() < 0);
    }

    @Test
    public void emptyTableRunsNoitemAndShowsNoRows() throws Exception {
        // Binding an empty list runs noitem (items is none), still finishes the bind (bound is
        // yes), and leaves only the header, so the count equals the header count.
        click("empty");
        assertEquals("none", var("items"));
        assertEquals("yes", var("bound"));
        ListView shelf = (ListView) view("main.shelf");
        assertEquals(shelf.getHeaderViewsCount(), shelf.getCount());
    }

    @Test
    public void restyledViewsFetchTheirNewImage() throws Exception {
        // Each round restyles box with a new image URL, ?1 then ?2, so every fetch lands under a
        // fresh key in responseCache.
        SimpleView box = (SimpleView) view("main.box");
        Map cache = loader.getDataStore().responseCache;
        for (int n = 1; n <= 2; n++) {
            String url = server.getAddress() + "/logo.png?" + n;
            box.setStyle(style("DRViewSimple", url));
            // Drawing is repeated each round because the image fetch is expected to follow a draw;
            // 250 rounds allow about 5 seconds.
            for (int i = 0; i < 250 && !cache.containsKey(url); i++) {
                box.draw(canvas());
                idle();
            }
            assertTrue(url, cache.containsKey(url));
        }
    }

    @Test
    public void textIsDrawnWhenItsImageFails() throws Exception {
        DrTextView title = (DrTextView) view("main.title");
        // The stub server answers 404 for a file it lacks, so this image fetch fails.
        title.setStyle(style("DRViewText", server.getAddress() + "/none.png"));
        Canvas canvas = canvas();
        title.draw(canvas);
        // A new canvas per draw keeps the history per draw; the loop ends at the first draw that
        // drew text, which must be exactly one text call.
        for (int i = 0; i < 100 && shadowOf(canvas).getTextHistoryCount() == 0; i++) {
            idle();
            canvas = canvas();
            title.draw(canvas);
        }
        assertEquals(1, shadowOf(canvas).getTextHistoryCount());
    }

    @Test
    public void mediaAndImageViewsTakeNullData() {
        // Both a new MediaView and the loaded image view accept null data and report null back.
        MediaView movie = new MediaView(activity);
        movie.setData(null);
        assertNull(movie.getData());
        DrView logo = (DrView) view("main.logo");
        logo.setData(null);
        assertNull(logo.getData());
    }

    @Test
    public void htmlViewRunsDrsdkUrls() throws Exception {
        HtmlView web = (HtmlView) view("main.web");
        WebViewClient client = shadowOf(web).getWebViewClient();
        ((EditText) view("main.input")).setText("hello");
        String actions = "[[\"set\",\"w\",\"@{parent.input}\"]]";
        // Returning true means the WebView does not load the URL itself.
        assertTrue(client.shouldOverrideUrlLoading(web, "drsdk://action/" + URLEncoder.encode(actions, "UTF-8")));
        assertEquals("hello", var("w"));
        client.shouldOverrideUrlLoading(web, "drsdk://data.data.user/cb");
        idle();
        assertEquals("javascript:cb('Ann')", shadowOf(web).getLastEvaluatedJavascript());
    }
}
