package imm.immprogram.com.teknisi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import imm.immprogram.com.AppTestBase;
import imm.immprogram.com.Lib.ListTaskTeknisiApi;
import imm.immprogram.com.Lib.ListTaskTeknisiCompleteApi;
import imm.immprogram.com.Lib.NotificationLogApi;
import imm.immprogram.com.R;
import imm.immprogram.com.adapter.PimproTaskAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class TeknisiScreensTest extends AppTestBase {

    @Before
    public void logIn() {
        loggedInAs(TEKNISI);
    }

    @Test
    public void drawerShowsTheRoleAndOpensTheTechnicianScreens() {
        TeknisiNotifActivity home = home();
        NavigationView nav = home.findViewById(R.id.nav_view);
        assertEquals("TEKNISI", ((TextView) nav.getHeaderView(0).findViewById(R.id.labelPosition)).getText().toString());
        int[] items = {R.id.nav_notifikasi, R.id.nav_daftarkerja, R.id.nav_pekerjaan_selesai};
        Class<?>[] screens = {TeknisiNotifActivity.class, TeknisiListWorkActivity.class, TeknisiListWorkCompleteActivity.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void notificationTapDeletesItAndOpensItsTask() throws Exception {
        TeknisiNotifActivity notif = home();
        RecyclerView list = notif.findViewById(R.id.notif_recycler_view);
        tapRow(list, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Tugas baru", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.textNotifTitle)).getText().toString());
        TeknisiDoTaskActivity task = nextScreen(notif, TeknisiDoTaskActivity.class);
        assertEquals("102", task.getIntent().getStringExtra("schedule_id"));
        assertEquals("2", task.getIntent().getStringExtra("jadwal_header_id"));
        assertEquals("teknisiNotif", task.getIntent().getStringExtra("referenceActivity"));
        NotificationLogApi log = new NotificationLogApi();
        log.fill_attributes("teknisi1");
        assertEquals(0, new JSONObject(log.executeGetNotificationLog()).getJSONArray("listlog").length());
    }

    @Test
    public void jobsListOpensOnlyThePendingJob() {
        TeknisiListWorkActivity work = fromDrawer(R.id.nav_daftarkerja, TeknisiListWorkActivity.class);
        RecyclerView list = work.findViewById(R.id.notif_recycler_view);
        tapRow(list, 1);
        assertEquals(Arrays.asList("102:pending", "104:progress"), rows(list));
        assertNull(shadowOf(work).getNextStartedActivity());
        tapRow(list, 0);
        TeknisiDoTaskActivity task = nextScreen(work, TeknisiDoTaskActivity.class);
        assertEquals("102", task.getIntent().getStringExtra("schedule_id"));
        assertEquals("teknisiWork", task.getIntent().getStringExtra("referenceActivity"));
    }

    @Test
    public void finishedJobsListTheDoneJob() {
        TeknisiListWorkCompleteActivity done = fromDrawer(R.id.nav_pekerjaan_selesai, TeknisiListWorkCompleteActivity.class);
        RecyclerView list = done.findViewById(R.id.notif_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("103:done"), rows(list));
    }

    @Test
    public void doTaskShowsTheJobGoesBackToItsListAndStartsTheSummary() {
        TeknisiListWorkActivity work = fromDrawer(R.id.nav_daftarkerja, TeknisiListWorkActivity.class);
        tapRow(work.findViewById(R.id.notif_recycler_view), 0);
        TeknisiDoTaskActivity task = nextScreen(work, TeknisiDoTaskActivity.class);
        TextView detail = task.findViewById(R.id.textTaskDetail);
        waitFor(() -> detail.getText().toString().contains("Ahmad Hidayat"));
        task.onBackPressed();
        work = nextScreen(task, TeknisiListWorkActivity.class);
        tapRow(work.findViewById(R.id.notif_recycler_view), 0);
        task = nextScreen(work, TeknisiDoTaskActivity.class);
        task.findViewById(R.id.btnDoTask).performClick();
        assertEquals("102", PreferenceManager.getDefaultSharedPreferences(task).getString("scheduleId", ""));
        nextScreen(task, TeknisiSummaryActivity.class);
    }

    @Test
    public void summaryFinishNeedsADescriptionThenSendsIt() throws Exception {
        TeknisiSummaryActivity summary = summary();
        confirm(summary);
        assertEquals("Keterangan tidak boleh kosong", ShadowToast.getTextOfLatestToast());
        assertEquals("pending", job(openJobs(), "102").getString("status"));
        ((EditText) summary.findViewById(R.id.txtcustomerdesc)).setText("Kompresor diganti");
        confirm(summary);
        nextScreen(summary, TeknisiSummarySignatureActivity.class);
        JSONObject job = job(openJobs(), "102");
        assertEquals("Kompresor diganti", job.getString("description_last"));
        assertEquals("progress", job.getString("status"));
    }

    @Test
    public void summaryCancelCancelsTheJob() throws Exception {
        TeknisiSummaryActivity summary = summary();
        ((Spinner) summary.findViewById(R.id.spinTaskType)).setSelection(1);
        ((EditText) summary.findViewById(R.id.txtcustomerdesc)).setText("Pelanggan pindah");
        confirm(summary);
        clickPositive(alertWith("Tugas selesai. Pekerjaan ini dibatalkan karena 'Pelanggan pindah'"));
        assertEquals("batal", job(finishedJobs(), "102").getString("status"));
        nextScreen(summary, TeknisiNotifActivity.class);
    }

    @Test
    public void signatureIsRequiredThenUploadedAndFinishesTheJob() throws Exception {
        scheduleIs("102");
        TeknisiSummarySignatureActivity sign = Robolectric.buildActivity(TeknisiSummarySignatureActivity.class).setup().get();
        sign.findViewById(R.id.btnSignatureOk).performClick();
        assertEquals("Tanda tangan customer harus diisi", ShadowToast.getTextOfLatestToast());
        assertEquals("pending", job(openJobs(), "102").getString("status"));
        ArrayList<GesturePoint> points = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            points.add(new GesturePoint(10 + 30 * i, 20 + 10 * (i % 2), i));
        }
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        ((GestureOverlayView) sign.findViewById(R.id.gestureSignature)).setGesture(gesture);
        sign.findViewById(R.id.btnSignatureOk).performClick();
        clickPositive(alertWith("Tugas selesai. Tanda tangan customer sudah dikirim."));
        assertEquals("done", job(finishedJobs(), "102").getString("status"));
        nextScreen(sign, TeknisiNotifActivity.class);
    }

    /** The screen a technician's login opens. */
    private static TeknisiNotifActivity home() {
        return Robolectric.buildActivity(TeknisiNotifActivity.class).setup().get();
    }

    private static <T extends Activity> T fromDrawer(int item, Class<T> screen) {
        TeknisiNotifActivity home = home();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return nextScreen(home, screen);
    }

    private static void scheduleIs(String id) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("scheduleId", id).commit();
    }

    /** The summary as the job screen's button leaves it, with the customer loaded. */
    private static TeknisiSummaryActivity summary() {
        scheduleIs("102");
        TeknisiSummaryActivity summary = Robolectric.buildActivity(TeknisiSummaryActivity.class).setup().get();
        EditText name = summary.findViewById(R.id.txtcustomername);
        waitFor(() -> name.getText().toString().equals("Ahmad Hidayat"));
        assertEquals("Jl. Sudirman No. 45", ((EditText) summary.findViewById(R.id.txtcustomeraddress)).getText().toString());
        return summary;
    }

    private static void confirm(TeknisiSummaryActivity summary) {
        summary.findViewById(R.id.btnSummaryOk).performClick();
        clickPositive(alertWith("Apakah data yang diinput sudah benar ?"));
    }

    private static List<String> rows(RecyclerView list) {
        PimproTaskAdapter adapter = (PimproTaskAdapter) list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            rows.add(adapter.getDataById(i).getSchedule_id() + ":" + adapter.getDataById(i).getStatus());
        }
        return rows;
    }

    private static String openJobs() {
        ListTaskTeknisiApi api = new ListTaskTeknisiApi();
        api.fill_attributes("2");
        return api.execute();
    }

    private static String finishedJobs() {
        ListTaskTeknisiCompleteApi api = new ListTaskTeknisiCompleteApi();
        api.fill_attributes("2");
        return api.execute();
    }

    private static JSONObject job(String reply, String scheduleId) throws Exception {
        JSONArray jobs = new JSONObject(reply).getJSONArray("listtask");
        for (int i = 0; i < jobs.length(); i++) {
            if (jobs.getJSONObject(i).getString("schedule_id").equals(scheduleId)) {
                return jobs.getJSONObject(i);
            }
        }
        throw new AssertionError("no job " + scheduleId + " in " + reply);
    }
}
