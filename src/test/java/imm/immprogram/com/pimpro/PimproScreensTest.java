package imm.immprogram.com.pimpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import imm.immprogram.com.AppTestBase;
import imm.immprogram.com.Lib.ListTaskPimproApi;
import imm.immprogram.com.Lib.NotificationLogApi;
import imm.immprogram.com.R;
import imm.immprogram.com.adapter.PimproTaskAdapter;
import imm.immprogram.com.data.PimproTaskData;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PimproScreensTest extends AppTestBase {

    @Before
    public void login() {
        loggedInAs(PIMPRO);
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.notif_recycler_view);
    }

    /** Waits for the screen's list reply to replace the empty list and returns its row count. */
    private static int loadedRows(Activity screen) {
        waitFor(() -> list(screen).getAdapter().getItemCount() > 0);
        return list(screen).getAdapter().getItemCount();
    }

    private static JSONArray notificationsOf(String username) throws Exception {
        NotificationLogApi api = new NotificationLogApi();
        api.fill_attributes(username);
        return new JSONObject(api.executeGetNotificationLog()).getJSONArray("listlog");
    }

    @Test
    public void drawerShowsTheUserAndOpensTheThreeLists() {
        PimproNotifActivity home = open(PimproNotifActivity.class);
        NavigationView nav = home.findViewById(R.id.nav_view);
        View header = nav.getHeaderView(0);
        assertEquals("Budi Santoso", ((TextView) header.findViewById(R.id.labelLoginAs)).getText().toString());
        assertEquals("PIMPRO", ((TextView) header.findViewById(R.id.labelPosition)).getText().toString());

        int[] items = {R.id.nav_notifikasi, R.id.nav_daftarkerja, R.id.nav_pekerjaan_selesai};
        Class<?>[] screens = {PimproNotifActivity.class, PimproListWorkActivity.class,
                PimproListWorkCompleteActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(nav.getMenu().performIdentifierAction(items[i], 0));
            nextScreen(home, screens[i].asSubclass(Activity.class));
        }
    }

    @Test
    public void offlineDialogOkReloadsTheSameScreen() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        PimproListWorkActivity work = open(PimproListWorkActivity.class);

        AlertDialog offline = alertWith("Tidak dapat tersambung dengan koneksi internet");
        clickPositive(offline);
        nextScreen(work, PimproListWorkActivity.class);
    }

    @Test
    public void tappingANotificationDeletesItAndOpensTheAssignScreen() throws Exception {
        PimproNotifActivity notif = open(PimproNotifActivity.class);
        assertEquals(2, loadedRows(notif));

        tapRow(list(notif), 0);
        PimproAssignTaskActivity assign = nextScreen(notif, PimproAssignTaskActivity.class);
        Intent opened = assign.getIntent();
        assertEquals("101", opened.getStringExtra("schedule_id"));
        assertEquals("1", opened.getStringExtra("jadwal_header_id"));
        assertEquals("pimproNotif", opened.getStringExtra("referenceActivity"));
        assertTrue(notif.isFinishing());

        JSONArray left = notificationsOf("pimpro1");
        for (int i = 0; i < left.length(); i++) {
            assertFalse("1".equals(left.getJSONObject(i).getString("id")));
        }
    }

    @Test
    public void onlyAPendingJobOpensTheAssignScreen() {
        PimproListWorkActivity work = open(PimproListWorkActivity.class);
        assertEquals(3, loadedRows(work));
        assertEquals("progress", ((PimproTaskAdapter) list(work).getAdapter()).getDataById(2).getStatus());

        tapRow(list(work), 2);
        assertNull(shadowOf(work).getNextStartedActivity());

        tapRow(list(work), 0);
        PimproAssignTaskActivity assign = nextScreen(work, PimproAssignTaskActivity.class);
        assertEquals("101", assign.getIntent().getStringExtra("schedule_id"));
        assertEquals("pimproWork", assign.getIntent().getStringExtra("referenceActivity"));
    }

    @Test
    public void aFailedListReplyShowsTheServersMessageAsItsOnlyRow() {
        loggedInAs("Tamu:L:2000-01-01:tamu:pimpro:99");
        PimproListWorkActivity work = open(PimproListWorkActivity.class);
        assertEquals(1, loadedRows(work));
        tapRow(list(work), 0);
        TextView row = list(work).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textScheduleDate);
        assertEquals("User tidak ditemukan", row.getText().toString());
        assertNull(shadowOf(work).getNextStartedActivity());
    }

    private static PimproAssignTaskActivity assignFromWorkList(String scheduleId, String headerId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PimproAssignTaskActivity.class)
                .putExtra("schedule_id", scheduleId).putExtra("jadwal_header_id", headerId)
                .putExtra("referenceActivity", "pimproWork");
        return Robolectric.buildActivity(PimproAssignTaskActivity.class, intent).setup().get();
    }

    @Test
    public void aScheduleNoLongerPendingLeavesTheAssignScreen() {
        PimproAssignTaskActivity assign = assignFromWorkList("104", "4");
        nextScreen(assign, PimproListWorkActivity.class);
        assertTrue(assign.isFinishing());
    }

    @Test
    public void anEmptyTeamLeavesOkDisabled() {
        loggedInAs("Sri Wahyuni:P:1985-04-11:pimpro2:pimpro:5");
        PimproAssignTaskActivity assign = assignFromWorkList("101", "1");
        Spinner technicians = assign.findViewById(R.id.spinnerTeknisi);
        waitFor(() -> technicians.getAdapter() != null);
        assertFalse(assign.findViewById(R.id.btnNotifOk).isEnabled());
    }

    @Test
    public void aLabelRowKeepsNothingOfTheTaskItsRowShowedBefore() {
        PimproTaskData task = new PimproTaskData();
        task.setDate("2024-05-20");
        task.setStatus("pending");
        PimproTaskData label = new PimproTaskData();
        label.setDate("User tidak ditemukan");
        PimproTaskAdapter adapter = new PimproTaskAdapter(new ArrayList<>(Arrays.asList(task, label)));
        PimproTaskAdapter.DataObjectHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.textCustName)).getText().toString());
        assertNull(row.itemView.findViewById(R.id.textDescriptionStatus).getBackground());
    }

    @Test
    public void finishedJobsListTheDoneJob() {
        PimproListWorkCompleteActivity done = open(PimproListWorkCompleteActivity.class);
        assertEquals(1, loadedRows(done));
        assertEquals("103", ((PimproTaskAdapter) list(done).getAdapter()).getDataById(0).getSchedule_id());
    }

    @Test
    public void assigningAJobGivesItToTheChosenTechnician() throws Exception {
        PimproNotifActivity notif = open(PimproNotifActivity.class);
        tapRow(list(notif), 0);
        PimproAssignTaskActivity assign = nextScreen(notif, PimproAssignTaskActivity.class);
        TextView detail = assign.findViewById(R.id.textViewContent);
        Button ok = assign.findViewById(R.id.btnNotifOk);
        waitFor(() -> ok.isEnabled() && detail.getText().length() > 0 && !assign.dialog.isShowing());
        assertTrue(detail.getText().toString().contains("Siti Rahmawati"));

        Spinner technicians = assign.findViewById(R.id.spinnerTeknisi);
        assertEquals(3, technicians.getAdapter().getCount());
        assertEquals("Joko Susilo", technicians.getAdapter().getItem(1));
        technicians.setSelection(0);
        assertEquals("Andi Wijaya", technicians.getSelectedItem());

        ok.performClick();
        clickPositive(alertWith("'Andi Wijaya'"));
        clickPositive(alertWith("Pemberian tugas ke teknisi berhasil."));
        nextScreen(assign, PimproNotifActivity.class);

        ListTaskPimproApi jobs = new ListTaskPimproApi();
        jobs.fill_attributes("1");
        JSONArray open = new JSONObject(jobs.execute()).getJSONArray("listtask");
        for (int i = 0; i < open.length(); i++) {
            if (open.getJSONObject(i).getString("schedule_id").equals("101")) {
                assertFalse("-".equals(open.getJSONObject(i).getString("description_last")));
            }
        }
        assertTrue(notificationsOf("teknisi1").toString().contains("\"schedule_id\":\"101\""));
    }

    @Test
    public void anAlreadyGivenJobIsRefusedAndLeadsBackToNotifications() {
        PimproNotifActivity notif = open(PimproNotifActivity.class);
        tapRow(list(notif), 1);
        PimproAssignTaskActivity assign = nextScreen(notif, PimproAssignTaskActivity.class);
        assertEquals("102", assign.getIntent().getStringExtra("schedule_id"));

        clickPositive(alertWith("Pekerjaan ini sudah diberikan ke teknisi"));
        nextScreen(assign, PimproNotifActivity.class);
        assertTrue(assign.isFinishing());
    }
}
