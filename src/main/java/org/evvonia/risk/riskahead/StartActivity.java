package org.evvonia.risk.riskahead;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import org.evvonia.risk.riskahead.helper.LocationStore;

/**
 * Entry screen offering login or register. It passes straight on to MainActivity when the stored
 * session is already logged in.
 */
public class StartActivity extends AppCompatActivity {

    private static final String logTag = StartActivity.class.getSimpleName();
    Button loginButton;
    Button registerButton;

    /**
     * Toggle to the LoginActivity in login mode
     * @param view as View
     */
    public void gotoLogin(View view) {
        Intent i = new Intent(this, LoginActivity.class); // toggle to login screen
        // gotoRegister uses the same extra key and differs only in its value, so both places must
        // keep the key identical.
        i.putExtra("org.evvonia.risk.riskahead.MESSAGE", "login");
        startActivity(i);
    }

    /**
     * Toggle to the LoginActivity in register mode
     * @param view as View
     */
    public void gotoRegister(View view) {
        Intent i = new Intent(this, LoginActivity.class); // toggle to register screen
        i.putExtra("org.evvonia.risk.riskahead.MESSAGE", "register");
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "RiskAhead started.");

        setContentView(R.layout.activity_start);

        loginButton = findViewById(R.id.btn_start_login);
        registerButton = findViewById(R.id.btn_start_register);

        // User is already logged in, so skip login and register activity, goto internal menu
        LocationStore session = new LocationStore(getApplicationContext());
        if (session.isLoggedIn()) {
            Log.d(logTag, "User found in sharedPrefs and is therefore logged in. Continue to internal Area.");
            Intent i = new Intent(StartActivity.this, MainActivity.class);
            startActivity(i);
            // finish() takes this screen off the back stack, so pressing back in MainActivity
            // exits instead of returning to login and register.
            finish();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_common, menu);
        // Returning true is needed for the inflated menu to be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

}
