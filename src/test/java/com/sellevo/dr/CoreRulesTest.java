/*
 * Checks, under Robolectric, the low-level rules the SDK's core jobs rest on: hex DES decryption,
 * URL parameter filtering, order-keeping JSON parsing, cache expiry, layout rectangles, signing
 * and device info. Each test calls static helpers directly and compares their output with values
 * worked out in the test. Two tests touch shared static state. SdkConfig.scaleFactor is restored
 * in a finally block, while the app config set through RequestSpec is left as set.
 */
package com.sellevo.dr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.sellevo.dr.cache.PropertyCache;
import com.sellevo.dr.config.SdkConfig;
import com.sellevo.dr.device.DeviceInfo;
import com.sellevo.dr.net.RequestSpec;
import com.sellevo.dr.util.Bounds;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.util.DesCipher;
import com.sellevo.dr.util.HexCodec;
import com.sellevo.dr.util.Signer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** The rules the core jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void desCipherDecryptsHexOfEitherCase() throws Exception {
        // DesCipher's key is the placeholder it holds
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // Encrypts with the same DES/ECB/PKCS5 settings to get ciphertext that DesCipher must
        // reverse; PKCS5 pads the 4-byte input to one 8-byte block, so the hex text is 16 digits.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("changeme".getBytes(), "DES"));
        byte[] data = cipher.doFinal("1234".getBytes());
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            // %02X gives upper case with a leading zero for bytes under 0x10; the assertions below
            // also feed the lower-case form and expect HexCodec.encode to produce lower case.
            hex.append(String.format("%02X", b));
        }
        assertEquals("1234", DesCipher.decrypt(hex.toString()));
        assertEquals("1234", DesCipher.decrypt(hex.toString().toLowerCase()));
        assertEquals(hex.toString().toLowerCase(), new String(HexCodec.encode(data)));
    }

    @Test
    public void urlAndJsonRules() {
        // Parameters are dropped by whole name: time=9 and checksum=ab go, while times=2 and the
        // empty x= stay in their order.
        assertEquals("http://h/deep/space.do?appid=1&times=2&x=",
                DRUtil.filterUrlParams("http://h/deep/space.do?time=9&appid=1&times=2&checksum=ab&x="));
        // A URL with no query comes back unchanged.
        assertEquals("http://h/a.json", DRUtil.filterUrlParams("http://h/a.json"));

        // The input mixes an object, an array holding an object, a null and a boolean to cover
        // each container type.
        Map map = (Map) DRUtil.parseJson("{\"b\":1,\"a\":[2,{\"z\":null,\"y\":\"t\"}],\"c\":true}");
        // Keys come back in document order (b, a, c), so the parsed map must keep insertion order,
        // not hash order.
        assertEquals(Arrays.asList("b", "a", "c"), new ArrayList(map.keySet()));
        List list = (List) map.get("a");
        assertTrue(list instanceof ArrayList);
        Map inner = (Map) list.get(1);
        assertEquals(Arrays.asList("z", "y"), new ArrayList(inner.keySet()));
        // A JSON null is kept as a present key with a null value rather than dropped.
        assertTrue(inner.containsKey("z"));
        assertNull(inner.get("z"));
        assertEquals("t", inner.get("y"));
        // A bare number parses to an Integer equal to 5, and truncated input gives null instead of
        // throwing.
        assertEquals(5, DRUtil.parseJson("5"));
        assertNull(DRUtil.parseJson("{\"a\":"));
    }

    @Test
    public void cacheDropsOnlyExpiredTimes() {
        PropertyCache cache = PropertyCache.getInstance();
        long now = System.currentTimeMillis();
        // One second older than cacheDurationMs, so it counts as expired; with a 60000 ms duration
        // it would lie 61000 ms in the past.
        String old = String.valueOf(now - SdkConfig.cacheDurationMs - 1000);
        cache.saveValue("http://h/a.png", "time", old);
        cache.saveValue("http://h/a.png", "lastModified", old);
        cache.saveValue("http://h/b.png", "time", String.valueOf(now));
        // A time_7 key on a space.do URL is expected to be dropped as well.
        cache.saveValue("http://h/space.do?x=1", "time_7", old);
        PropertyCache.clearExpired();
        assertNull(PropertyCache.readCachedValue("http://h/a.png", "time"));
        assertNull(PropertyCache.readCachedValue("http://h/space.do?x=1", "time_7"));
        // The lastModified entry holds the same old value but survives, so only the time keys are
        // judged by age; the fresh time entry also stays.
        assertEquals(old, PropertyCache.readCachedValue("http://h/a.png", "lastModified"));
        assertEquals(String.valueOf(now), PropertyCache.readCachedValue("http://h/b.png", "time"));
    }

    @Test
    public void layoutRectIsRelativeToParentOrScaled() {
        Bounds parent = new Bounds(100, 50, 400, 200);
        // With the relative flag each fraction scales the parent's size only: left 0.5×400 = 200,
        // top 0.25×200 = 50, width 0.5×400 = 200, height 0.5×200 = 100; the parent's left and top
        // are not added.
        Bounds r = DRUtil.resolveLayoutRect(parent, new Bounds(0.5f, 0.25f, 0.5f, 0.5f), true);
        assertArrayEquals(new float[] {200, 50, 200, 100}, new float[] {r.left, r.top, r.width, r.height}, 0.01f);
        float scale = SdkConfig.scaleFactor;
        // scaleFactor is static and shared by every test, hence the restore in finally even if the
        // call throws.
        SdkConfig.scaleFactor = 2;
        try {
            // Without the flag the values are absolute and multiplied by scaleFactor: 10, 20, 30,
            // 0 at factor 2 become 20, 40, 60, 0, and a zero stays zero.
            r = DRUtil.resolveLayoutRect(parent, new Bounds(10, 20, 30, 0), false);
        } finally {
            SdkConfig.scaleFactor = scale;
        }
        assertArrayEquals(new float[] {20, 40, 60, 0}, new float[] {r.left, r.top, r.width, r.height}, 0.01f);
    }

    @Test
    public void signerEndsForAppIdsFrom65536() throws Exception {
        // The config string is chosen so that getAppId yields 65536, the first value the test name
        // targets.
        RequestSpec.setAppConfig("0100000000000000", "u1");
        assertEquals("65536", RequestSpec.getAppId());
        final String[] out = new String[1];
        // Signing runs on a daemon thread joined for at most 10 seconds, so a signer that never
        // returns fails the test instead of hanging the run, and the daemon flag lets the JVM exit
        // past it.
        Thread signer = new Thread(new Runnable() {
            @Override
            public void run() {
                out[0] = Signer.sign("appid=65536&uid=0");
            }
        });
        signer.setDaemon(true);
        signer.start();
        signer.join(10000);
        // out[0] is still null when the join times out, which this assertion reports with a
        // readable message.
        assertNotNull("Signer.sign did not return", out[0]);
        assertEquals(32, out[0].length());
    }

    @Test
    public void deviceInfoKeepsModelAndLeavesDeniedIdsEmpty() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setModel("Pixel");
        // With the model set to Pixel and phone-state permission denied, the ids that need that
        // permission are expected to come out as empty values.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        String info = DeviceInfo.buildDeviceInfo(app);
        // The result is query-style text that starts with the model and an empty openudid; sim and
        // idfa also appear with empty values.
        assertTrue(info, info.startsWith("device=Pixel&openudid=&"));
        assertTrue(info, info.contains("&sim=&") && info.contains("&idfa=&"));
    }
}
