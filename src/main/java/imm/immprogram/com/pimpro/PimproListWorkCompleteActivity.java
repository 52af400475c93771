/*
 * Shows the stored user's completed work items in a list loaded from a server. onCreate swaps the
 * base activity's main content for the notification layout and warns when there is no network. It
 * then installs an empty PimproTaskAdapter and starts GetPimproTaskCompleteAsyn. That task shows
 * the activity-level progress dialog and calls ListTaskPimproCompleteApi on a background thread
 * with an id taken from the "User" preference. Back in the UI thread, it parses the JSON reply
 * into PimproTaskData rows and swaps in a new adapter holding them.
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

import imm.immprogram.com.Lib.ListTaskPimproCompleteApi;
import imm.immprogram.com.R;
import imm.immprogram.com.adapter.PimproTaskAdapter;
import imm.immprogram.com.data.PimproTaskData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PimproListWorkCompleteActivity extends PimproActivity {

    /**
     * Created by the load task's constructor, shown in onPreExecute and dismissed at the end of
     * onPostExecute; it lives on the activity so both callbacks reach the same instance.
     */
    ProgressDialog dialog;

    /**
     * Starts as an empty adapter so the list has one before the reply arrives, then is replaced by
     * a new adapter after each load.
     */
    protected RecyclerView.Adapter mAdapter;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Daftar Pekerjaan Selesai");

        // The top margin equals the action bar height so the list does not sit under the bar;
        // these params are applied to the RecyclerView further down.
        int actionBarHeight = getActionBarHeight();
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, actionBarHeight, 0, 0);

        // Removing the old content shifts later children down, so index + 1 then points at the
        // view that was two places after it: with children A, C, X, Y and C at 1, Y is removed and
        // the new view goes in at 1, giving A, new, X.
        final int index = parent.indexOfChild(viewContentMain);
        parent.removeView(viewContentMain);
        if (parent.getChildAt(index + 1) != null) {
            parent.removeViewAt(index + 1);
        }
        // Inflating without attaching and then adding at the saved index puts the new layout
        // exactly where the old content was.
        viewContentMain = getLayoutInflater().inflate(R.layout.notification, parent, false);
        parent.addView(viewContentMain, index);

        /*if this not online connections */
        if(!isOnline()) {
            // The dialog cannot be cancelled, so OK is the only way out, and OK starts a fresh
            // copy of this activity and finishes this one. The list setup and load below
            // still run while the dialog is up.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            dialog.dismiss();
                            Intent intent = new Intent(getBaseContext(), PimproListWorkCompleteActivity.class);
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
        // Rows are not added to this adapter later; onPostExecute builds a fresh adapter instead.
        mAdapter = new PimproTaskAdapter(new ArrayList<PimproTaskData>());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutParams(layoutParams);

        ((PimproTaskAdapter) mAdapter).setOnItemClickListener(new PimproTaskAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
            }
        });

        // Started after the RecyclerView and layout manager are set, since onPostExecute uses
        // both.
        GetPimproTaskCompleteAsyn taskAsyn = new GetPimproTaskCompleteAsyn();
        taskAsyn.execute();
    }

    @Override
    public void onBackPressed() {
        // Finishes this screen and then opens the launcher home, so Back leaves the app's screens
        // instead of returning to an earlier one.
        finish();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /*check network connections */
    private boolean isOnline() {
        // Returns true when the active network is connected or still connecting;
        // getActiveNetworkInfo gives null when no network is active, and that yields false.
        ConnectivityManager cm =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnectedOrConnecting())
            return true;
        return false;
    }
    /*end check network connections */

    class GetPimproTaskCompleteAsyn extends AsyncTask<String, Void, String> {

        /**
         * Each new task replaces the activity's dialog field with a fresh ProgressDialog, so the
         * field always refers to the one built by the last task.
         */
        public GetPimproTaskCompleteAsyn() {
            dialog = new ProgressDialog(PimproListWorkCompleteActivity.this);
        }

        @Override
        protected void onPreExecute() {
            // Only outside touches are blocked; the back key can still cancel the dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle("IMM Program");
            dialog.setMessage("Load daftar pekerjaan selesai...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The "User" preference is a colon-separated string and field index 5, the sixth, is
            // sent as the id, e.g. "a:b:c:d:e:f" gives "f". With fewer than six fields, or the
            // empty default, the index throws on the background thread.
            String user = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("User", "");
            String pegawai_master_id = user.split(":")[5];
            ListTaskPimproCompleteApi list = new ListTaskPimproCompleteApi();
            list.fill_attributes(pegawai_master_id);
            // The blocking network call runs here, off the UI thread; its reply string is handed
            // to onPostExecute.
            return list.execute();
        }

        @Override
        protected void onPostExecute(final String result) {
            System.out.println(result);

            ArrayList<PimproTaskData> results = new ArrayList<PimproTaskData>();

            try {

                JSONObject json = new JSONObject(result);
                if (json != null) {

                    // "listtask" and "error_detail" are read before status is checked, so a reply
                    // must carry both whatever its status; if either is absent the call throws and
                    // the catch toast runs instead of the else branch.
                    JSONArray arr_result = json.getJSONArray("listtask");
                    String status = json.getString("status");
                    String message = json.getString("error_detail");

                    if(status.equalsIgnoreCase("success")) {

                        /*create list id*/
                        for(int i = 0; i<arr_result.length(); i++) {
                            // Every item must carry all ten keys used below; one missing key
                            // throws, the rows built so far are dropped and only the toast
                            // appears.
                            JSONObject json_data = arr_result.getJSONObject(i);
                            PimproTaskData dataobj = new PimproTaskData();

                            dataobj.setId(json_data.getString("id"));
                            dataobj.setSchedule_id(json_data.getString("schedule_id"));
                            dataobj.setCust_name(json_data.getString("cust_name"));
                            // Address and city are joined with " , ", e.g. "X" and "Y" become "X ,
                            // Y".
                            dataobj.setCust_address(json_data.getString("cust_address")+" , "+json_data.getString("cust_city"));
                            dataobj.setCust_phone(json_data.getString("cust_phone"));
                            dataobj.setDescription_first(json_data.getString("description_first"));
                            dataobj.setDescription_last(json_data.getString("description_last"));
                            dataobj.setType(json_data.getString("type"));
                            dataobj.setDate(json_data.getString("date"));
                            dataobj.setStatus(json_data.getString("status"));

                            results.add(dataobj);
                        }
                        /*end create list id*/

                        mRecyclerView.setLayoutManager(mLayoutManager);
                        // An empty "listtask" gives an adapter with no rows, so the list shows
                        // nothing.
                        mAdapter = new PimproTaskAdapter(results);
                        mRecyclerView.setAdapter(mAdapter);
                    }else {

                        String error = json.getString("error_detail");

                        // A non-success reply becomes one placeholder row whose date field carries
                        // the error_detail text, so the message appears inside the list.
                        PimproTaskData dataobj = new PimproTaskData();
                        dataobj.setDate(error);
                        results.add(dataobj);

                        mRecyclerView.setLayoutManager(mLayoutManager);
                        mAdapter = new PimproTaskAdapter(results);
                        mRecyclerView.setAdapter(mAdapter);
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
                Toast.makeText(getBaseContext(), "Error ,please contact administrator", Toast.LENGTH_SHORT).show();
            }
            // Reached after both the parsed path and the catch path, so the dialog closes either
            // way.
            dialog.dismiss();
        }
    }
}
