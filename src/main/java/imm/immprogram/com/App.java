/*
 * Shared constants used across the app: preference keys for the saved push token and its app
 * version, the API endpoint, messaging sender and project settings, a Play Services request code
 * and a log tag.
 */
package imm.immprogram.com;

public class App {
    public static final String EXTRA_MESSAGE = "message";
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String api_url= "http://api-server.example/api/api.php";
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String AUTHORIZED_ENTITY = "YOUR_PROJECT_ID";
    public static final String AUTHORIZED_SCOPE = "GCM";
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final String TAG = "GCMIMM";
}
