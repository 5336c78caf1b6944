/*
 * Robolectric tests of the DR SDK against a DrStubServer, which serves files from a temporary
 * folder, and a plain JDK HttpServer. They cover initialization values, querying and spending a
 * score, an "open" action that downloads and installs or falls back to the browser,
 * ResourceLoader's memory, disk and 304 paths, and a download of unknown length. Background
 * results reach the tests through the main looper, so the helpers idle or step it in bounded
 * waits. DownloadManager and DensityUtils are reset by reflection, so an instance built by an
 * earlier test is not reused. stopServer shuts down whichever servers a test started.
 */
package com.sellevo.dr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.sellevo.dr.cache.FileStore;
import com.sellevo.dr.config.SdkConfig;
import com.sellevo.dr.context.ViewLoader;
import com.sellevo.dr.device.DeviceInfo;
import com.sellevo.dr.device.UrlBuilder;
import com.sellevo.dr.download.DensityUtils;
import com.sellevo.dr.download.DownloadManager;
import com.sellevo.dr.download.InstallReceiver;
import com.sellevo.dr.net.HttpUtil;
import com.sellevo.dr.net.RequestSpec;
import com.sellevo.dr.net.ResourceLoader;
import com.sellevo.dr.net.ResponseCallback;
import com.sellevo.dr.sdk.DRScoreInterface;
import com.sellevo.dr.sdk.DRSdk;
import com.sellevo.dr.stub.DrStubServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The DR SDK's core jobs (6, 12, 13, 14) run against the DR stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Handed to the stub, so a test seeds a user's score by putting it here before starting the
     * server.
     */
    private final Map<String, Integer> scores = new HashMap<String, Integer>();
    private DrStubServer server;
    private HttpServer plain;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        if (plain != null) {
            plain.stop(0);
        }
    }

    private String startServer(File root) throws Exception {
        // The stub serves the files under root; the returned base address is prefixed to request
        // paths.
        server = new DrStubServer(root, "changeme", scores);
        return server.getAddress();
    }

    /** A server that answers every path with body, chunked (no length) and with no Last-Modified. */
    private String startPlainServer(final byte[] body) throws IOException {
        // Port 0 asks for any free port on the loopback address; the real port is read back below.
        plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A length of 0 makes the JDK server send a chunked body with no Content-Length;
                // close ends the stream.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        plain.start();
        return "http://127.0.0.1:" + plain.getAddress().getPort();
    }

    /** A callback that adds each result, or "failed", to got. */
    private static ResponseCallback collect(final List<Object> got) {
        return new ResponseCallback() {
            @Override
            public void onSuccess(int code, String u, Object result) {
                got.add(result);
            }

            @Override
            public void onFailure(int code, Throwable error) {
                // A failure is stored as the string "failed" rather than the Throwable, so
                // expected lists can be compared with equals.
                got.add("failed");
            }
        };
    }

    /** Idles the main looper until list holds n results (at most 10 s). */
    private static void awaitSize(List<?> list, int n) throws InterruptedException {
        // The loop allows 500 steps of 20 ms. The assertEquals afterwards fails both when fewer
        // and when more than n results arrived.
        for (int i = 0; i < 500 && list.size() < n; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(n, list.size());
    }

    @Test
    public void initializeTakesManifestKeyUserLocationAndScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Even with the location permission granted, passing false leaves the location empty,
        // while true fills it.
        DRSdk.initialize(app, false, "u7");
        assertEquals("", DeviceInfo.getDeviceInfoValue("location", app));

        DRSdk.initialize(app, true, "u42");
        assertEquals("YOUR_DR_APPKEY", SdkConfig.appKey);
        // the placeholder key is no 16-hex-digit key, so it decodes to id 0
        assertEquals("appid=0&uid=0&appuserid=u42", RequestSpec.getBaseParams());
        assertEquals("0.00.0", DeviceInfo.getDeviceInfoValue("location", app));
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        assertEquals(dm.density, SdkConfig.density, 0f);
        // The scale factor is the screen width divided by 320; a 480-pixel-wide screen gives 1.5.
        assertEquals(dm.widthPixels / 320f, SdkConfig.scaleFactor, 0.0001f);
        assertEquals(dm.widthPixels, SdkConfig.displayWidth, 0f);
        assertEquals(dm.heightPixels, SdkConfig.displayHeight, 0f);

        // an app with no meta-data at all has no key, as one without DR_APPKEY
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        DRSdk.initialize(app, false, "u9");
        assertEquals("", SdkConfig.appKey);
        assertEquals("", UrlBuilder.getAppKeyFromManifest(app));
    }

    @Test
    public void scoreIsQueriedAndSpentAgainstTheServer() throws Exception {
        scores.put("u42", 50);
        String host = startServer(tmp.newFolder());
        DRSdk.initialize(app, false, "u42");
        final List<Object> results = new ArrayList<Object>();
        DRScoreInterface callback = new DRScoreInterface() {
            @Override
            public void scoreResultCallback(int score) {
                results.add(score);
            }

            @Override
            public void spendScoreCallback(boolean spent) {
                results.add(spent);
            }
        };

        // Each awaitSize waits for the previous reply, so the requests happen in order. The query
        // gives 50. Spending 20 succeeds, leaving 30. Spending 40 then fails, because 40 is more
        // than 30.
        HttpUtil.requestScore(host + UrlBuilder.buildScoreUrl(app), callback);
        awaitSize(results, 1);
        HttpUtil.postScore(host + UrlBuilder.buildSpendScoreUrl(20, app), callback);
        awaitSize(results, 2);
        HttpUtil.requestScore(host + UrlBuilder.buildScoreUrl(app), callback);
        awaitSize(results, 3);
        HttpUtil.postScore(host + UrlBuilder.buildSpendScoreUrl(40, app), callback);
        awaitSize(results, 4);
        assertEquals(Arrays.<Object>asList(50, true, 30, false), results);
    }

    /** An "open" action with an http url, clicked in a layout that ViewLoader shows. */
    @Test
    public void openDownloadsWithProgressAndInstallsOrFallsBackToBrowser() throws Exception {
        // Both singletons are cleared so this test builds them with its own activity.
        resetSingleton(DownloadManager.class);
        resetSingleton(DensityUtils.class);
        File root = tmp.newFolder();
        // 3000 bytes is 3000 / 1024 = 2.9297 KB, shown as "2.93 KB" in the progress text checked
        // below.
        byte[] apk = new byte[3000];
        Arrays.fill(apk, (byte) 7);
        FileOutputStream out = new FileOutputStream(new File(root, "demo.apk"));
        out.write(apk);
        out.close();
        out = new FileOutputStream(new File(root, "open.json"));
        // The click action refers to ${url} and ${title}. These are put into the loader's
        // variables only after the view has loaded, so they are resolved when the click runs.
        out.write(("{\"main\": {\"type\": \"DRViewSimple\", \"frame\": [0, 0, 320, 100],"
                + " \"actions\": {\"click\": [[\"open\", \"${url}\", \"${title}\"]]}}}").getBytes("UTF-8"));
        out.close();
        String url = startServer(root) + "/demo.apk";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        ViewLoader loader = new ViewLoader(activity, new FrameLayout(activity));
        loader.load(server.getAddress() + "/open.json");
        // Waits up to about 10 s for the layout fetched from the stub to be built.
        for (int i = 0; i < 500 && loader.getView() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        loader.getVariables().put("url", url);
        loader.getVariables().put("title", "demo");
        assertTrue(loader.getView().performClick());
        List<String> texts = new ArrayList<String>();
        // awaitStart steps one task at a time, so progress texts shown before completion are
        // captured too.
        Intent install = awaitStart(activity, url, texts);
        assertNotNull(install);
        // The download folder path is concatenated directly with the file name, so it must end
        // with a separator.
        File file = new File(FileStore.getDownloadDir() + "demo.apk");
        assertEquals(apk.length, file.length());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(file.getAbsolutePath(), install.getData().getPath());
        assertTrue(texts.toString(), texts.contains("文件大小：2.93 KB，下载进度：100%"));
        boolean listening = false;
        // After the install intent, an InstallReceiver must be registered for
        // ACTION_PACKAGE_ADDED.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            listening |= w.broadcastReceiver instanceof InstallReceiver
                    && w.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED);
        }
        assertTrue(listening);
        // The download's notification uses url.hashCode() as its id, and it is gone once the
        // install starts.
        assertNull(shadowOf(nm).getNotification(url.hashCode()));

        // A path the stub does not have makes the download fail; the same URL must then open in a
        // browser, with a toast.
        String missing = server.getAddress() + "/missing.apk";
        loader.getVariables().put("url", missing);
        loader.getVariables().put("title", "gone");
        loader.getView().performClick();
        Intent browser = null;
        for (int i = 0; i < 500 && browser == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            browser = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(missing, browser.getDataString());
        assertEquals("下载失败，转到浏览器下载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loaderServesImageFromMemoryThenDiskThenOn304() throws Exception {
        File root = tmp.newFolder();
        File image = new File(root, "logo.png");
        // One hour in the past; fixing the file time keeps the server's Last-Modified the same
        // when the content changes later.
        long old = System.currentTimeMillis() - 3600000L;
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", image);
        image.setLastModified(old);
        String url = startServer(root) + "/logo.png";
        final List<Object> got = new ArrayList<Object>();
        ResponseCallback callback = collect(got);
        ResourceLoader loader = new ResourceLoader();

        loader.load(url, callback);
        awaitSize(got, 1);
        Bitmap first = (Bitmap) got.get(0);
        assertEquals(2, first.getWidth());
        // A memory hit calls back before load returns, so no wait is needed and the very same
        // Bitmap comes back.
        loader.load(url, callback); // memory: at once, the same bitmap
        assertSame(first, got.get(1));
        loader.responseCache.clear();
        // With the memory cache cleared, the disk copy is decoded, also before load returns,
        // giving a new Bitmap of the same size.
        loader.load(url, callback); // disk: at once, a new bitmap
        assertEquals(3, got.size());
        assertNotSame(first, got.get(2));
        assertEquals(2, ((Bitmap) got.get(2)).getWidth());

        // the server's image changes but keeps its time: once the cache time expires, the
        // server answers 304 and the stored bitmap is delivered
        ImageIO.write(new BufferedImage(3, 3, BufferedImage.TYPE_INT_RGB), "png", image);
        image.setLastModified(old);
        long duration = SdkConfig.cacheDurationMs;
        // The duration is -1 only while clearAll runs and is restored in finally, so later loads
        // and tests keep the normal value.
        SdkConfig.cacheDurationMs = -1;
        try {
            loader.clearAll();
        } finally {
            SdkConfig.cacheDurationMs = duration;
        }
        loader.load(url, callback);
        // Nothing arrives synchronously, so the entry was not served from memory or disk. The
        // reply then carries the stored 2x2 bitmap, not the server's new 3x3 one.
        assertEquals(3, got.size());
        awaitSize(got, 4);
        assertEquals(2, ((Bitmap) got.get(3)).getWidth());

        // an image served with no Last-Modified
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        // Even with a chunked body and no Last-Modified, the image is decoded, and its width of 5
        // is checked.
        loader.load(startPlainServer(png.toByteArray()) + "/plain.png", callback);
        awaitSize(got, 5);
        assertTrue("got " + got.get(4), got.get(4) instanceof Bitmap);
        assertEquals(5, ((Bitmap) got.get(4)).getWidth());
    }

    /** Each url has its own task, which ends when its request ends, whatever the result. */
    @Test
    public void loaderKeepsOneTaskPerUrlUntilItEnds() throws Exception {
        File root = tmp.newFolder();
        new File(root, "deep").mkdir();
        for (String name : new String[] {"a.json", "b.json", "deep/space.do"}) {
            FileOutputStream out = new FileOutputStream(new File(root, name));
            // Each file's body is its own relative name, so each result shows which file was
            // served.
            out.write(name.getBytes("UTF-8"));
            out.close();
        }
        String host = startServer(root);
        List<Object> got = new ArrayList<Object>();
        ResponseCallback callback = collect(got);
        ResourceLoader loader = new ResourceLoader();

        loader.load(host + "/a.json", callback);
        loader.load(host + "/b.json", callback);
        awaitSize(got, 2);
        // a.json and b.json are requested together, and the results are compared as sets because
        // their order is not fixed.
        assertEquals(new HashSet<Object>(Arrays.asList("a.json", "b.json")), new HashSet<Object>(got));
        // The query string still yields the content of deep/space.do.
        String space = host + "/deep/space.do?time=1&x=2";
        loader.load(space, callback);
        awaitSize(got, 3);
        loader.load(space, callback); // from memory
        awaitSize(got, 4);
        // A missing file yields "failed", and a second load of it yields "failed" again.
        loader.load(host + "/none.json", callback);
        awaitSize(got, 5);
        loader.load(host + "/none.json", callback);
        awaitSize(got, 6);
        server.stop();
        // With the server stopped, two back-to-back loads of one URL each get their own callback,
        // giving eight results in all.
        loader.load(host + "/a.json", callback);
        loader.load(host + "/a.json", callback);
        awaitSize(got, 8);
        assertEquals(Arrays.<Object>asList("deep/space.do", "deep/space.do", "failed", "failed", "failed", "failed"),
                got.subList(2, 8));
    }

    @Test
    public void downloadOfUnknownLengthInstalls() throws Exception {
        resetSingleton(DownloadManager.class);
        resetSingleton(DensityUtils.class);
        byte[] apk = new byte[3000];
        // The chunked server gives no length, so only the preparing text can appear in the
        // notification, as the set check below requires.
        String url = startPlainServer(apk) + "/plain.apk";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadManager.getInstance(activity).startDownload("plain", url);
        List<String> texts = new ArrayList<String>();
        Intent install = awaitStart(activity, url, texts);
        assertNotNull("not installed", install);
        assertEquals(new HashSet<String>(Arrays.asList("准备下载")), new HashSet<String>(texts));
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.length, new File(install.getData().getPath()).length());

        // a package with no launch screen is added: nothing opens, the listening ends
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.nolauncher")));
        // Runs the broadcast; afterwards no InstallReceiver may remain registered.
        ShadowLooper.idleMainLooper();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(w.broadcastReceiver instanceof InstallReceiver);
        }
    }

    /** Runs the main looper task by task until an activity starts; adds the texts of url's notification. */
    private static Intent awaitStart(Activity activity, String url, List<String> texts) throws InterruptedException {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Intent started = null;
        // At most 1000 steps. The loop sleeps 10 ms when the looper is idle and otherwise runs a
        // single task, so each notification update is read before a later one replaces it.
        for (int i = 0; i < 1000 && started == null; i++) {
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
            Notification n = shadowOf(nm).getNotification(url.hashCode());
            if (n != null) {
                // The text is added on every step while the notification exists, so entries
                // repeat; callers check with contains or sets.
                texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
            }
            started = shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    private static void resetSingleton(Class<?> type) throws Exception {
        // Requires a static field named "instance"; getDeclaredField throws NoSuchFieldException
        // when the class has none.
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }
}
