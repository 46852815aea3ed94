/*
 * Tests common screen behaviour, mostly through MainActivity, with user "anna" registered and
 * logged in at a RestStandIn server before each test. It covers the navigation drawer, the options
 * menu, feedback, logout, back presses, interstitial ad timing, the rating prompt, the login guard
 * and the no-network dialog. Screen launches are read from Robolectric's record of started
 * activities, dialogs from ShadowAlertDialog and messages from ShadowToast.
 */
package org.evvonia.risk.riskahead.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import androidx.recyclerview.widget.RecyclerView;

import org.evvonia.risk.riskahead.LoginActivity;
import org.evvonia.risk.riskahead.MainActivity;
import org.evvonia.risk.riskahead.MapsActivity;
import org.evvonia.risk.riskahead.ProfileActivity;
import org.evvonia.risk.riskahead.R;
import org.evvonia.risk.riskahead.ReportWFActivity;
import org.evvonia.risk.riskahead.SettingsActivity;
import org.evvonia.risk.riskahead.StartActivity;
import org.evvonia.risk.riskahead.SubscriptionsActivity;
import org.evvonia.risk.riskahead.TestSupport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import riskserver.RestStandIn;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private RestStandIn server;
    /**
     * Application context used for the LocationStore checks and the service and network shadows.
     */
    private Application app;

    @Before
    public void logIn() throws Exception {
        server = TestSupport.startServer();
        TestSupport.loginUser(server, "anna", "anna@example.org", "secret123");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Throws a NullPointerException when no activity was started.
     */
    private String nextStartedClass(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void drawerShowsUserAndOpensScreens() {
        MainActivity activity = home();
        List<View> views = new ArrayList<>();
        // Collects every view of the drawer header and keeps their texts, among which the user's
        // name and email must appear.
        collect(activity.drawer.getHeader(), views);
        List<String> texts = new ArrayList<>();
        views.stream().filter(v -> v instanceof TextView).forEach(v -> texts.add(((TextView) v).getText().toString()));
        assertTrue(texts.toString(), texts.contains("anna") && texts.contains("anna@example.org"));

        // Drawer item identifiers paired with the screen each one must start. Selecting with true
        // fires the item's click handling as a tap would.
        Object[][] items = {{2L, ReportWFActivity.class}, {3L, MapsActivity.class}, {4L, ProfileActivity.class},
                {5L, SettingsActivity.class}, {6L, SubscriptionsActivity.class}};
        for (Object[] item : items) {
            activity.drawer.setSelection((Long) item[0], true);
            assertEquals(((Class<?>) item[1]).getName(), nextStartedClass(activity));
        }
        // Opening ReportWFActivity must leave its own item, identifier 2, selected in its drawer.
        assertEquals(2L, Robolectric.buildActivity(ReportWFActivity.class).setup().get().drawer.getCurrentSelection());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawerIconsDrawAsGlyphsOfThePackagedIconFont() throws Exception {
        MainActivity activity = home();
        // Opening the font asset fails the test at once if the icon font is not packaged.
        activity.getAssets().open("fonts/google-material-font-v3.0.1.0.original.ttf").close();
        RecyclerView list = activity.drawer.getRecyclerView();
        // The drawer list is not attached to a window here, so it is measured and laid out by hand
        // to create its item views.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1600);
        // an empty box in place of a glyph draws the same for every icon
        Set<Integer> inkedPixelCounts = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView icon = list.getChildAt(i).findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_icon);
            // Rows without an icon view or drawable are skipped and add no count.
            if (icon == null || icon.getDrawable() == null) continue;
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            icon.getDrawable().setBounds(0, 0, 64, 64);
            icon.getDrawable().draw(new Canvas(bitmap));
            int inked = 0;
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) if (Color.alpha(bitmap.getPixel(x, y)) != 0) inked++;
            inkedPixelCounts.add(inked);
        }
        // Six distinct counts are required; if several icons drew the same empty box, they would
        // share one count and the set would shrink.
        assertEquals(6, inkedPixelCounts.size());
    }

    @Test
    public void optionsMenuExitHelpAboutLanguage() {
        MainActivity activity = home();
        shadowOf(activity).clickMenuItem(R.id.menu_action_exit);
        // Exit leaves the app by starting a home-category intent.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        shadowOf(activity).clickMenuItem(R.id.menu_action_help);
        assertEquals("https://www.saferoute.example/contact/", shadowOf(activity).getNextStartedActivity().getDataString());

        shadowOf(activity).clickMenuItem(R.id.menu_action_about);
        View about = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("Version: 1.0", ((TextView) about.findViewById(R.id.lbl_about_version)).getText().toString());
        Spanned privacy = (Spanned) ((TextView) about.findViewById(R.id.txt_about_privacy)).getText();
        // The about text must carry a link span whose first URL is AppConfig.URL_PRIVACY.
        assertEquals(AppConfig.URL_PRIVACY, privacy.getSpans(0, privacy.length(), URLSpan.class)[0].getURL());

        shadowOf(activity).clickMenuItem(R.id.menu_action_language);
        // Item 1 of the language list switches the locale to German; the screen then starts
        // MainActivity again and finishes itself.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("de", activity.getResources().getConfiguration().locale.getLanguage());
        assertEquals(MainActivity.class.getName(), nextStartedClass(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feedbackIsSentAndConfirmed() throws Exception {
        MainActivity activity = home();
        shadowOf(activity).clickMenuItem(R.id.menu_action_feedback);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<View> fields = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), fields);
        // Types into the first EditText found in the dialog's view tree.
        fields.stream().filter(v -> v instanceof EditText).map(v -> (EditText) v).findFirst().get().setText("Works well");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The toast appears only after the server answers, so the test drives the looper until it
        // shows.
        TestSupport.waitFor(() -> activity.getString(R.string.txt_feedback_response).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logoutClearsUserFinishesScreensAndStopsService() {
        // issue 19: the screen under the current one is stopped
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().pause().stop().get();
        MainActivity activity = home();
        // Identifier 7 is the logout item. It must clear the stored user, open LoginActivity in
        // login mode, finish this screen and the stopped one below it, and stop
        // NotificationService.
        activity.drawer.setSelection(7L, true);
        // Idles so the logout work posted to the main looper finishes before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        LocationStore store = new LocationStore(app);
        assertFalse(store.isLoggedIn());
        assertNull(store.getUserDetails().get("uid"));
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("login", login.getStringExtra(AppConfig.EXTRA_MESSAGE));
        assertTrue(activity.isFinishing() && other.isFinishing());
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // After logout, the start screen must stay open instead of moving the user on.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertFalse(start.isFinishing());
        assertNotNull(start.findViewById(R.id.btn_start_login));
    }

    @Test
    public void backAtTaskRootNeedsTwoPressesWithinThreeSeconds() {
        MainActivity activity = home();
        // At the task root, the first press only shows a toast and starts nothing; a second press
        // within three seconds starts the home screen.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.txt_backpressed_msg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void interstitialAdAtMostEveryTwoMinutesAndNeverForSubscribers() {
        MainActivity activity = home();
        activity.maybeShowInterstitialAd();
        assertEquals(0, adsShown());

        // Puts the last ad 2 min 1 s back, just past the two-minute gap. Of the two calls that
        // follow, only the first shows an ad, since it resets the last-shown time.
        activity.session.setLastAdShownTime(System.currentTimeMillis() - Duration.ofMinutes(2).plusSeconds(1).toMillis());
        activity.maybeShowInterstitialAd();
        activity.maybeShowInterstitialAd();
        assertEquals(1, adsShown());

        // With the no-ads subscription, even a last ad 3 min back must not lead to a new one.
        activity.session.setSubsNoAds(true);
        activity.session.setLastAdShownTime(System.currentTimeMillis() - Duration.ofMinutes(3).toMillis());
        activity.maybeShowInterstitialAd();
        assertEquals(1, adsShown());
    }

    private static int adsShown() {
        // Each shown ad is counted as one log entry under the InterstitialAd tag.
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    @Test
    public void launchHandlerOffersRatingAfterSevenLaunches() {
        MainActivity activity = home();
        // Calls onLaunch LAUNCHES_UNTIL_PROMPT - 2 times (i starts at 2). No rating dialog may
        // appear yet, and the next call must show it.
        for (int i = 2; i < LaunchHandler.LAUNCHES_UNTIL_PROMPT; i++) {
            LaunchHandler.onLaunch(activity);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        LaunchHandler.onLaunch(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button must start an ACTION_VIEW intent for the details of the app's own
        // package.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=org.evvonia.risk.riskahead", rate.getDataString());

        // Clears the recorded dialog so that any later one can be seen; once the prompt has been
        // accepted, no further prompt may follow.
        ShadowAlertDialog.reset();
        LaunchHandler.onLaunch(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void screenWithoutLoginGoesToLogin() {
        // The logged-out flag is set before the screen is built; the screen must then redirect to
        // LoginActivity and finish.
        new LocationStore(app).setLogin(false);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noNetworkDialogForcesLogout() {
        // A null active network means no connection. The resulting dialog cannot be cancelled, and
        // its neutral button logs out and opens LoginActivity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertNull(new LocationStore(app).getUserDetails().get("uid"));
        assertEquals(LoginActivity.class.getName(), nextStartedClass(activity));
    }

    private static void click(AlertDialog dialog, int button) {
        // Idles after the click so the handlers the dialog posted run before the test checks.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View view, List<View> views) {
        // Adds each view before its children, depth first, with the root included.
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }
}
