/*
 * Signs a user in, then registers the device for push messages before opening a screen chosen by
 * the user's role. A login click starts a chain of AsyncTasks, each started from the previous
 * one's onPostExecute: the login request, a Play Services check, a stored-token lookup or a fresh
 * token fetch, a device check with the server and, if the server reports another status, a device
 * update. The tasks share the activity's progress dialog and two preference stores: the default
 * one holds the user record string, and one named after SplashActivity holds the push token and
 * the app version it was saved under. The role field of the user record opens TeknisiNotifActivity
 * for "SPV" and PimproNotifActivity otherwise.
 */
package imm.immprogram.com;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import imm.immprogram.com.Lib.CheckDeviceApi;
import imm.immprogram.com.Lib.LoginApi;
import imm.immprogram.com.Lib.UpdatedeviceApi;
import imm.immprogram.com.pimpro.PimproNotifActivity;
import imm.immprogram.com.teknisi.TeknisiNotifActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Shared by all inner tasks: each LoginAsyncTask replaces it, and the later tasks in the chain
     * retitle or dismiss whichever dialog the latest login created.
     */
    ProgressDialog dialog ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        final EditText edt_username,edt_password;
        final Button login;

        edt_username = findViewById(R.id.edt_username);
        edt_password = findViewById(R.id.edt_password);
        login = findViewById(R.id.btn_login);

        // The keyboard's done action in the password field takes the same path as tapping the
        // login button; any other action returns false so the system handles it.
        edt_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Both fields are trimmed, so input made only of spaces counts as empty and
                    // gets the toast without any request being sent.
                    String username = edt_username.getText().toString().trim();
                    String password = edt_password.getText().toString().trim();
                    if(username.length()==0 || password.length()==0) {
                        Toast.makeText(getBaseContext() ,"Username atau password harus diisi", Toast.LENGTH_LONG).show();
                    }else{
                        // Each valid click builds a new task, because an AsyncTask instance can be
                        // executed only once.
                        LoginAsyncTask login = new LoginAsyncTask(LoginActivity.this ,username,password);
                        login.execute();

                    }
            }
        });

        // Checked once at creation; when no network is active or connecting, the user gets a
        // prompt that cannot be cancelled.
        if(!isOnline()) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            //Yes button clicked
                            dialog.dismiss();
                            // OK reloads the screen by starting a new LoginActivity and finishing
                            // this one, so the new instance's onCreate runs the network check
                            // again.
                            Intent loginIntent = new Intent(getBaseContext(), LoginActivity.class);
                            startActivity(loginIntent);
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
    }

    /**
     * Reads the installed versionCode, which is saved next to the push token so getRegistrationId
     * can tell when the app was upgraded; a NameNotFoundException is rethrown as an unchecked
     * RuntimeException.
     */
    private int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which yields false here just
     * like a network that is neither connected nor connecting.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if(netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Fetches a new push token off the UI thread, then passes it to RegisterDeviceAsyn and saves
     * it locally; it runs only when getRegistrationId found no usable stored token.
     */
    class RegisterInBackground extends AsyncTask<String, Void, String> {
        LoginActivity activity;
        String username;

        public RegisterInBackground(LoginActivity activity, String username){
            super();
            this.activity = activity;
            this.username = username;
        }

        @Override
        protected String doInBackground(String... params) {
            String msg = "";

            try {

                GoogleCloudMessaging.getInstance(getApplicationContext());
                // The instance ID is deleted first, so the token requested next is issued for a
                // new instance ID rather than being an earlier token returned again.
                InstanceID.getInstance(getApplicationContext()).deleteInstanceID();
                msg = InstanceID.getInstance(getApplicationContext()).getToken(App.SENDER_ID,GoogleCloudMessaging.INSTANCE_ID_SCOPE);
                System.out.println("reg id from token is :"+msg);

            }catch (IOException ex) {
                ex.printStackTrace();
                // Any failure yields null, which onPostExecute reports as a connection problem.
                msg = null;
            }catch (Exception ex) {
                ex.printStackTrace();
                msg = null;
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {
            // On null the progress dialog is closed and the user stays on the form; no device
            // registration is started.
            if (msg == null) {
                dialog.dismiss();
                Toast.makeText(getBaseContext(), "Tidak dapat tersambung dengan server. Harap periksa kembali koneksi internet anda.", Toast.LENGTH_LONG).show();
                return;
            }
            // Brand and model are joined with no separator, e.g. brand "acme" and model "X1" give
            // "acmeX1"; this string and the OS release are sent to the server.
            final String device = Build.BRAND + Build.MODEL;
            final String os     = Build.VERSION.RELEASE;

            RegisterDeviceAsyn register_asyn = new RegisterDeviceAsyn(activity,msg,device,os,username);
            register_asyn.execute();

            // The token is saved as soon as the server check has been started, without waiting for
            // its reply, so the next login reuses it through getRegistrationId.
            storeRegistrationId(getApplicationContext(), msg);
            System.out.println(msg);
        }

        /**
         * Saves the token together with the current versionCode; getRegistrationId discards the
         * token once those two versions differ. commit writes synchronously.
         */
        private void storeRegistrationId(Context context, String regId) {
            final SharedPreferences prefs = getGCMPreferences(context);
            int appVersion = getAppVersion(context);
            Log.i(App.TAG, "Saving regId on app version " + appVersion);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(App.PROPERTY_REG_ID, regId);
            editor.putInt(App.PROPERTY_APP_VERSION, appVersion);
            editor.commit();
        }
        /**
         * Uses the same preference file name as checkPlayServicesAsyncTask.getGCMPreferences, so a
         * token saved here is the one read there.
         */
        private SharedPreferences getGCMPreferences(Context context) {
            return getSharedPreferences(SplashActivity.class.getSimpleName(),
                    Context.MODE_PRIVATE);
        }
    }

    /**
     * Runs once the user confirms moving the account to this device, sending the token, device
     * string, OS release and username to the update endpoint.
     */
    class UpdateLinkedDeviceAsyncTask extends AsyncTask< String ,Void, String> {
        String regid;
        String device;
        String os;
        String username;
        LoginActivity activity;
        AlertDialog.Builder builder;
        String[] userdatatemp;

        public UpdateLinkedDeviceAsyncTask( LoginActivity activity,String regid, String device,String os, String username) {
            super();
            this.activity=activity;
            this.regid      = regid;
            this.device = device;
            this.os     = os;
            this.username  = username;
        }
        @Override
        protected String doInBackground(String... params) {
            UpdatedeviceApi updtask = new UpdatedeviceApi();
            updtask.fill_attributes(regid, device, os, username);
            return updtask.executeUpdateDevice();
        }

        @Override
        protected void onPostExecute(String json) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
                // The next screen depends only on the role stored at login; the reply is printed
                // but not inspected. Index 4 is the fifth colon-separated field (jabatan), so a
                // record such as "A:B:C:D:SPV:7" opens TeknisiNotifActivity.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                String[] userdatatemp = preferences.getString("User","").split(":");
                if(userdatatemp[4].equals("SPV")){
                    Intent menuIntent = new Intent(getBaseContext(), TeknisiNotifActivity.class);
                    startActivity(menuIntent);
                    finish();
                }else{
                    Intent menuIntent = new Intent(getBaseContext(), PimproNotifActivity.class);
                    startActivity(menuIntent);
                    finish();
                }

            System.out.println(json);

        }

    }

    /**
     * Asks the server whether this token, device and user are already linked, then routes by the
     * status in the reply.
     */
    class RegisterDeviceAsyn extends AsyncTask< String ,Void, String> {
        String regid;
        String device;
        String os;
        String username;
        LoginActivity activity;
        AlertDialog.Builder builder;
        String[] userdatatemp;

        public RegisterDeviceAsyn( LoginActivity activity,String regid, String device,String os, String username) {
            super();
            this.activity=activity;
            this.regid      = regid;
            this.device = device;
            this.os     = os;
            this.username  = username;
        }
        @Override
        protected String doInBackground(String... params) {
            CheckDeviceApi regtask = new CheckDeviceApi();
            regtask.fill_attributes(regid,device,os,username);
            return regtask.executeCheckDevice();
        }

        @Override
        protected void onPostExecute(String json) {
            System.out.println(json);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            try {
                // A failed call gives an empty reply: no object, and the connection-failed dialog.
                JSONObject resultobj = null;
                try {
                    // A parse failure is only printed; resultobj stays null and the
                    // connection-failed branch below handles it.
                    resultobj = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final AlertDialog alert;
                builder = new AlertDialog.Builder(LoginActivity.this);
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                userdatatemp = preferences.getString("User","").split(":");
                    if(resultobj!=null) {
                        // "registered" and "same" both let the user go straight to the role
                        // screen; any other status value leads to the prompt about moving the user
                        // to this device.
                        if(resultobj.getString("status").equals("registered") || resultobj.getString("status").equals("same")){
                            if(userdatatemp[4].equals("SPV")){
                                Intent menuIntent = new Intent(getBaseContext(), TeknisiNotifActivity.class);
                                startActivity(menuIntent);
                                finish();
                            }else{
                                Intent menuIntent = new Intent(getBaseContext(), PimproNotifActivity.class);
                                startActivity(menuIntent);
                                finish();
                            }
                        }else{
                            builder.setMessage("User anda sebelumnya sudah terdaftar pada perangkat lain. Data anda akan otomatis dipindahkan ke perangkat ini")
                                    .setTitle("User Terhubung")
                                    .setCancelable(false)
                                    .setPositiveButton("Ok",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                    // Confirming reuses this task's token, device, OS
                                                    // and username for the update call; the dialog
                                                    // cannot be cancelled and offers no other button.
                                                    UpdateLinkedDeviceAsyncTask updatetask = new UpdateLinkedDeviceAsyncTask( activity,regid, device,os, username);
                                                    updatetask.execute();
                                                    dialog.cancel();
                                                }
                                            });
                            alert = builder.create();
                            alert.show();
                        }
                    }else{
                        builder.setMessage("Tidak dapat tersambung dengan server. Harap periksa kembali koneksi internet anda.")
                                .setTitle("Koneksi gagal!")
                                .setCancelable(false)
                                .setNegativeButton("Ok",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                                // As with the offline prompt in onCreate, OK
                                                // restarts LoginActivity so the user can try again.
                                                Intent loginIntent = new Intent(getBaseContext(), LoginActivity.class);
                                                startActivity(loginIntent);
                                                finish();
                                            }
                                        });
                        alert = builder.create();
                        alert.show();
                    }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends the credentials to the login endpoint, stores the returned user record, and starts the
     * push registration chain.
     */
    class LoginAsyncTask extends AsyncTask<String,Void,String> {
        protected LoginApi loginApi;
        protected LoginActivity activity;
        protected String username;
        protected String password;

        public LoginAsyncTask(LoginActivity activity,String username,String password){
            dialog          = new ProgressDialog(activity);
            this.activity   = activity;
            this.username   = username;
            this.password   = password;
        }
        @Override
        protected void onPreExecute(){

            // Touches outside the dialog do not close it, so the form stays blocked while the
            // request runs.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle("IMM Program");
            dialog.setMessage("Autentikasi username dan password...");
            dialog.show();

        }
        @Override
        protected String doInBackground(String... params) {
            loginApi = new LoginApi();
            loginApi.fill_attributes(username,password);
            return loginApi.executeLogin();
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                    System.out.println("login json :" + result);
                    // Both "status" and "error_detail" are read with getString, so every reply,
                    // including a success, must carry both keys or the JSONException branch runs.
                    JSONObject result_json = new JSONObject(result);
                    String status = result_json.getString("status");
                    String error_detail = result_json.getString("error_detail");
                    // Only the exact status "error" counts as a rejection; any other value is
                    // handled as a success.
                    if(status.equals("error")){
                        dialog.dismiss();
                        Toast.makeText(getBaseContext(), error_detail, Toast.LENGTH_SHORT).show();
                        System.out.println(error_detail);
                    }
                    else
                    {

                        // Takes the first element of the "user" array; an empty or missing array
                        // throws a JSONException and ends in the error dialog.
                        JSONObject resultparseuser = result_json.getJSONArray("user").getJSONObject(0);
                        System.out.println("GCM LoginApi");
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        // Stored as name:gender:tgl_lahir:username:jabatan:id; the routing code
                        // later splits this on ":" and reads index 4, the jabatan field.
                        editor.putString("User", resultparseuser.getString("name") + ":" + resultparseuser.getString("gender") + ":" + resultparseuser.getString("tgl_lahir") + ":" + resultparseuser.getString("username") + ":" + resultparseuser.getString("jabatan") + ":" + resultparseuser.getString("id"));
                        editor.apply();
                        // The progress dialog is left open here, and checkPlayServicesAsyncTask
                        // goes on using it.
                        login_gcm(activity,username);

                    }

                }
            catch (JSONException ex) {
                // Reached on unparsable JSON or a missing key. The dialog's empty listener just
                // lets the OK tap close it, leaving the user on the form, and the toast gives the
                // cause.
                ex.printStackTrace();
                dialog.dismiss();
                new AlertDialog.Builder(LoginActivity.this)
                    .setTitle("Error")
                    .setCancelable(false)
                    .setMessage("Error , please contact administrator.")
                    .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
                Toast.makeText(getBaseContext(), "[API]not valid json",
                        Toast.LENGTH_LONG).show();

            }
        }

        protected void login_gcm(LoginActivity activity,String username){
            checkPlayServicesAsyncTask playservice = new checkPlayServicesAsyncTask(activity,username);
            playservice.execute();
        }
    }
    /**
     * Checks Play Services, then either reuses a stored token or fetches a new one. Its background
     * step only returns a constant, so all the real work runs in onPostExecute on the UI thread.
     */
    class checkPlayServicesAsyncTask extends AsyncTask<String,Void,String> {
        GoogleCloudMessaging gcm;
        String regid;
        LoginActivity activity;
        String username;
        String device;
        String os;

        @Override
        protected void onPreExecute() {
            // Only changes the dialog's title and message; it is not shown again here.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle("IMM Program");
            dialog.setMessage("GCM LoginApi");
        }

        public checkPlayServicesAsyncTask(LoginActivity activity,String username){
            // Goes on with the login's progress dialog, which is still showing.
            if (dialog == null) {
                dialog      = new ProgressDialog(activity);
            }
            this.activity   = activity;
            this.username   = username;
            this.device = Build.BRAND + Build.MODEL;
            this.os     = Build.VERSION.RELEASE;
        }

        @Override
        protected String doInBackground(String... params) {
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

            System.out.println("checkPlayService "+result);
            // Without usable Play Services nothing further runs, because checkPlayServices has
            // already dismissed the dialog and either shown an error dialog or finished the
            // activity.
            if(checkPlayServices()){
                gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                regid = getRegistrationId(getApplicationContext());
                System.out.println("reg id is:"+regid);
                // Empty means no token is stored, or it was saved under another app version, e.g.
                // saved at versionCode 3 and read at 4; a new token is then fetched, otherwise the
                // stored one goes straight to the server check.
                if(regid.isEmpty()) {
                    RegisterInBackground register = new RegisterInBackground(activity, username);
                    register.execute();
                }
                else{
                    RegisterDeviceAsyn regtask = new RegisterDeviceAsyn(activity, regid,device,os,username);
                    regtask.execute();
                }

            }   else {
                Log.i(App.TAG, "No valid Google Play Services APK found.");
            }
        }

        /**
         * Returns true only for ConnectionResult.SUCCESS. Otherwise it closes the progress dialog,
         * shows Play Services' own error dialog when the error is user-resolvable and a dialog is
         * returned, finishes the activity when the error is not resolvable, and returns false.
         */
        protected Boolean checkPlayServices() {

            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(getApplicationContext());

            if (resultCode != ConnectionResult.SUCCESS) {
                finishLoading();
                if (googleApiAvailability.isUserResolvableError(resultCode)) {
                        Dialog d =
                        googleApiAvailability.getErrorDialog(activity, resultCode, App.PLAY_SERVICES_RESOLUTION_REQUEST);
                    if(d==null){
                        System.out.println("dialog is NUll");
                    }else{
                        System.out.println("dialog is not NUll");
                        d.show();
                    }
                } else {
                    finish();
                }
                return false;
            }
            return true;
        }

        /**
         * Returns the stored token, or an empty string when none is saved or it was saved under
         * another versionCode; the empty string tells onPostExecute to fetch a new token.
         */
        protected String getRegistrationId(Context context) {
            final SharedPreferences prefs = getGCMPreferences(context);
            String registrationId = prefs.getString(App.PROPERTY_REG_ID, "");
            if (registrationId.isEmpty()) {
                Log.i(App.TAG, "Registration not found.");

                return "";
            }
            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = prefs.getInt(App.PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = getAppVersion(context);
            if (registeredVersion != currentVersion) {
                Log.i(App.TAG, "App version changed.");

                return "";
            }
            return registrationId;
        }
        private SharedPreferences getGCMPreferences(Context context) {
            return getSharedPreferences(SplashActivity.class.getSimpleName(),
                    Context.MODE_PRIVATE);
        }
        /**
         * Dismisses the shared progress dialog; only checkPlayServices calls this, when Play
         * Services is unavailable.
         */
        protected void finishLoading(){
            dialog.dismiss();
        }
    }

}
