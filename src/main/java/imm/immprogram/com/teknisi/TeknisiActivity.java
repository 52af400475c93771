/*
 * Reuses PimproActivity's drawer screen for technicians by overriding only the menu handler, which
 * maps three drawer entries to the technician's notification, work-list and finished-work screens.
 */
package imm.immprogram.com.teknisi;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;

import imm.immprogram.com.R;
import imm.immprogram.com.pimpro.PimproActivity;

/**
 * The technician's drawer base: PimproActivity's layout, header and logout, with the drawer's
 * items opening the technician's screens.
 */
public class TeknisiActivity extends PimproActivity {

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_notifikasi) {
            Intent filterlistintent = new Intent(TeknisiActivity.this, TeknisiNotifActivity.class);
            startActivity(filterlistintent);
        }
        else if (id == R.id.nav_daftarkerja) {
            Intent filterlistintent = new Intent(TeknisiActivity.this, TeknisiListWorkActivity.class);
            startActivity(filterlistintent);
        }
        else if (id == R.id.nav_pekerjaan_selesai) {
            Intent filterlistintent = new Intent(TeknisiActivity.this, TeknisiListWorkCompleteActivity.class);
            startActivity(filterlistintent);
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout_pimpro);
        drawer.closeDrawer(GravityCompat.START);
        // Every selection, matched or not, closes the drawer and returns true so the item shows as
        // selected; the current screen is not finished, so the new one stacks on top.
        return true;
    }
}
