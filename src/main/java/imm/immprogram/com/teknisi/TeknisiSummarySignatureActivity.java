/*
 * Turns the customer's drawn signature into a PNG and uploads it for the schedule id that
 * TeknisiDoTaskActivity stored in preferences. The button checks for strokes, saves the bitmap and
 * starts UploadSignatureAsyn, which shows a progress dialog, uploads on a background thread and
 * reports the outcome in a dialog whose OK opens the notification list on success.
 */
package imm.immprogram.com.teknisi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import imm.immprogram.com.Lib.UploadImageApi;
import imm.immprogram.com.R;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * The customer signs; the signature goes up as a PNG for the stored "scheduleId", which finishes
 * the job.
 */
public class TeknisiSummarySignatureActivity extends TeknisiActivity {

    /**
     * Shared by the activity and the running task; each upload creates a new dialog and stores it
     * here.
     */
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Tanda Tangan");

        // Swaps in the signature layout at the old child index of the inherited parent.
        int index = parent.indexOfChild(viewContentMain);
        parent.removeView(viewContentMain);
        viewContentMain = getLayoutInflater().inflate(R.layout.activity_teknisi_signature, parent, false);
        parent.addView(viewContentMain, index);

        final GestureOverlayView signature = findViewById(R.id.gestureSignature);
        Button clickButton = findViewById(R.id.btnSignatureOk);
        clickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gesture gesture = signature.getGesture();
                // A missing gesture or one with zero strokes stops here with a prompt, so nothing
                // is uploaded unsigned.
                if (gesture == null || gesture.getStrokesCount() == 0) {
                    Toast.makeText(TeknisiSummarySignatureActivity.this, "Tanda tangan customer harus diisi", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    // A fixed name in the cache directory, so each attempt overwrites the previous
                    // file.
                    File imageFile = new File(getCacheDir(), "signature.png");
                    // Size is at least 200 by 100 pixels: a 0 by 0 view still gives a 200 by 100
                    // bitmap, while a 600 by 300 view keeps its size; strokes are black with an
                    // inset of 8.
                    Bitmap bitmap = gesture.toBitmap(Math.max(signature.getWidth(), 200), Math.max(signature.getHeight(), 100), 8, Color.BLACK);
                    FileOutputStream out = new FileOutputStream(imageFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    // Closed before the upload starts so the file holds the whole image.
                    out.close();
                    new UploadSignatureAsyn(imageFile).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(), "Error ,please contact administrator", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    class UploadSignatureAsyn extends AsyncTask<String, Void, String> {
        File imageFile;

        public UploadSignatureAsyn(File imageFile) {
            this.imageFile = imageFile;
            dialog = new ProgressDialog(TeknisiSummarySignatureActivity.this);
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
            // Runs off the main thread; an absent key gives an empty id.
            String penjadwalan_id = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("scheduleId", "");
            return new UploadImageApi(penjadwalan_id, imageFile).execute();
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed first so the spinner goes away on every outcome, including the exception
            // path.
            dialog.dismiss();
            try {
                JSONObject json = new JSONObject(result);
                // Captured by the click listener below, so it must stay effectively final.
                boolean success = json.getString("status").equalsIgnoreCase("success");
                if (!success) {
                    // error_detail must be present; if not, getString throws and the catch shows a
                    // toast instead of the dialog.
                    System.out.println("error detail :" + json.getString("error_detail"));
                }
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only success leaves for the notification list; on failure the user stays
                        // here to sign and send again.
                        if (success) {
                            startActivity(new Intent(TeknisiSummarySignatureActivity.this, TeknisiNotifActivity.class));
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(TeknisiSummarySignatureActivity.this);
                // Not cancelable, so the user has to press OK to continue.
                builder.setCancelable(false);
                builder.setMessage(success ? "Tugas selesai. Tanda tangan customer sudah dikirim."
                        : "Data gagal dikirm ke server, harap ulangi buka halaman ini .")
                        .setPositiveButton("OK", dialogClickListener)
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getBaseContext(), "Error ,please contact administrator", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
