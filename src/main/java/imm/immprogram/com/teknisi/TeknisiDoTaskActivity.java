/*
 * Loads one schedule's detail for the technician and renders it as HTML, then hands the schedule
 * id on to the summary flow. onCreate swaps in its own layout, reads the id and origin from the
 * intent, wires the button and starts the fetch; the back key returns to the screen named by
 * referenceActivity.
 */
package imm.immprogram.com.teknisi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import imm.immprogram.com.Lib.DetailScheduleApi;
import imm.immprogram.com.R;

import org.json.JSONObject;

/**
 * Shows the schedule that the technician is given, and leads on to its summary.
 */
public class TeknisiDoTaskActivity extends TeknisiActivity {

    String schedule_id;
    /**
     * Names the screen that opened this one; only onBackPressed reads it.
     */
    String referenceActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Pekerjaan");

        // Replaces the inherited content view at its old child index, so the rest of the drawer
        // layout keeps its order.
        int index = parent.indexOfChild(viewContentMain);
        parent.removeView(viewContentMain);
        viewContentMain = getLayoutInflater().inflate(R.layout.activity_teknisi_do_task, parent, false);
        parent.addView(viewContentMain, index);

        // Callers must supply these extras; a missing key yields null, which for referenceActivity
        // means back goes to the home screen.
        schedule_id = getIntent().getExtras().getString("schedule_id");
        referenceActivity = getIntent().getExtras().getString("referenceActivity");

        Button clickButton = findViewById(R.id.btnDoTask);
        clickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TeknisiSummaryActivity and the signature screen read the schedule from here.
                PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit()
                        .putString("scheduleId", schedule_id).commit();
                startActivity(new Intent(getBaseContext(), TeknisiSummaryActivity.class));
                // Finishing drops this screen, so back from the summary does not return here.
                finish();
            }
        });

        // Started after the layout swap because onPostExecute looks up its text view inside
        // viewContentMain.
        new GetScheduleDetailAsyn().execute();
    }

    @Override
    public void onBackPressed() {
        Intent changeActivity;
        // Matching ignores case and is called on the literal, so a null referenceActivity falls
        // through to the home intent.
        if ("teknisiNotif".equalsIgnoreCase(referenceActivity)) {
            changeActivity = new Intent(getBaseContext(), TeknisiNotifActivity.class);
        } else if ("teknisiWork".equalsIgnoreCase(referenceActivity)) {
            changeActivity = new Intent(getBaseContext(), TeknisiListWorkActivity.class);
        } else {
            changeActivity = new Intent(Intent.ACTION_MAIN);
            changeActivity.addCategory(Intent.CATEGORY_HOME);
        }
        startActivity(changeActivity);
        finish();
    }

    class GetScheduleDetailAsyn extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            DetailScheduleApi api = new DetailScheduleApi();
            api.fill_attributes(schedule_id);
            return api.execute();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject json = new JSONObject(result);
                // Any failure, whether an unparsable reply, a missing key or a status other than
                // success, ends in the same toast.
                if (json.getString("status").equalsIgnoreCase("success")) {
                    TextView textDetail = viewContentMain.findViewById(R.id.textTaskDetail);
                    textDetail.setText(Html.fromHtml(json.getString("detailschedule")));
                } else {
                    Toast.makeText(getBaseContext(), "Error ,please contact administrator", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getBaseContext(), "Error ,please contact administrator", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
