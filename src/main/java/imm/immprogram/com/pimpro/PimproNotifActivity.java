/*
 * Lists notifications for the stored user; tapping a row deletes that notification on the server
 * and opens the task-assignment screen for its schedule. onCreate replaces the base content with
 * the notification layout and warns when offline. It installs an empty PimproNotifAdapter with a
 * click handler and starts GetNotificationAsyn, which fetches the log through NotificationLogApi
 * and builds a new adapter from the "listlog" array. A tap on a row that carries an id and a
 * schedule id starts DeleteNotificationAsyn. On a success reply it launches
 * PimproAssignTaskActivity with the row's header and schedule ids and finishes this activity. Both
 * tasks end by dismissing the progress dialog held on the activity.
 */
package imm.immprogram.com.pimpro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import imm.immprogram.com.Lib.DeleteNotificationApi;
import imm.immprogram.com.Lib.NotificationLogApi;
import imm.immprogram.com.R;
import imm.immprogram.com.adapter.PimproNotifAdapter;
import imm.immprogram.com.data.PimproNotifData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PimproNotifActivity extends PimproActivity {

    /**
     * Set by GetNotificationAsyn's constructor; DeleteNotificationAsyn never creates its own, it
     * only dismisses this one.
     */
    ProgressDialog dialog;

    /**
     * Replaced after each load, and the click handler reads rows through this field, so taps see
     * the rows from the latest load.
     */
    protected RecyclerView.Adapter mAdapter;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Notifikasi");

        int actionBarHeight = getActionBarHeight();
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, actionBarHeight, 0, 0);

        // With children A, C, X, Y and the old content C at 1, removing C and then index + 1 drops
        // Y, and the new layout is added at 1, giving A, new, X.
        final int index = parent.indexOfChild(viewContentMain);
        parent.removeView(viewContentMain);
        if (parent.getChildAt(index + 1) != null) {
            parent.removeViewAt(index + 1);
        }
        viewContentMain = getLayoutInflater().inflate(R.layout.notification, parent, false);
        parent.addView(viewContentMain, index);

        /*if this not online connections */
        if(!isOnline()) {
            // OK is the only way out and replaces this activity with a fresh copy; loading below
            // still runs.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            dialog.dismiss();
                            Intent intent = new Intent(getBaseContext(), PimproNotifActivity.class);
                            startActivity(intent);
                            finish();
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage("Tidak dapat tersambung dengan koneksi internet. Pilih OK untuk memuat ulang halaman ini.")
                    .setPositiveButton("OK", dialogClickListener).show();
        }
        /*end if this not online connections */

        mRecyclerView = findViewById(R.id.notif_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new PimproNotifAdapter(new ArrayList<PimproNotifData>());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutParams(layoutParams);

        ((PimproNotifAdapter) mAdapter).setOnItemClickListener(new PimproNotifAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {

                // Looks the row up in the adapter mAdapter holds at tap time, which after a load
                // is the one built in onPostExecute rather than the empty one made here.
                PimproNotifData data = ((PimproNotifAdapter) mAdapter).getDataById(position);
                // The schedule id must be neither null nor the text "null"; org.json's getString
                // returns the text "null" for a JSON null, so rows whose schedule id was null in
                // the reply are skipped. The header id is not checked and is passed on as read.
                if(data.getId() != null && data.getSchedule_id() != null && !data.getSchedule_id().equalsIgnoreCase("null")) {
                    // A new task is built per tap; nothing stops two taps from starting two
                    // deletes.
                    DeleteNotificationAsyn delAsyn = new DeleteNotificationAsyn(data.getId(), data.getSchedule_id(), data.getPimpro_jadwal_header_id());
                    delAsyn.execute();

                }else{
                    System.out.println("unable click menu item RecyclerView");
                }
            }
        });

        GetNotificationAsyn notifAsyn = new GetNotificationAsyn();
        notifAsyn.execute();
    }

    @Override
    public void onBackPressed() {
        finish();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /*check network connections */
    private boolean isOnline() {
        ConnectivityManager cm =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnectedOrConnecting())
            return true;
        return false;
    }
    /*end check network connections */

    class DeleteNotificationAsyn extends AsyncTask<String, Void, String> {

        /**
         * Captured when the row is tapped; only notification_id is sent to the server, while the
         * other two are forwarded to the next screen on success.
         */
        private String notification_id;
        private String schedule_id;
        private String jadwal_header_id;

        public DeleteNotificationAsyn(String notification_id, String schedule_id, String jadwal_header_id) {
            this.notification_id = notification_id;
            this.schedule_id = schedule_id;
            this.jadwal_header_id = jadwal_header_id;
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs the delete request off the UI thread; no progress dialog is shown for it, since
            // this task has no onPreExecute.
            DeleteNotificationApi api = new DeleteNotificationApi();
            api.fill_attributes(notification_id);
            return api.execute();
        }

        @Override
        protected void onPostExecute(final String result) {
            System.out.println(result);
            ArrayList<PimproNotifData> results = new ArrayList<PimproNotifData>();
            try {

                JSONObject json = new JSONObject(result);
                if (json != null) {

                    // Only "status" and "error_detail" are required here; if either is absent
                    // getString throws and the catch toast runs.
                    String status = json.getString("status");
                    String message = json.getString("error_detail");

                    if(status.equalsIgnoreCase("success")) {
                        // On success this screen is replaced by the task-assignment screen and the
                        // schedule and header ids of the tapped notification travel as extras.
                        Intent intent = new Intent(getBaseContext(), PimproAssignTaskActivity.class);
                        intent.putExtra("jadwal_header_id", jadwal_header_id);
                        intent.putExtra("schedule_id", schedule_id);
                        intent.putExtra("referenceActivity", "pimproNotif");
                        startActivity(intent);
                        finish();

                    }else{
                        // On failure the user stays on the list, which is not reloaded, so the
                        // tapped row is still shown.
                        System.out.println("Error, unable delete notification id");
                        Toast.makeText(getBaseContext(), "Error ,please contact administrator", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
                Toast.makeText(getBaseContext(), "Error ,please contact administrator", Toast.LENGTH_SHORT).show();
            }
            // Runs on every path and dismisses whatever the dialog field holds, normally the load
            // dialog that already closed after loading; dismissing a dialog that is not showing
            // has no effect.
            dialog.dismiss();
        }
    }

    class GetNotificationAsyn extends AsyncTask<String, Void, String> {

        public GetNotificationAsyn() {
            dialog = new ProgressDialog(PimproNotifActivity.this);
        }

        @Override
        protected void onPreExecute() {
            // Outside touches cannot close the dialog, but the back key still can.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle("IMM Program");
            dialog.setMessage("Load notifikasi...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String user = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("User", "");
            // Field index 3, the fourth, of the colon-separated "User" preference is sent as the
            // username, e.g. "a:b:c:d" gives "d". With fewer than four fields, or the empty
            // default, the index throws on the background thread.
            String username = user.split(":")[3];
            NotificationLogApi getlog = new NotificationLogApi();
            getlog.fill_attributes(username);
            return getlog.executeGetNotificationLog();
        }

        @Override
        protected void onPostExecute(final String result) {
            System.out.println(result);

            ArrayList<PimproNotifData> results = new ArrayList<PimproNotifData>();

            try {

                JSONObject json = new JSONObject(result);
                if (json != null) {

                    // "listlog" and "error_detail" are read before status is checked, so a failure
                    // reply lacking either goes to the catch toast, not to the else branch.
                    JSONArray arr_result = json.getJSONArray("listlog");
                    String status = json.getString("status");
                    String message = json.getString("error_detail");

                    if(status.equalsIgnoreCase("success")) {

                        /*create list id*/
                        for(int i = 0; i<arr_result.length(); i++) {

                            // Each item must carry all eight keys used below; one missing key
                            // throws, the rows built so far are dropped and only the toast
                            // appears.
                            JSONObject json_data = arr_result.getJSONObject(i);
                            PimproNotifData dataobj = new PimproNotifData();

                            dataobj.setId(json_data.getString("id"));
                            dataobj.setSchedule_id(json_data.getString("schedule_id"));
                            dataobj.setUsername(json_data.getString("username"));
                            dataobj.setTitle(json_data.getString("title"));
                            dataobj.setSummary(json_data.getString("summary"));
                            dataobj.setContent(json_data.getString("content"));
                            dataobj.setDate(json_data.getString("date"));
                            // Kept per row because a tap later passes it to the task-assignment
                            // screen.
                            dataobj.setPimpro_jadwal_header_id(json_data.getString("pimpro_jadwal_header_id"));

                            results.add(dataobj);
                        }
                        /*end create list id*/

                        mRecyclerView.setLayoutManager(mLayoutManager);
                        // An empty "listlog" gives an adapter with no rows and no message.
                        mAdapter = new PimproNotifAdapter(results);
                        mRecyclerView.setAdapter(mAdapter);
                    }else {

                        String error = json.getString("error_detail");

                        // A non-success reply becomes one placeholder row whose title carries the
                        // error_detail text, so the message appears inside the list.
                        PimproNotifData dataobj = new PimproNotifData();
                        dataobj.setTitle(error);
                        results.add(dataobj);

                        mRecyclerView.setLayoutManager(mLayoutManager);
                        mAdapter = new PimproNotifAdapter(results);
                        mRecyclerView.setAdapter(mAdapter);
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
                Toast.makeText(getBaseContext(), "Error ,please contact administrator", Toast.LENGTH_SHORT).show();
            }
            // Reached after both the parsed path and the catch path, so the load dialog closes
            // either way.
            dialog.dismiss();
        }
    }
}
