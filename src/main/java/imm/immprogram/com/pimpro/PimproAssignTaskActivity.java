/*
 * Lets a user pick a team member and assign one scheduled job to them. onCreate swaps in the
 * confirm layout, reads schedule_id, jadwal_header_id and referenceActivity from the intent
 * extras, and starts up to three background requests. A duplicate-assignment check runs when
 * referenceActivity is pimproNotif, and a fetch of the job detail runs too, both only with a
 * non-empty schedule_id. The team list request fills the spinner. spinnerMap, filled by the team
 * reply, links spinner positions to the ids the OK button sends after the user confirms. The
 * shared dialog field holds whichever ProgressDialog was created last, and referenceActivity
 * decides where back navigation leads.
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
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import imm.immprogram.com.Lib.AssignTeknisiApi;
import imm.immprogram.com.Lib.DetailScheduleApi;
import imm.immprogram.com.Lib.ListTaskPimproApi;
import imm.immprogram.com.Lib.ListTeamPimproApi;
import imm.immprogram.com.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PimproAssignTaskActivity extends PimproActivity {

    /**
     * Replaced by the constructors of AssignTaskTeknisiAsyn and CheckPimproTaskAsyn, so each later
     * show or dismiss acts on the most recently created progress dialog.
     */
    ProgressDialog dialog;
    String jadwal_header_id;
    String schedule_id;
    String referenceActivity;
    /**
     * Null until a successful team reply; keys are spinner positions as strings ("0", "1", ...),
     * values are the ids sent with the assignment.
     */
    HashMap<String, String> spinnerMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setTitle("Penugasan Teknisi");
        int actionBarHeight = getActionBarHeight();
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The top margin equals the action bar height so the inflated content starts below the
        // action bar instead of under it.
        layoutParams.setMargins(0, actionBarHeight, 0, 0);

        // The content view is swapped in place: its index in parent is kept, the old view and the
        // child right after it are removed, and the new layout goes back at the same index so
        // sibling order stays the same.
        final int index = parent.indexOfChild(viewContentMain);
        parent.removeView(viewContentMain);
        if (parent.getChildAt(index+1) != null) {
            parent.removeViewAt(index+1);
        }
        viewContentMain = getLayoutInflater().inflate(R.layout.activity_pimpro_notifikasi_confirm, parent, false);
        viewContentMain.setLayoutParams(layoutParams);
        parent.addView(viewContentMain, index);

        // When offline, OK replaces this screen with a new one for the same extras, while this
        // instance still goes on to start its requests below.
        if (!isOnline()) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            dialog.dismiss();
                            // move to PimproAssignTaskActivity.class
                            Intent pimproList = new Intent(getBaseContext(), PimproAssignTaskActivity.class).putExtras(getIntent());
                            startActivity(pimproList);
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

        schedule_id = this.getIntent().getExtras().getString("schedule_id");
        System.out.println("schedule id:"+schedule_id);
        jadwal_header_id = this.getIntent().getExtras().getString("jadwal_header_id");
        System.out.println("jadwal_header_id id:"+jadwal_header_id);
        referenceActivity = this.getIntent().getExtras().getString("referenceActivity");
        System.out.println("referenceActivity id:"+referenceActivity);

        Button clickButton = findViewById(R.id.btnNotifOk);
        // Kept disabled until the team list reply has filled spinnerMap and the spinner, which
        // enables it when the team has a member; a click before that would find no selection.
        clickButton.setEnabled(false);
        clickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Spinner spinner = findViewById(R.id.spinnerTeknisi);
                final String name = spinner.getSelectedItem().toString();
                // spinnerMap is keyed by spinner position, so team members who share a name keep
                // their own ids.
                final String id = spinnerMap.get(String.valueOf(spinner.getSelectedItemPosition()));

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // The request runs only on Ya; Tidak just dismisses the dialog, so
                                // nothing is sent.
                                AssignTaskTeknisiAsyn task = new AssignTaskTeknisiAsyn(jadwal_header_id, id);
                                task.execute();
                                System.out.println("assing ke :"+name+", id :"+id);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(PimproAssignTaskActivity.this);
                builder.setCancelable(false);
                builder.setMessage("Apakah anda yakin untuk memberikan tugas ke teknisi '"+name+"' ?")
                        .setPositiveButton("Ya", dialogClickListener)
                        .setNegativeButton("Tidak", dialogClickListener)
                        .show();
            }
        });

        // cek pekerjaan yang sama apakah sudah dikerjakan oleh teknisi yang berbeda
        if(schedule_id!=null && !schedule_id.isEmpty()){
            // The check for a job already given to another technician runs only when arriving from
            // the notification list; the detail fetch below runs for any caller with a
            // schedule_id.
            if(referenceActivity.equalsIgnoreCase("pimproNotif")){
                CheckPimproTaskAsyn checkTask = new CheckPimproTaskAsyn(schedule_id);
                checkTask.execute();
            }

            // ambil detail jadwal
            GetScheduleDetailAsyn detailSchedule = new GetScheduleDetailAsyn();
            detailSchedule.execute();
        }

        // isi daftar teknisi
        GetNotificationDetailAsyn notifAsyn = new GetNotificationDetailAsyn();
        // The team list is loaded whether or not schedule_id is set, because the spinner and the
        // OK button depend only on it.
        notifAsyn.execute();
    }

    @Override
    public void onBackPressed(){
        Intent changeActivity;

        // Pressing back returns to the screen named by referenceActivity: pimproNotif and
        // pimproWork open those lists, and any other value goes to the home screen. The async
        // replies also call this method to leave the screen.
        if(referenceActivity.equalsIgnoreCase("pimproNotif")){
            changeActivity = new Intent(getBaseContext(), PimproNotifActivity.class);
        } else if (referenceActivity.equalsIgnoreCase("pimproWork")){
            changeActivity = new Intent(getBaseContext(), PimproListWorkActivity.class);
        } else {
            changeActivity = new Intent(Intent.ACTION_MAIN);
            changeActivity.addCategory(Intent.CATEGORY_HOME);
        }

        startActivity(changeActivity);
        finish();
    }

    /**
     * Returns true when an active network exists and is connected or connecting; this does not
     * tell whether the server itself answers.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Sends the assignment of one job header to one team member and shows the outcome in a dialog;
     * the ids come from the constructor and the execute params are not used.
     */
    class AssignTaskTeknisiAsyn extends AsyncTask<String, Void, String> {

        String pegawai_master_id;
        String jadwal_header_id;

        public AssignTaskTeknisiAsyn(String jadwal_header_id, String pegawai_master_id) {

            this.jadwal_header_id = jadwal_header_id;
            this.pegawai_master_id = pegawai_master_id;

            // The dialog is created here, not in onPreExecute, and stored in the shared activity
            // field, replacing any earlier progress dialog reference.
            dialog = new ProgressDialog(PimproAssignTaskActivity.this);
        }

        @Override
        protected void onPreExecute() {

            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle("IMM Program");
            dialog.setMessage("Mengirim data ke server...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            AssignTeknisiApi task = new AssignTeknisiApi();
            task.fill_attributes(jadwal_header_id, pegawai_master_id);
            return task.execute();
        }

        @Override
        protected void onPostExecute(String result) {

            ArrayList<Object> results = new ArrayList<Object>();

            try {

                // A reply that is not a JSON object, or that lacks status or error_detail, throws
                // and ends in the toast of the catch block.
                JSONObject json = new JSONObject(result);
                if (json != null) {
                    String status = json.getString("status");
                    String error_detail = json.getString("error_detail");

                    // Only a status of success, in any letter case, counts; any other value shows
                    // the retry message.
                    if(status.equalsIgnoreCase("success")){
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        dialog.dismiss();
                                        // move to PimproNotifActivity.class
                                        Intent notifActivity = new Intent(getBaseContext(), PimproNotifActivity.class);
                                        startActivity(notifActivity);

                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(PimproAssignTaskActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("Pemberian tugas ke teknisi berhasil.")
                                .setPositiveButton("OK", dialogClickListener)
                                .show();

                    } else {
                        System.out.println("error is :"+error_detail);
                        dialog.dismiss();

                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(PimproAssignTaskActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("Tugas gagal dikirim ke teknisi. Harap cek koneksi internet anda dan ulangi penugasan ke teknisi.")
                                .setPositiveButton("OK", dialogClickListener)
                                .show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

                Toast.makeText(getBaseContext(), "Error ,please contact administrator", Toast.LENGTH_LONG)
                        .show();
            }
            // Runs on every path, including after the catch; in the failure branch the dialog was
            // already dismissed once above.
            dialog.dismiss();
        }
    }

    /**
     * Fetches the detail of schedule_id. A pending schedule has its detail shown in the content
     * text, and any other state closes the screen through onBackPressed.
     */
    class GetScheduleDetailAsyn extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            DetailScheduleApi api = new DetailScheduleApi();
            api.fill_attributes(schedule_id);
            return api.execute();

        }

        @Override
        protected void onPostExecute(String result) {

            ArrayList<Object> results = new ArrayList<Object>();

            try {

                JSONObject json = new JSONObject(result);
                if (json != null) {
                    String statuschedule = json.getString("statuschedule");
                    String detailschedule = json.getString("detailschedule");
                    String status = json.getString("status");
                    String error_detail = json.getString("error_detail");

                    if(status.equalsIgnoreCase("success")){
                        // Only a pending schedule can still be assigned, so any other status sends
                        // the user back.
                        if(statuschedule.equalsIgnoreCase("pending")){
                            // update text view pesan
                            TextView textContent = viewContentMain.findViewById(R.id.textViewContent);
                            // detailschedule is HTML markup from the server, rendered into styled
                            // text by Html.fromHtml.
                            textContent.setText(Html.fromHtml(detailschedule));

                        } else {
                            //Close activity
                            onBackPressed();
                        }
                    } else {
                        Toast.makeText(getBaseContext(), "Error ,please contact administrator", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

                Toast.makeText(getBaseContext(), "Error ,please contact administrator", Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Fetches the task list for the logged-in user and looks for the entry with this schedule_id
     * to see whether it was already handed out.
     */
    class CheckPimproTaskAsyn extends AsyncTask<String, Void, String> {
        String schedule_id;

        public CheckPimproTaskAsyn(String schedule_id) {
            this.schedule_id = schedule_id;
            dialog = new ProgressDialog(PimproAssignTaskActivity.this);
        }

        @Override
        protected void onPreExecute() {

            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle("IMM Program");
            dialog.setMessage("Mengecek pekerjaan...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // The id sent to the API is the sixth colon-separated field of the User preference
            // string; for example, a:b:c:d:e:42 gives 42.
            String pegawai_master_id = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("User", "").split(":")[5];

            ListTaskPimproApi task = new ListTaskPimproApi();
            task.fill_attributes(pegawai_master_id);
            return task.execute();

        }

        @Override
        protected void onPostExecute(String result) {

            System.out.println(result);
            int error = 0;
            String error_msg = null;

            try {

                JSONObject json = new JSONObject(result);
                if (json != null) {
                    JSONArray arr_result = json.getJSONArray("listtask");
                    String status = json.getString("status");
                    String error_detail = json.getString("error_detail");

                    if(status.equalsIgnoreCase("success")){
                        // Stops at the first entry whose trimmed schedule_id equals ours; for
                        // example, " 12 " matches "12". That entry counts as already assigned when
                        // description_last is anything but "-". If no entry matches, error stays
                        // 0.
                        for (int i = 0; i < arr_result.length(); i++) {
                            JSONObject json_data = arr_result.getJSONObject(i);

                            if(json_data.getString("schedule_id").trim().equals(schedule_id.trim())){

                                if(!json_data.getString("description_last").equals("-")){
                                    error++;
                                    error_msg = "Pekerjaan ini sudah diberikan ke teknisi";
                                }
                                break;
                            }
                        }
                    } else {
                        // A non-success status is treated as a failed check and also blocks
                        // assignment.
                        error++;
                        error_msg = "Tidak berhasil mendapatkan pekerjaan. Pekerjaan ini sudah diberikan ke teknisi";
                    }
                }
            } catch (Exception e) {
                // A parse failure only shows a toast; error stays 0, so no blocking dialog appears
                // and the screen stays open.
                e.printStackTrace();

                Toast.makeText(getBaseContext(), "Error ,please contact administrator", Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();

            if(error>0){
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // OK leaves the screen through onBackPressed, so a job flagged
                                // here cannot be assigned from this instance.
                                onBackPressed();
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(PimproAssignTaskActivity.this);
                builder.setCancelable(false);
                builder.setMessage(error_msg)
                        .setPositiveButton("OK", dialogClickListener)
                        .show();
            }
        }
    }

    /**
     * Loads the user's team and fills the technician spinner; only this reply enables the OK
     * button.
     */
    class GetNotificationDetailAsyn extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            // Uses the same sixth colon-separated field of the User preference as the duplicate
            // check.
            String pegawai_master_id = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("User", "").split(":")[5];

            ListTeamPimproApi teamPimpro = new ListTeamPimproApi();
            teamPimpro.fill_attributes(pegawai_master_id);
            return teamPimpro.execute();

        }

        @Override
        protected void onPostExecute(String result) {

            ArrayList<Object> results = new ArrayList<Object>();

            try {

                JSONObject json = new JSONObject(result);
                if (json != null) {
                    JSONArray arr_result = json.getJSONArray("listpimpro");
                    String status = json.getString("status");
                    String error_detail = json.getString("error_detail");

                    if(status.equalsIgnoreCase("success")){

                        Spinner spinner = findViewById(R.id.spinnerTeknisi);
                        String[] spinnerArray =  new String[arr_result.length()];
                        spinnerMap = new HashMap<String, String>();

                        for (int i = 0; i < arr_result.length(); i++) {
                            JSONObject json_data = arr_result.getJSONObject(i);

                            String pegawai_master_id = json_data.getString("pegawai_master_id");
                            String pegawai_name = json_data.getString("pegawai_name");

                            // Position i in spinnerArray and key String.valueOf(i) in spinnerMap
                            // refer to the same entry. For example, entries [{p1, N1}, {p2, N2}]
                            // give spinner rows N1, N2 and the map {"0"->p1, "1"->p2}.
                            spinnerMap.put(String.valueOf(i), pegawai_master_id);
                            spinnerArray[i] = pegawai_name;
                        }

                        ArrayAdapter<String> adapter =
                                new ArrayAdapter<String>(PimproAssignTaskActivity.this,
                                        android.R.layout.simple_spinner_item, spinnerArray);

                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(adapter);

                        //enable button OK
                        Button clickButton = findViewById(R.id.btnNotifOk);
                        // An empty team leaves the button disabled, since there would be no
                        // selection to read.
                        clickButton.setEnabled(arr_result.length() > 0);

                    } else {
                        Toast.makeText(getBaseContext(), "Error ,please contact administrator", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                // On a parse failure the spinner, spinnerMap and button keep their previous state.
                Toast.makeText(getBaseContext(), "Error ,please contact administrator", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
