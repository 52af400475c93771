/*
 * Shows the signed-in technician's notifications and opens the chosen task from one of them.
 * onCreate swaps the inherited content area for the notification layout, warns when offline, and
 * starts GetNotificationAsyn. That task reads the username from preferences, fetches the log, and
 * replaces the list adapter with the parsed rows. Tapping a row with a usable schedule id runs
 * DeleteNotificationAsyn, which deletes that notification and then opens TeknisiDoTaskActivity.
 * Both tasks share the dialog field, which only GetNotificationAsyn creates and shows.
 */
package imm.immprogram.com.teknisi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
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

public class TeknisiNotifActivity extends TeknisiActivity{

    protected RecyclerView mRecyclerView;
    protected RecyclerView.Adapter mAdapter;
    protected RecyclerView.LayoutManager mLayoutManager;
    /**
     * Progress dialog created by the GetNotificationAsyn constructor; DeleteNotificationAsyn
     * dismisses it too, so it must exist before any row can be clicked.
     */
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("Notifikasi");

        // The action bar height becomes the list's top margin so the first row is not hidden under
        // the bar.
        int tinggi = getActionBarHeight();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, tinggi, 0, 0);
        // Replace the inherited main content with the notification layout
        int indexView = parent.indexOfChild(viewContentMain);
        parent.removeView(viewContentMain);
        // After the removal the children shift down one place, so this drops the view that
        // originally sat two places after the old content, if there is one.
        if(parent.getChildAt(indexView+1)!=null) parent.removeViewAt(indexView+1);
        viewContentMain=getLayoutInflater().inflate(R.layout.notification, parent, false);
        parent.addView(viewContentMain, indexView);

        // The warning does not stop setup: the list and the fetch below still run while the dialog
        // is up.
        if(!isOnline()){
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            dialog.dismiss();
                            Intent i=new Intent(getBaseContext(),TeknisiNotifActivity.class);
                            startActivity(i);
                            finish();
                            break;
                    }
                }
            };

            AlertDialog.Builder builder =new AlertDialog.Builder(this);
            // Not cancelable, so only OK closes it. OK starts a new instance of this screen and
            // finishes this one.
            builder.setCancelable(false);
            builder.setMessage("Tidak dapat tersambung dengan koneksi internet. Pilih OK untuk memuat ulang halaman ini.").setPositiveButton("OK", dialogClickListener).show();
        }

        mRecyclerView = findViewById(R.id.notif_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Starts with an empty list so the screen has an adapter before the fetch returns.
        mAdapter = new PimproNotifAdapter(new ArrayList<PimproNotifData>());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutParams(lp);

        ((PimproNotifAdapter) mAdapter).setOnItemClickListener(new PimproNotifAdapter
                .MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                PimproNotifData notifData = ((PimproNotifAdapter) mAdapter).getDataById(position);
                // The schedule id is also rejected when it is the text "null", so rows without a
                // schedule, such as the single error row built on a failed fetch, do nothing when
                // tapped.
                if(notifData.getId()!=null && notifData.getSchedule_id()!=null && !notifData.getSchedule_id().equalsIgnoreCase("null") ){
                    // All three ids are passed in; only the notification id goes to the server,
                    // and the other two are forwarded to the task screen.
                    DeleteNotificationAsyn delAsyn = new DeleteNotificationAsyn(notifData.getId(),notifData.getSchedule_id(), notifData.getPimpro_jadwal_header_id());
                    delAsyn.execute();
                }else{
                    System.out.println("unable click menu item RecyclerView");
                }
            }
        });
        GetNotificationAsyn notifAsyn= new GetNotificationAsyn();
        notifAsyn.execute();
    }

    @Override
    public void onBackPressed() {
        // Finishing first and then launching the home category leaves the launcher in front rather
        // than the previous activity.
        finish();
        // Go to the home screen instead of the previous activity
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline here.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Deletes one notification on the server and, on success, moves to the task screen for its
     * schedule.
     */
    class DeleteNotificationAsyn extends AsyncTask<String, Void, String> {
        private String notification_id;
        private String schedule_id;
        private String jadwal_header_id;

        public DeleteNotificationAsyn(String notification_id,String schedule_id, String jadwal_header_id) {
            this.notification_id = notification_id;
            this.schedule_id = schedule_id;
            this.jadwal_header_id = jadwal_header_id;
        }

        @Override
        protected String doInBackground(String... params) {
            DeleteNotificationApi delapi = new DeleteNotificationApi();
            delapi.fill_attributes(notification_id);

            return delapi.execute();
        }

        @Override
        protected void onPostExecute(String result) {
            System.out.println(result);
            ArrayList<PimproNotifData> results= new ArrayList<>();

            try {
                // Any parse failure, including a missing "status" or "error_detail" key, falls to
                // the catch below and shows the error toast.
                JSONObject json= new JSONObject(result);
                if (json != null){

                    String status = json.getString("status");
                    String error = json.getString("error_detail");

                    if (status.equalsIgnoreCase("success")) {
                        // Opens the task with the header and schedule ids and marks the caller as
                        // "teknisiNotif", then finishes so Back does not return to this list.
                        Intent i = new Intent(getBaseContext(),TeknisiDoTaskActivity.class);
                        i.putExtra("jadwal_header_id",jadwal_header_id);
                        i.putExtra("schedule_id",schedule_id);
                        i.putExtra("referenceActivity","teknisiNotif");
                        startActivity(i);
                        finish();
                    }else{
                        System.out.println("Error, unable delete notification id");
                        Toast.makeText(getBaseContext(), "Error ,please contact administrator", Toast.LENGTH_SHORT).show();
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
                Toast.makeText(getBaseContext(), "Error ,please contact administrator", Toast.LENGTH_SHORT).show();
            }
            // Runs on every path; the dialog was already dismissed by the load task, so this only
            // relies on the field being set.
            dialog.dismiss();
        }
    }

    /**
     * Loads the notification log for the current user and rebuilds the list from it, holding a
     * progress dialog open meanwhile.
     */
    class GetNotificationAsyn extends AsyncTask<String, Void, String> {

        public GetNotificationAsyn(){
            // Building the task also replaces the shared dialog field, so this constructor must
            // run before DeleteNotificationAsyn can dismiss it.
            dialog= new ProgressDialog(TeknisiNotifActivity.this);
        }

        @Override
        protected void onPreExecute(){
            // Only outside taps are blocked here; the dialog stays up until onPostExecute
            // dismisses it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle("IMM Program");
            dialog.setMessage("Load notifikasi...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // The stored "User" value must have at least four colon-separated fields; for
            // "a:b:c:tech1", user[3] gives "tech1".
            String[] user = sharedPref.getString("User","").split(":");
            String username = user[3];
            NotificationLogApi getlog = new NotificationLogApi();
            getlog.fill_attributes(username);

            return getlog.executeGetNotificationLog();
        }

        @Override
        protected void onPostExecute(String result) {
            System.out.println(result);
            ArrayList<PimproNotifData> results= new ArrayList<>();

            try {
                JSONObject json= new JSONObject(result);
                if (json != null){

                    // "listlog" is read before the status check, so a response without it goes to
                    // the catch even when the status is not success.
                    JSONArray arr_result = json.getJSONArray("listlog");
                    String status = json.getString("status");
                    String error = json.getString("error_detail");

                    if (status.equalsIgnoreCase("success")) {

                        // Each entry must carry all eight keys; one missing key aborts the whole
                        // list and only the toast appears.
                        for (int i = 0; i < arr_result.length(); i++) {
                            JSONObject json_data = arr_result.getJSONObject(i);
                            PimproNotifData dataobj = new PimproNotifData();
                            dataobj.setId(json_data.getString("id"));
                            dataobj.setSchedule_id(json_data.getString("schedule_id"));
                            dataobj.setUsername(json_data.getString("username"));
                            dataobj.setTitle(json_data.getString("title"));
                            dataobj.setSummary(json_data.getString("summary"));
                            dataobj.setContent(json_data.getString("content"));
                            dataobj.setDate(json_data.getString("date"));
                            dataobj.setPimpro_jadwal_header_id(json_data.getString("pimpro_jadwal_header_id"));
                            results.add(dataobj);
                        }
                        mRecyclerView.setLayoutManager(mLayoutManager);
                        // A new adapter replaces the old one instead of updating it in place.
                        mAdapter= new PimproNotifAdapter(results);
                        mRecyclerView.setAdapter(mAdapter);
                    }else{
                        String error_detail = json.getString("error_detail");
                        // On a non-success status the list shows one row whose title is the
                        // server's error detail and whose ids are all unset.
                        PimproNotifData dataobj = new PimproNotifData();
                        dataobj.setTitle(error_detail);
                        results.add(dataobj);
                        mRecyclerView.setLayoutManager(mLayoutManager);
                        mAdapter= new PimproNotifAdapter(results);
                        mRecyclerView.setAdapter(mAdapter);
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
                Toast.makeText(getBaseContext(), "Error ,please contact administrator", Toast.LENGTH_SHORT).show();
            }
            // Dismissed after both the success and failure paths, so the dialog never stays on
            // screen after a response.
            dialog.dismiss();
        }
    }

}
