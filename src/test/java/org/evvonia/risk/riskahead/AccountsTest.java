/*
 * These Robolectric tests drive StartActivity and LoginActivity through clicks and typed text
 * against a RestStandIn server that is started fresh for each test. Results that depend on a
 * server answer are checked only after TestSupport.waitFor returns for a condition on toasts,
 * dialogs, mail count or activity finishing. Outcomes are read from three places: Robolectric's
 * shadows (the next started intent, the latest AlertDialog and toast), the preference files
 * through LocationStore, and the mails the server has recorded. A social login runs through the
 * privacy dialog only for an unknown account, and a logged-in user is only forwarded.
 */
package org.evvonia.risk.riskahead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.evvonia.risk.riskahead.fragment.GooglePlusButtonFragment;
import org.evvonia.risk.riskahead.fragment.TwitterButtonFragment;
import org.evvonia.risk.riskahead.helper.LocationStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import riskserver.RestStandIn;

/**
 * Issue 5: the account jobs from StartActivity against the server stand-in, as a new user does them.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * Intent extra that tells LoginActivity its mode, such as "login" or "register", and that the
     * activity sets on the intents it starts.
     */
    private static final String EXTRA = "org.evvonia.risk.riskahead.MESSAGE";
    private RestStandIn server;

    @Before
    public void startServer() throws Exception {
        // A new server per test, so recorded mails and registered users never carry over between
        // tests.
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        // Runs after every test, even a failing one, so the next test can start its own server.
        server.stop();
    }

    @Test
    public void startOpensRegisterOrGoesOnWhenLoggedIn() throws Exception {
        // Login mode: StartActivityTest.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.btn_start_register).performClick();
        // With no login flag stored, the register button starts LoginActivity, and the opened
        // screen shows the register button.
        assertNotNull(open(shadowOf(start).getNextStartedActivity()).findViewById(R.id.btn_register));

        // Sets the flag before the second launch, so StartActivity forwards to MainActivity and
        // finishes.
        new LocationStore(RuntimeEnvironment.getApplication()).setLogin(true);
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void registerFromTheLoginSwitchCreatesTheAccount() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, mode("login")).setup();
        login.get().findViewById(R.id.btn_switchtoregistration).performClick();
        // The intent the switch started is reused as is to open the register screen, so it carries
        // whatever mode extra the switch set.
        Intent toRegister = shadowOf(login.get()).getNextStartedActivity();
        // Android's order: the old screen pauses, the new one starts, then the old one stops.
        login.pause();
        LoginActivity register = Robolectric.buildActivity(LoginActivity.class, toRegister).setup().get();
        // The old screen stops only after the new one has been set up.
        login.stop();

        // Each value breaks one rule: "ann" has fewer than 5 characters, "ann@" is no e-mail
        // address, and "abc" fails the password check.
        type(register, R.id.input_register_name, "ann");
        type(register, R.id.input_register_email, "ann@");
        type(register, R.id.input_register_password, "abc");
        // setText fires the fields' TextWatchers at once, so the layout errors are already set
        // without a click.
        assertEquals(register.getString(R.string.error_anytext), error(register, R.id.input_layout_username));
        assertEquals(register.getString(R.string.error_email), error(register, R.id.input_layout_email));
        assertEquals(register.getString(R.string.error_password), error(register, R.id.input_layout_password));
        register.findViewById(R.id.btn_register).performClick();
        // A click while the fields are invalid only shows the validation toast.
        assertEquals(register.getString(R.string.error_validation), ShadowToast.getTextOfLatestToast());

        type(register, R.id.input_register_name, "annabel");
        type(register, R.id.input_register_email, "ann@example.org");
        type(register, R.id.input_register_password, "secret1");
        // Valid text clears each error back to null.
        assertNull(error(register, R.id.input_layout_username));
        assertNull(error(register, R.id.input_layout_email));
        assertNull(error(register, R.id.input_layout_password));
        register.findViewById(R.id.btn_register).performClick();
        acceptPrivacy(register.getString(R.string.txt_register_privacy_title));

        // This dialog appears only after the server has answered, and by then it has recorded the
        // activation mail.
        AlertDialog done = waitForDialog(register.getString(R.string.alert_accregistration_title));
        assertTrue(server.mails().get(0).contains("ann@example.org"));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work posted by the click before the started intent is read.
        idle();
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals("login", next.getStringExtra(EXTRA));
        assertTrue(register.isFinishing());

        // The same e-mail again is refused by the exists check.
        LoginActivity second = open(mode("register"));
        type(second, R.id.input_register_name, "annabel2");
        type(second, R.id.input_register_email, "ann@example.org");
        type(second, R.id.input_register_password, "secret1");
        second.findViewById(R.id.btn_register).performClick();
        TestSupport.waitFor(() -> "Registration failed. Username and/or E-Mail already taken".equals(ShadowToast.getTextOfLatestToast()));
        // The refused attempt sends no mail, so the count stays at the single mail from the first
        // registration.
        assertEquals(1, server.mails().size());
    }

    @Test
    public void loginNeedsTheRightPasswordAndAnActivatedAccount() throws Exception {
        // Registered straight through the API, so the account exists but is not yet activated.
        TestSupport.post(server, "/api/v1/public/users/register/", "username", "bob12", "email", "bob@example.org", "password", "secret1");
        LoginActivity login = open(mode("login"));
        type(login, R.id.input_register_email, "bob@example.org");
        type(login, R.id.input_register_password, "wrong1");
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.waitFor(() -> login.getString(R.string.txt_errormsg_login).equals(ShadowToast.getTextOfLatestToast()));

        type(login, R.id.input_register_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        // The right password on an account that is not activated brings up the activation dialog
        // instead of logging in.
        AlertDialog activation = waitForDialog(login.getString(R.string.alert_accactivation_title));
        activation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Two mails: the first from registration, the second from the resend that the positive
        // button asks for.
        TestSupport.waitFor(() -> server.mails().size() == 2);
        assertEquals(login.getString(R.string.alert_accactivation_confirmation), ShadowToast.getTextOfLatestToast());
        assertFalse(new LocationStore(login).isLoggedIn());

        // Opening the mailed link activates the account, so the same click now logs in.
        TestSupport.get(server.lastLink());
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.waitFor(() -> login.isFinishing());
        assertEquals(MapsActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        LocationStore store = new LocationStore(login);
        assertTrue(store.isLoggedIn());
        assertEquals("bob12", store.getUserDetails().get("username"));
        // A password account is stored with provider type "local".
        assertEquals("local", store.getUserDetails().get("providerType"));
    }

    @Test
    public void passwordResetNeedsAnEmailAndMailsTheLink() throws Exception {
        TestSupport.post(server, "/api/v1/public/users/register/", "username", "carl1", "email", "carl@example.org", "password", "secret1");
        LoginActivity login = open(mode("login"));
        login.findViewById(R.id.lbl_login_resendPW).performClick();
        // Without an e-mail address typed in, the reset link only asks for one through a toast and
        // opens no dialog.
        assertEquals(login.getString(R.string.message_enteremail), ShadowToast.getTextOfLatestToast());

        type(login, R.id.input_register_email, "carl@example.org");
        login.findViewById(R.id.lbl_login_resendPW).performClick();
        waitForDialog(login.getString(R.string.alert_passwordreset_title)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> server.mails().size() == 2);
        // The reset mail is the second one, after the registration mail.
        assertTrue(server.mails().get(1).contains("To: carl@example.org\nSubject: Reset"));
        TestSupport.waitFor(() -> login.getString(R.string.alert_passwordreset_confirmation).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void facebookSignInCreatesTheAccountAfterThePrivacyDialog() throws Exception {
        LoginActivity login = open(mode("login"));
        // Both button fragments sit in their containers, whose first child the sign-in tests
        // click.
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.frag_login_btnGP) instanceof GooglePlusButtonFragment);
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.frag_login_btnTW) instanceof TwitterButtonFragment);
        ((ViewGroup) login.findViewById(R.id.frag_login_btnFB)).getChildAt(0).performClick();
        // The sign-in dialog's view holds two EditTexts, the name first and the e-mail second.
        AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup form = (ViewGroup) shadowOf(signIn).getView();
        ((EditText) form.getChildAt(0)).setText("Dora Diaz");
        ((EditText) form.getChildAt(1)).setText("dora@example.org");
        signIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        acceptPrivacy(login.getString(R.string.txt_register_privacy_title));
        TestSupport.waitFor(() -> login.isFinishing());
        Intent maps = shadowOf(login).getNextStartedActivity();
        // Social sign-in starts the next screen in "socialmedialogin" mode.
        assertEquals("socialmedialogin", maps.getStringExtra(EXTRA));
        LocationStore store = new LocationStore(login);
        assertTrue(store.isLoggedIn());
        // The name typed in the dialog is stored as the username.
        assertEquals("Dora Diaz", store.getUserDetails().get("username"));
        assertEquals("dora@example.org", store.getUserDetails().get("email"));
        assertEquals("facebook", store.getUserDetails().get("providerType"));
    }

    @Test
    public void googleAndTwitterSignInReachTheSameFlow() throws Exception {
        LoginActivity login = open(mode("login"));
        ((ViewGroup) login.findViewById(R.id.frag_login_btnGP)).getChildAt(0).performClick();
        // The account chooser that the fragment's button started through the host activity.
        Intent chooser = shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "eve@example.org"));
        acceptPrivacy(login.getString(R.string.txt_register_privacy_title));
        TestSupport.waitFor(() -> login.isFinishing());
        assertEquals("google", new LocationStore(login).getUserDetails().get("providerType"));
        // Clears the flag so the next LoginActivity signs in again rather than only forwarding, as
        // the test below shows a logged-in user does.
        new LocationStore(login).setLogin(false);

        // Signed in with Twitter once before, the account is known: no privacy dialog this time.
        LoginActivity first = twitterSignIn("frank");
        acceptPrivacy(first.getString(R.string.txt_register_privacy_title));
        TestSupport.waitFor(() -> first.isFinishing());
        new LocationStore(first).setLogin(false);
        // The second sign-in with the same name finishes without the privacy dialog.
        LoginActivity again = twitterSignIn("frank");
        TestSupport.waitFor(() -> again.isFinishing());
        assertEquals("frank", new LocationStore(again).getUserDetails().get("username"));
    }

    @Test
    public void socialLoginOfALoggedInUserOnlyForwards() throws Exception {
        LoginActivity login = open(mode("login"));
        LocationStore store = new LocationStore(login);
        // A stored local user with uid 7, marked logged in.
        store.addUser("7", "gina", "", "", "gina@example.org", "1", "local", "", "", "", "key", false, false);
        store.setLogin(true);
        login.socialLogin("123", "facebook", "gina", "gina@example.org");
        assertEquals(MapsActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // socialLogin with id 123 leaves the stored user untouched, so the uid is still 7.
        assertEquals("7", store.getUserDetails().get("uid"));
    }

    @Test
    public void unsupportedVersionAndMaintenanceAreShown() throws Exception {
        // With these versions set, LoginActivity must show the not-supported dialog, and with
        // maintenance on it must show the message.
        server.setVersions(2, 2);
        server.setMaintenance(true, "Back at noon");
        LoginActivity login = open(mode("login"));
        AlertDialog update = waitForDialog(login.getString(R.string.alert_notsupported_title));
        // Not cancelable, so Back cannot dismiss it.
        assertFalse(shadowOf(update).isCancelable());
        // The maintenance message reaches the toast word for word.
        TestSupport.waitFor(() -> "Back at noon".equals(ShadowToast.getTextOfLatestToast()));
    }

    private LoginActivity twitterSignIn(String name) {
        LoginActivity login = open(mode("login"));
        ((ViewGroup) login.findViewById(R.id.frag_login_btnTW)).getChildAt(0).performClick();
        AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(signIn).getView()).setText(name);
        signIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returns without waiting; callers wait for the privacy dialog or for the activity to
        // finish.
        return login;
    }

    private static Intent mode(String mode) {
        // Builds the intent that opens LoginActivity in the given mode.
        return new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra(EXTRA, mode);
    }

    private static LoginActivity open(Intent intent) {
        // setup runs create, start, resume and visible, so views can be clicked right away.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static CharSequence error(Activity activity, int id) {
        CharSequence error = ((TextInputLayout) activity.findViewById(id)).getError();
        // getError is null when no error is shown; the string form lets assertEquals compare it
        // with a resource string.
        return error == null ? null : error.toString();
    }

    /** Ticking the privacy checkbox enables OK; OK goes on. */
    private static void acceptPrivacy(String title) throws InterruptedException {
        // Waits for the dialog by title, because it opens only after a click or a server answer.
        AlertDialog privacy = waitForDialog(title);
        // OK stays disabled until the box is ticked, so this must hold before ticking.
        assertFalse(privacy.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // The checkbox is found by searching the whole dialog window.
        checkBox(privacy.getWindow().getDecorView()).setChecked(true);
        assertTrue(privacy.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static CheckBox checkBox(View view) {
        if (view instanceof CheckBox) return (CheckBox) view;
        // Depth-first in child order, returning the first CheckBox found, or null when the tree
        // has none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CheckBox found = checkBox(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static AlertDialog waitForDialog(String title) throws InterruptedException {
        TestSupport.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // String.valueOf turns a missing title into "null", so a dialog without a title never
            // matches.
            return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
        });
        // Reads the latest dialog again after the wait; it is the one the condition accepted
        // unless another opened meanwhile.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void idle() {
        // Robolectric's main looper holds posted tasks until it is idled; this runs every task
        // queued so far.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
