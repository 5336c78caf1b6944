package com.pelremex;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void loads() throws Exception {
        android.content.Context c = RuntimeEnvironment.getApplication();
        assertEquals("com.pelremex", c.getPackageName());
        android.view.View v = android.view.LayoutInflater.from(c).inflate(R.layout.main_integralwall2, null);
        assertNotNull(v.findViewById(R.id.tv_youmi_point));
        android.content.pm.ApplicationInfo ai = c.getPackageManager().getApplicationInfo(c.getPackageName(), android.content.pm.PackageManager.GET_META_DATA);
        assertEquals("YOUR_DR_APPKEY", ai.metaData.getString("DR_APPKEY"));
    }
}
