package imm.immprogram.com;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.widget.EditText;

import imm.immprogram.com.Lib.CheckDeviceApi;
import imm.immprogram.com.pimpro.PimproNotifActivity;
import imm.immprogram.com.teknisi.TeknisiNotifActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

    private LoginActivity loginWith(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_username)).setText(username);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    private static String checkDevice(String regid, String username) throws Exception {
        CheckDeviceApi api = new CheckDeviceApi();
        api.fill_attributes(regid, "device", "15", username);
        return new JSONObject(api.executeCheckDevice()).getString("status");
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyCall() {
        LoginActivity login = loginWith("pimpro1", " ");
        shadowOf(getMainLooper()).idle();
        assertEquals("Username atau password harus diisi", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = loginWith("pimpro1", "salah");
        waitFor(() -> "Username atau password salah".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void unreachableServerGivesTheErrorDialog() {
        stopApi();
        LoginActivity login = loginWith("pimpro1", "pimpro123");
        alertWith("Error , please contact administrator.");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void managerReachesHisNotificationsAndTheDeviceStaysKnown() throws Exception {
        PimproNotifActivity notif = nextScreen(loginWith("pimpro1", "pimpro123"), PimproNotifActivity.class);
        assertEquals(PIMPRO, PreferenceManager.getDefaultSharedPreferences(notif).getString("User", ""));
        String regid = notif.getSharedPreferences("SplashActivity", Context.MODE_PRIVATE)
                .getString(App.PROPERTY_REG_ID, "");
        assertEquals("same", checkDevice(regid, "pimpro1"));

        // A second login on this device reuses the stored registration and goes straight on.
        nextScreen(loginWith("pimpro1", "pimpro123"), PimproNotifActivity.class);
    }

    @Test
    public void technicianReachesTheTechnicianNotifications() {
        nextScreen(loginWith("teknisi1", "teknisi123"), TeknisiNotifActivity.class);
        for (Dialog progress : ShadowDialog.getShownDialogs()) {
            assertFalse(progress.isShowing());
        }
    }

    @Test
    public void aFailedDeviceCheckSaysTheConnectionFailed() {
        stopApi();
        loggedInAs(PIMPRO);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.new RegisterDeviceAsyn(login, "regid", "device", "15", "pimpro1").execute();
        alertWith("Tidak dapat tersambung dengan server");
    }

    @Test
    public void userOfAnotherDeviceIsMovedHereAfterOk() throws Exception {
        LoginActivity login = loginWith("teknisi2", "teknisi123");
        clickPositive(alertWith("sudah terdaftar pada perangkat lain"));
        nextScreen(login, TeknisiNotifActivity.class);
        String regid = login.getSharedPreferences("SplashActivity", Context.MODE_PRIVATE)
                .getString(App.PROPERTY_REG_ID, "");
        assertEquals("same", checkDevice(regid, "teknisi2"));
    }

    @Test
    public void logoutReleasesTheDeviceAndClearsTheUser() throws Exception {
        loggedInAs(PIMPRO);
        assertEquals("registered", checkDevice("perangkat-ini", "pimpro1"));
        PimproNotifActivity notif = Robolectric.buildActivity(PimproNotifActivity.class).setup().get();
        NavigationView nav = notif.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        clickPositive(alertWith("Apakah anda yakin untuk logout"));
        nextScreen(notif, LoginActivity.class);
        assertTrue(notif.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(notif).contains("User"));
        assertEquals("registered", checkDevice("perangkat-lain", "pimpro1"));
    }
}
