package imm.immprogram.com.Lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyInstanceIDListenerServiceTest {

    @Test
    public void tokenRefreshStartsTheDeclaredServiceAgain() {
        Intent refresh = new Intent("com.google.android.gms.iid.InstanceID")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo declared = RuntimeEnvironment.getApplication().getPackageManager().resolveService(refresh, 0);
        assertEquals(MyInstanceIDListenerService.class.getName(), declared.serviceInfo.name);

        MyInstanceIDListenerService service = Robolectric.buildService(MyInstanceIDListenerService.class, refresh)
                .create().startCommand(0, 1).get();
        Intent started = shadowOf(service).getNextStartedService();
        assertEquals(MyInstanceIDListenerService.class.getName(), started.getComponent().getClassName());
    }
}
