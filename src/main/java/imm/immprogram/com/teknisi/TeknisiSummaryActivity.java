/*
 * Shows the closing screen for a technician's scheduled job and sends its result to a server. It
 * puts a summary form in place of the current content, loads the customer's name and address for
 * the saved schedule id, and waits for a status choice and a description. After the user confirms,
 * choosing "Selesai" validates the form and sends the description as an update, then opens the
 * signature screen. Any other choice sends a cancel request and then opens the notification
 * screen. Three AsyncTasks do the network calls off the UI thread and share one progress dialog
 * field, and each step's result is kept in default SharedPreferences.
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
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import imm.immprogram.com.Lib.CancelScheduleApi;
import imm.immprogram.com.Lib.DetailScheduleApi;
import imm.immprogram.com.Lib.UpdateDescriptionScheduleApi;
import imm.immprogram.com.R;

import org.json.JSONObject;

public class TeknisiSummaryActivity extends TeknisiActivity {

    /**
     * Shared progress dialog. Each task constructor below puts a new instance here, and each
     * task's onPreExecute and onPostExecute use whatever the field holds at that moment, so it
     * always points at the dialog of the most recently constructed task.
     */
    ProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set judul Default
        this.setTitle("Kesimpulan");

        //Setting content view

        int actionBarHeight = getActionBarHeight();

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(0, actionBarHeight, 0, 0);
        // The summary layout is added back at the same child index so it takes the old content's
        // place; the child right after the old content, if there is one, is removed too.
        int index = parent.indexOfChild(viewContentMain);
        parent.removeView(viewContentMain);
        if (parent.getChildAt(index + 1) != null) {
            parent.removeViewAt(index + 1);
        }

        //Inflate Layout
        viewContentMain = getLayoutInflater().inflate(R.layout.activity_teknisi_summary, parent, false);
        parent.addView(viewContentMain, index);
        //cek koneksi internet
        if (!isOnline()) {


            // When offline, this non-cancelable alert is shown, but onCreate still goes on to
            // build the form and start the detail load underneath it.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            dialog.dismiss();
                            // OK replaces this activity with a fresh instance to retry.
                            Intent i=new Intent(getBaseContext(),TeknisiSummaryActivity.class);
                            startActivity(i);
                            // Finishing removes the failed instance, so Back from the new instance
                            // does not return to it.
                            finish();
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage("Tidak dapat tersambung dengan koneksi internet. Pilih OK untuk memuat ulang halaman ini.").setPositiveButton("OK", dialogClickListener)
                    .show();
        }

        //let populate data from spinnerItemsTeknisiSummary
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.spinnerItemsTeknisiSummary, R.layout.my_spinner);
        //Let's setting up Spinner

        final Spinner spinner = findViewById(R.id.spinTaskType);
        // The items come from a string-array resource; the selected text is read only when the OK
        // button is pressed.
        spinner.setAdapter(adapter);


        Button clickButton = findViewById(R.id.btnSummaryOk);
        clickButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is captured when the button is pressed, before the confirmation
                // appears, and is later compared with "Selesai" ignoring case.
                final String name=spinner.getSelectedItem().toString();
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // Each check runs only while error is still 0, so error ends at 0
                                // or 1 and error_msg holds the first failing field. For example,
                                // with an empty name and an empty address, the toast shows only
                                // the name message.
                                int error=0;
                                String error_msg=null;

                                EditText txtCustName=viewContentMain.findViewById(R.id.txtcustomername);
                                EditText txtCustAddress=viewContentMain.findViewById(R.id.txtcustomeraddress);
                                EditText txtCustDesc=viewContentMain.findViewById(R.id.txtcustomerdesc);

                                String customer_name=txtCustName.getText().toString().trim();
                                String customer_address=txtCustAddress.getText().toString().trim();
                                String customer_desc=txtCustDesc.getText().toString().trim();

                                if(error==0 && customer_name.length()==0){
                                    error++;
                                    error_msg="Nama customer tidak boleh kosong";
                                }

                                if(error==0 && customer_address.length()==0){
                                    error++;
                                    error_msg="Alamat customer tidak boleh kosong";
                                }

                                if(error==0 && customer_desc.length()==0){
                                    error++;
                                    error_msg="Keterangan tidak boleh kosong";
                                }
                                //Kirim sesuai status yang dipilih
                                if(name.equalsIgnoreCase("Selesai")){
                                    if(error==0){
                                        UpdateDescriptionAsyn task=new UpdateDescriptionAsyn(customer_desc);
                                        task.execute();
                                    }else{
                                        Toast.makeText(TeknisiSummaryActivity.this,error_msg,Toast.LENGTH_LONG).show();
                                    }
                                }else{
                                    CancelScheduleAsyn task=new CancelScheduleAsyn(customer_desc);
                                    task.execute();
                                }

                                break;

                            // Choosing "Tidak" only closes the confirmation; the form and its
                            // entered values stay as they are.
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(TeknisiSummaryActivity.this);
                builder.setCancelable(false);
                // Because the dialog is not cancelable, only "Ya" or "Tidak" can close it.
                builder.setMessage("Apakah data yang diinput sudah benar ?").setPositiveButton("Ya", dialogClickListener)
                        .setNegativeButton("Tidak", dialogClickListener).show();
            }
        });

        //load schedule detail
        //untuk mengambil detail jadwal
        GetScheduleDetailAsyn task=new GetScheduleDetailAsyn();
        // The detail load starts last, after the button listener is set, and runs even when the
        // offline alert is showing.
        task.execute();

    }//end onCreate

    @Override
    public void onBackPressed() {
        // Back finishes this screen and opens the launcher home screen instead of returning to the
        // previous activity in the stack.
        this.finish();
        Intent i=new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }


    //fungsi untuk mendapatkan status koneksi intrnet
    private boolean isOnline() {
        // getActiveNetworkInfo returns null when there is no active network. A network that is
        // still connecting also counts as online, so this can return true before the link can
        // carry data.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }



    /*
       ---------- Backend processing
    */
    class CancelScheduleAsyn extends AsyncTask<String, Void, String>{
        /**
         * The description is sent to the server and quoted in the success message.
         */
        String description;
        public CancelScheduleAsyn(String description){
            this.description=description;
            // Creating the dialog here means it exists before execute() calls onPreExecute, which
            // configures and shows it.
            dialog=new ProgressDialog(TeknisiSummaryActivity.this);
        }
        protected void onPreExecute() {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle("IMM Program");
            dialog.setMessage("Mengirim data ke server...");

            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The schedule id is read from default SharedPreferences under "scheduleId"; if the
            // key is absent, the empty string is sent.
            String penjadwalan_id= PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("scheduleId", "");
            CancelScheduleApi api=new CancelScheduleApi();
            api.fill_attributes(penjadwalan_id,description);
            // The returned string is handed unchanged to onPostExecute, which runs on the UI
            // thread.
            return api.execute();
        }

        protected void onPostExecute(String result) {
            try{
                // A null result or one that is not a JSON object makes this throw, and so does a
                // missing "status" or "error_detail" key in getString. Each of these cases lands
                // in the catch and shows a toast.
                JSONObject json = new JSONObject(result);
                if(json!=null){
                    String status=json.getString("status");
                    String error_detail=json.getString("error_detail");

                    if(status.equalsIgnoreCase("success")){
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        SharedPreferences.Editor editor = sharedPref.edit();
                        // Resetting taskActive and taskStep to "0" marks that no task is in
                        // progress; commit writes synchronously before the alert is shown.
                        editor.putString("taskActive", "0");
                        editor.putString("taskStep", "0");
                        editor.commit();
                        dialog.dismiss();
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // OK opens the notification screen on top; this activity
                                        // is not finished here.
                                        startActivity(new Intent(TeknisiSummaryActivity.this, TeknisiNotifActivity.class));
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(TeknisiSummaryActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("Tugas selesai. Pekerjaan ini dibatalkan karena '"+description+"'").setPositiveButton("OK", dialogClickListener)
                                .show();
                    }else{
                        // The server's error detail goes only to standard output; the user sees a
                        // generic failure message.
                        System.out.println("error detail :"+error_detail);
                        dialog.dismiss();
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(TeknisiSummaryActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("Data gagal dikirm ke server, harap ulangi buka halaman ini .").setPositiveButton("OK", dialogClickListener)
                                .show();
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
                Toast.makeText(TeknisiSummaryActivity.this.getBaseContext(),"Error ,please contact administrator",Toast.LENGTH_SHORT).show();
            }

            // This runs after every branch, including the catch, so the progress dialog is also
            // closed after an exception; branches that already dismissed it call dismiss a second
            // time.
            dialog.dismiss();
        }
    }

    //untuk update description
    class UpdateDescriptionAsyn extends AsyncTask<String, Void, String>{
        String description;
        public UpdateDescriptionAsyn(String description){
            this.description=description;
            // The shared dialog field is replaced here as well, before onPreExecute shows it.
            dialog=new ProgressDialog(TeknisiSummaryActivity.this);
        }
        protected void onPreExecute() {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle("IMM Program");
            dialog.setMessage("Mengirim data ke server...");

            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The same "scheduleId" key as the cancel task, with an empty-string fallback.
            String penjadwalan_id= PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("scheduleId", "");
            UpdateDescriptionScheduleApi api=new UpdateDescriptionScheduleApi();
            api.fill_attributes(penjadwalan_id,description);
            return api.execute();
        }

        protected void onPostExecute(String result) {
            try{
                JSONObject json = new JSONObject(result);
                if(json!=null){
                    String status=json.getString("status");
                    String error_detail=json.getString("error_detail");

                    if(status.equalsIgnoreCase("success")){
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        SharedPreferences.Editor editor = sharedPref.edit();
                        // taskStep "3" and the saved description record progress for the signature
                        // step; the signature screen then starts on top of this still-open
                        // activity.
                        editor.putString("taskStep", "3");
                        editor.putString("taskDescription", description);
                        editor.commit();

                        startActivity(new Intent(TeknisiSummaryActivity.this, TeknisiSummarySignatureActivity.class));
                        dialog.dismiss();



                    }else{
                        System.out.println("error detail :"+error_detail);
                        dialog.dismiss();
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(TeknisiSummaryActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("Data gagal dikirm ke server, harap ulangi buka halaman ini .").setPositiveButton("OK", dialogClickListener)
                                .show();
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
                Toast.makeText(TeknisiSummaryActivity.this.getBaseContext(),"Error ,please contact administrator",Toast.LENGTH_SHORT).show();
            }

            // This runs on every path, including the catch, so the progress dialog never stays
            // open after the update result arrives.
            dialog.dismiss();
        }
    }

    //Backend
    class GetScheduleDetailAsyn extends AsyncTask<String, Void, String> {

        public GetScheduleDetailAsyn(){
            // The dialog is created in the constructor, before execute() runs, in the same way as
            // the other two tasks.
            dialog=new ProgressDialog(TeknisiSummaryActivity.this);
        }
        protected void onPreExecute() {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle("IMM Program");
            dialog.setMessage("Load data...");

            dialog.show();
        }


        @Override
        protected String doInBackground(String... params) {
            // The detail request uses the same saved schedule id; an absent key sends the empty
            // string.
            String penjadwalan_id = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("scheduleId","");
            DetailScheduleApi api=new DetailScheduleApi();
            api.fill_attributes(penjadwalan_id);
            return api.execute();
        }

        protected void onPostExecute(String result) {
            try {

                // customer_name and customer_address are read before status, so a failure response
                // without them throws here. For example, {"status":"failed","error_detail":"x"}
                // fails at customer_name and shows the toast instead of the failure alert.
                JSONObject json =new JSONObject(result);
                if(json!=null){
                    String customer_name=json.getString("customer_name");
                    String customer_address=json.getString("customer_address");
                    String status=json.getString("status");
                    String error_detail=json.getString("error_detail");
                    if(status.equalsIgnoreCase("success")){
                        //Sukses, tampilkan data customer
                        EditText txtCustName=viewContentMain.findViewById(R.id.txtcustomername);
                        txtCustName.setText(customer_name);
                        EditText txtCustAddress=viewContentMain.findViewById(R.id.txtcustomeraddress);
                        txtCustAddress.setText(customer_address);
                        EditText txtCustDesc=viewContentMain.findViewById(R.id.txtcustomerdesc);
                        // Focus moves to the description, which is the one field the server
                        // response does not fill.
                        txtCustDesc.requestFocus();


                    }else{
                        // On failure the name and address fields stay as they were, and the user
                        // is told to reopen the page.
                        System.out.println("error detail :"+error_detail);
                        dialog.dismiss();
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(TeknisiSummaryActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("Data gagal dimuat, harap ulangi buka halaman ini .").setPositiveButton("OK", dialogClickListener)
                                .show();
                    }

                }

            }catch (Exception ex){
                ex.printStackTrace();
                Toast.makeText(TeknisiSummaryActivity.this.getBaseContext(),"Error ,please contact administrator",Toast.LENGTH_SHORT).show();
            }
            // This closes the progress dialog after success, failure or exception; on the failure
            // branch it is a second dismiss call.
            dialog.dismiss();
        }
    }



}
