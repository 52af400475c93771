/*
 * Checks that a token refresh intent reaches the manifest-declared MyInstanceIDListenerService,
 * that the service starts itself again, and that the server comes to report the stored
 * registration id as the same.
 */
package imm.immprogram.com.Lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import imm.immprogram.com.App;
import imm.immprogram.com.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MyInstanceIDListenerServiceTest extends AppTestBase {

    @Test
    public void tokenRefreshSendsTheNewTokenAndStartsTheDeclaredServiceAgain() {
        loggedInAs("Joko Susilo:L:1988-07-21:teknisi2:SPV:3");
        Intent refresh = new Intent("com.google.android.gms.iid.InstanceID")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving the refresh action against the package proves the manifest routes it to this
        // service.
        ResolveInfo declared = RuntimeEnvironment.getApplication().getPackageManager().resolveService(refresh, 0);
        assertEquals(MyInstanceIDListenerService.class.getName(), declared.serviceInfo.name);

        MyInstanceIDListenerService service = Robolectric.buildService(MyInstanceIDListenerService.class, refresh)
                .create().startCommand(0, 1).get();
        // The next service started by it must be its own class.
        Intent started = shadowOf(service).getNextStartedService();
        assertEquals(MyInstanceIDListenerService.class.getName(), started.getComponent().getClassName());

        // Polls because the upload runs asynchronously: each round sends checkdevice with the
        // stored registration id, empty until written, for user teknisi2, and waitFor fails after
        // ten seconds.
        waitFor(() -> {
            CheckDeviceApi check = new CheckDeviceApi();
            check.fill_attributes(service.getSharedPreferences("SplashActivity", Context.MODE_PRIVATE)
                    .getString(App.PROPERTY_REG_ID, ""), "device", "15", "teknisi2");
            return check.executeCheckDevice().contains("\"status\":\"same\"");
        });
    }
}
