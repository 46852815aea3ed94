/*
 * Checks the start screen's two button labels and that the login button opens LoginActivity in
 * login mode. The started intent carries the extra "login", and a LoginActivity built from that
 * same intent shows the email and password inputs and the login button but no register button.
 */
package org.evvonia.risk.riskahead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void loginButtonOpensLoginScreenInLoginMode() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Button login = start.findViewById(R.id.btn_start_login);
        assertEquals("Login", login.getText().toString());
        assertEquals("Register", ((Button) start.findViewById(R.id.btn_start_register)).getText().toString());

        // Robolectric records the started intent instead of launching it, and
        // getNextStartedActivity hands it back for inspection.
        login.performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("login", intent.getStringExtra("org.evvonia.risk.riskahead.MESSAGE"));

        // The activity is built from the captured intent, so the mode extra arrives as a real
        // launch would deliver it.
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertNotNull(loginActivity.findViewById(R.id.input_register_email));
        assertNotNull(loginActivity.findViewById(R.id.input_register_password));
        assertNotNull(loginActivity.findViewById(R.id.btn_login));
        assertNull(loginActivity.findViewById(R.id.btn_register));
    }
}
