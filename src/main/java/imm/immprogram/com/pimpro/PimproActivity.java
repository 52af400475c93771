/*
 * Main screen for a logged-in user: it builds a drawer layout whose content area is swapped for
 * the notification layout, fills the drawer header from the saved user record, and opens the
 * notification, work list and completed-work screens from drawer items. The user record is the
 * "User" default preference split on ':'; onCreate reads parts 0 and 4 and logout reads part 3.
 * Logout asks for confirmation, then DeleteDeviceAsyn calls DeleteDeviceApi off the main thread;
 * only a reply whose status is success clears both preference files and returns to the login
 * screen.
 */
package imm.immprogram.com.pimpro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import imm.immprogram.com.Lib.DeleteDeviceApi;
import imm.immprogram.com.LoginActivity;
import imm.immprogram.com.R;

import org.json.JSONObject;

public class PimproActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    protected View viewContentMain=null;
    protected ViewGroup parent=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pimpro);


        // start notification partial
        viewContentMain = findViewById(R.id.main_relative_layout);
        // The placeholder is removed and the notification layout added back at the same child
        // index, so the parent keeps its order of children; inflating with parent but attachToRoot
        // false gives it the parent's layout params without adding it twice.
        parent = (ViewGroup) viewContentMain.getParent();
        int index = parent.indexOfChild(viewContentMain);
        parent.removeView(viewContentMain);
        viewContentMain = getLayoutInflater().inflate(R.layout.notification, parent, false);
        parent.addView(viewContentMain, index);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        DrawerLayout drawer = findViewById(R.id.drawer_layout_pimpro);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // update nav information
        String[] userdatatemp = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("User", "").split(":");
        String name = userdatatemp[0];
        // Throws ArrayIndexOutOfBoundsException if the record has fewer than five ':'-separated
        // parts, as when no user has been saved.
        String position = userdatatemp[4];
        View headerView = navigationView.inflateHeaderView(R.layout.nav_header_main);
        TextView textLogin = headerView.findViewById(R.id.labelLoginAs);
        textLogin.setText(name);
        TextView textPosition = headerView.findViewById(R.id.labelPosition);
        // Any position other than pimpro, in any letter case, shows TEKNISI; "Pimpro" shows
        // PIMPRO.
        if (!position.equalsIgnoreCase("pimpro"))
            textPosition.setText("TEKNISI");
        else textPosition.setText(position.toUpperCase());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout_pimpro);
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The settings item is consumed with no action; other items go to the default handling.
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_notifikasi) {
            Intent filterlistintent = new Intent(PimproActivity.this, PimproNotifActivity.class);
            startActivity(filterlistintent);
        }
        else if (id == R.id.nav_daftarkerja) {
            Intent filterlistintent = new Intent(PimproActivity.this, PimproListWorkActivity.class);
            startActivity(filterlistintent);
        }
        else if (id == R.id.nav_pekerjaan_selesai) {
            Intent filterlistintent = new Intent(PimproActivity.this, PimproListWorkCompleteActivity.class);
            startActivity(filterlistintent);
        }
        // The drawer closes for every item, including ones that open no screen, and every item is
        // reported as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout_pimpro);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Returns the theme's action bar height in pixels plus 30%, truncated: 56dp at density 2 gives
     * 112 + 33.6 = 145.6, returned as 145; if the theme lacks the attribute it returns 0.
     */
    protected int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return  (int) (actionBarHeight+ (actionBarHeight*0.3));
    }


    public void doLogout(MenuItem item)
    {
        // Yes starts the device deletion for the user in part 3 of the record; No only dismisses.
        // The dialog cannot be cancelled, so one of the two buttons closes it.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        String[] userdatatemp = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("User", "").split(":");
                        // Needs at least four ':'-separated parts in the record.
                        String username = userdatatemp[3];

                        DeleteDeviceAsyn task = new DeleteDeviceAsyn(username);
                        task.execute();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage("Apakah anda yakin untuk logout user anda ?").setPositiveButton("Ya", dialogClickListener)
                .setNegativeButton("Tidak", dialogClickListener).show();
    }

    /**
     * Inner, not static, so it holds the activity it reports to; doInBackground makes the network
     * call off the main thread and onPostExecute handles the reply on it.
     */
    class DeleteDeviceAsyn extends AsyncTask<String, Void, String> {
        String username;
        public DeleteDeviceAsyn(String username)
        {
            this.username = username;
        }
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            DeleteDeviceApi task = new DeleteDeviceApi();
            task.fill_attributes(username);
            return task.execute();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A reply that is not a JSON object, or lacks status or error_detail, throws and
                // lands in the catch below, which shows the error toast.
                JSONObject json = new JSONObject(result);
                if (json != null) {
                    String status = json.getString("status");
                    String error_detail = json.getString("error_detail");
                    if (status.equalsIgnoreCase("success"))
                    {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        // Clearing the default preferences removes the saved User record along
                        // with everything else stored there.
                        editor.clear();
                        editor.commit();

                        // SplashActivity is the same file the token refresh writes the
                        // registration id into, so that id is cleared too.
                        SharedPreferences preferences_all = PimproActivity.this.getSharedPreferences("SplashActivity", MODE_PRIVATE);
                        SharedPreferences.Editor editor_all = preferences_all.edit();
                        editor_all.clear();
                        editor_all.commit();

                        Intent loginIntent = new Intent(getBaseContext(), LoginActivity.class);
                        PimproActivity.this.startActivity(loginIntent);
                        // finish removes this screen so Back from the login screen does not return
                        // to it.
                        PimproActivity.this.finish();
                    }
                    else
                    {
                        // Any status other than success keeps the user logged in and only shows a
                        // toast.
                        System.out.println("error is :"+error_detail);
                        Toast.makeText(PimproActivity.this,"Error, please contact administrator",Toast.LENGTH_LONG).show();
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(PimproActivity.this.getBaseContext(),"Error ,please contact administrator",Toast.LENGTH_LONG).show();
            }

        }
    }
}
