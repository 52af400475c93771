package imm.immprogram.com.Lib;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;

import imm.immprogram.com.App;
import imm.immprogram.com.SplashActivity;

import java.io.IOException;

/**
 * Receives InstanceID token refresh callbacks, stores the new token where the login reads it and
 * sends it to the server for the logged-in user.
 */
public class MyInstanceIDListenerService extends InstanceIDListenerService {
    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String token = InstanceID.getInstance(getApplicationContext()).getToken(App.SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
                    getSharedPreferences(SplashActivity.class.getSimpleName(), MODE_PRIVATE).edit()
                            .putString(App.PROPERTY_REG_ID, token).commit();
                    String[] userdatatemp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("User", "").split(":");
                    if (userdatatemp.length > 3) {
                        UpdatedeviceApi updtask = new UpdatedeviceApi();
                        updtask.fill_attributes(token, Build.BRAND + Build.MODEL, Build.VERSION.RELEASE, userdatatemp[3]);
                        System.out.println(updtask.executeUpdateDevice());
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        }.execute();

        // Restart this service after the token has been refreshed.
        Intent intent = new Intent(this, MyInstanceIDListenerService.class);
        startService(intent);
    }
}
