/*
 * Runs the start screen without a device and reports what it shows. It points the app at a
 * RestStandIn server, either the one named by the riskahead.server property or one it starts
 * itself. It then builds StartActivity and lays its window out at a fixed 1080×1920. Every visible
 * button and non-empty text is printed in tree order, and the drawn window is saved as a PNG.
 */
package org.evvonia.risk.riskahead;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import riskserver.RestStandIn;

/**
 * The start example (README): Robolectric is the host. It starts the server stand-in on a free port
 * unless -Driskahead.server names one, launches StartActivity as the launcher would, prints the texts
 * and buttons the screen shows and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        RestStandIn server = null;
        // A server is started only when no address was given; otherwise server stays null, so the
        // stop at the end leaves an outside server running.
        if (System.getProperty("riskahead.server") == null) {
            server = RestStandIn.start(0);
            System.setProperty("riskahead.server", server.baseUrl());
        }
        System.out.println("Server: " + System.getProperty("riskahead.server"));
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Runs the work posted to the main looper during setup before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // The decor view gets exact measures and a layout matching the bitmap below, so the draw
        // fills the whole image.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
        if (server != null) {
            server.stop();
        }
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button is tested first because a Button is itself a TextView; in the other order,
        // buttons would print as plain text.
        if (view instanceof Button) {
            System.out.println("[button] " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[text] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
