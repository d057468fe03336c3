/*
 * Launch screen with no layout. It initializes Firebase and Settings, saves a message passed in
 * the intent extras when the message is complete, then starts MainActivity and finishes itself so
 * Back does not return here.
 */
package camera.mujji.vintage.effect.digital.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.firebase.FirebaseApp;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FirebaseApp.initializeApp(this);

        Settings.initialize(getApplicationContext());
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            Log.d("SplashActivity", "getExtras not empty");
            Settings.initialize(getApplicationContext());
            String url = extras.getString("url");
            String text = extras.getString("text");
            String title = extras.getString("title");
            String version = extras.getString("version");
            String showPurchase = extras.getString("purchase");

            // versionInt stays null when the version extra is missing or not a number; e.g. "3"
            // gives 3 and "abc" gives null.
            Integer versionInt = null;
            try {
                versionInt = Integer.valueOf(version);
            } catch (NumberFormatException ignored) {
            }

            // A message is saved only when it has text, a title and a numeric version; url and
            // purchase may be null.
            if (text != null && title != null && version != null && versionInt != null) {
                Settings.saveMessage(url, text, title, versionInt,  showPurchase);
            }

        }

        startActivity(new Intent(this, MainActivity.class));

        finish();
    }


}
