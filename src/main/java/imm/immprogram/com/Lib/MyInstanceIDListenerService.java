package imm.immprogram.com.Lib;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Receives InstanceID token refresh callbacks and stores no token itself.
 */
public class MyInstanceIDListenerService extends InstanceIDListenerService {
    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {

        // Restart this service after the token has been refreshed.
        Intent intent = new Intent(this, MyInstanceIDListenerService.class);
        startService(intent);
    }
}
