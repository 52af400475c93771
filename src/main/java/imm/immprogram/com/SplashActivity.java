package imm.immprogram.com;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher: opens the login screen and leaves it alone on the back stack.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent loginIntent = new Intent(getBaseContext(), LoginActivity.class);
        startActivity(loginIntent);
        finish();
    }
}
