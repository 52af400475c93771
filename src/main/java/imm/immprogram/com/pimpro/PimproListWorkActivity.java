/*
 * Shows the logged-in user's job list and opens the assignment screen for a pending job. onCreate
 * swaps in the notification layout and sets up the RecyclerView with an empty adapter and a click
 * handler. It then starts GetPimproTaskAsyn, whose reply builds a new adapter from the listtask
 * array. A failed reply is shown as a single row carrying the error text. Pressing back goes to
 * the home screen.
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

import imm.immprogram.com.Lib.ListTaskPimproApi;
import imm.immprogram.com.R;
import imm.immprogram.com.adapter.PimproTaskAdapter;
import imm.immprogram.com.data.PimproTaskData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PimproListWorkActivity extends PimproActivity {

    ProgressDialog dialog;
    protected RecyclerView mRecyclerView;
    protected RecyclerView.Adapter mAdapter;
    protected RecyclerView.LayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTitle("Daftar Pekerjaan");
        int actionBarHeight = getActionBarHeight();
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, actionBarHeight, 0, 0);

        // Same in-place swap as the assign screen: the index is kept, the old content and the
        // following child are removed, and the new layout is inserted at that index.
        final int index = parent.indexOfChild(viewContentMain);
        parent.removeView(viewContentMain);
        if (parent.getChildAt(index+1) != null) {
            parent.removeViewAt(index+1);
        }
        viewContentMain = getLayoutInflater().inflate(R.layout.notification, parent, false);
        parent.addView(viewContentMain, index);

        if (!isOnline()) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            dialog.dismiss();
                            // move to PimproListWorkActivity.class
                            Intent pimproWork = new Intent(getBaseContext(), PimproListWorkActivity.class);
                            startActivity(pimproWork);
                            finish();
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage("Tidak dapat tersambung dengan koneksi internet. Pilih OK untuk memuat ulang halaman ini.")
                    .setPositiveButton("OK", dialogClickListener)
                    .show();
        }

        mRecyclerView = findViewById(R.id.notif_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // An empty adapter is set first so the list and its click listener exist before the reply
        // arrives.
        mAdapter = new PimproTaskAdapter(new ArrayList<PimproTaskData>());
        mRecyclerView.setAdapter(mAdapter);
        // The action-bar top margin is applied to the RecyclerView rather than to the inflated
        // layout.
        mRecyclerView.setLayoutParams(layoutParams);


        ((PimproTaskAdapter) mAdapter).setOnItemClickListener(new PimproTaskAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {

                // The listener reads the mAdapter field when clicked, so it sees whichever adapter
                // the reply installed.
                PimproTaskData data = ((PimproTaskAdapter) mAdapter).getDataById(position);
                // Rows are ignored when id is null, schedule_id is null or the text "null", or
                // status is anything but pending; only the remaining rows open the assign screen.
                if(data.getId()==null||data.getSchedule_id()==null||data.getSchedule_id().equalsIgnoreCase("null")||!data.getStatus().equalsIgnoreCase("pending")){
                    System.out.println("unable click menu item RecyclerView");
                } else {
                    // move to PimproAssignTaskActivity.class
                    Intent pimpromenu = new Intent(getBaseContext(), PimproAssignTaskActivity.class);
                    pimpromenu.putExtra("jadwal_header_id", data.getId());
                    pimpromenu.putExtra("schedule_id", data.getSchedule_id());
                    // The value pimproWork makes the assign screen's back key return to this list.
                    pimpromenu.putExtra("referenceActivity", "pimproWork");
                    startActivity(pimpromenu);
                    // This list is finished; the assign screen opens a new one when the user
                    // presses back.
                    finish();
                }
            }
        });

        GetPimproTaskAsyn taskAsyn = new GetPimproTaskAsyn();
        taskAsyn.execute();
    }

    @Override
    public void onBackPressed(){
        // Back finishes this list and then sends the user to the home screen.
        finish();
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    class GetPimproTaskAsyn extends AsyncTask<String, Void, String> {

        public GetPimproTaskAsyn() {

            // Stored in the activity field that onPreExecute shows and onPostExecute dismisses.
            dialog = new ProgressDialog(PimproListWorkActivity.this);
        }

        @Override
        protected void onPreExecute() {

            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle("IMM Program");
            dialog.setMessage("Load daftar pekerjaan...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // The id is the sixth colon-separated field of the User preference, as on the assign
            // screen.
            String pegawai_master_id = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("User", "").split(":")[5];

            ListTaskPimproApi list = new ListTaskPimproApi();
            list.fill_attributes(pegawai_master_id);
            return list.execute();

        }

        @Override
        protected void onPostExecute(String result) {

            System.out.println(result);
            ArrayList<PimproTaskData> results = new ArrayList<PimproTaskData>();


            try {

                JSONObject json = new JSONObject(result);
                if (json != null) {

                    JSONArray arr_result = json.getJSONArray("listtask");
                    String status = json.getString("status");
                    String error_detail = json.getString("error_detail");

                    if(status.equalsIgnoreCase("success")){
                        for (int i = 0; i < arr_result.length(); i++) {
                            JSONObject json_data = arr_result.getJSONObject(i);

                            PimproTaskData dataobj = new PimproTaskData();
                            dataobj.setId(json_data.getString("id"));
                            dataobj.setSchedule_id(json_data.getString("schedule_id"));
                            dataobj.setCust_name(json_data.getString("cust_name"));
                            // Address and city are joined with " , "; for example, Main St and
                            // Town give "Main St , Town".
                            dataobj.setCust_address(json_data.getString("cust_address") + " , "+json_data.getString("cust_city"));
                            dataobj.setCust_phone(json_data.getString("cust_phone"));
                            dataobj.setDescription_first(json_data.getString("description_first"));
                            dataobj.setDescription_last(json_data.getString("description_last"));
                            dataobj.setType(json_data.getString("type"));
                            dataobj.setDate(json_data.getString("date"));
                            dataobj.setStatus(json_data.getString("status"));

                            results.add(dataobj);
                        }

                        //Creating a Recycler View adapter with the ArrayList
                        mRecyclerView.setLayoutManager(mLayoutManager);
                        // Each successful reply replaces the adapter with a new one holding
                        // exactly the returned rows.
                        mAdapter = new PimproTaskAdapter(results);
                        mRecyclerView.setAdapter(mAdapter);

                    } else {
                        // On a non-success status the error text goes into the date field of a
                        // single row, so the list shows the message in place of tasks.
                        error_detail = json.getString("error_detail");
                        PimproTaskData dataobj = new PimproTaskData();
                        dataobj.setDate(error_detail);
                        results.add(dataobj);

                        //Creating a Recycler View adapter with the ArrayList
                        mRecyclerView.setLayoutManager(mLayoutManager);
                        mAdapter = new PimproTaskAdapter(results);
                        mRecyclerView.setAdapter(mAdapter);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

                Toast.makeText(getBaseContext(), "Error ,please contact administrator", Toast.LENGTH_SHORT).show();
            }
            // Dismissed on every path, including after the catch toast.
            dialog.dismiss();
        }
    }

}
