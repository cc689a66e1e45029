/*
 * Test-run harness that follows the app from its launcher screen through each activity it starts,
 * for a fixed span of wall-clock time. Every 500 ms it checks whether the current activity started
 * a new one. A new screen gets 3 s to load before it is captured, and the last screen is captured
 * again at the end. A capture prints the texts of the visible view tree and draws the tree into a
 * numbered PNG.
 */
package com.lz.beauty.compare.shop.support;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.ui.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as the phone would (the README's start command; not part of the plain test
 * run): the device gets a location fix, the launcher activity starts, the main looper runs in
 * real time, and every screen the app moves on to is followed. For each screen it prints the
 * activity's name and its visible texts and saves a PNG under target/screens/.
 * -Dlaunch.seconds sets how long it runs (default 30).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
public class Launcher {

    @Test
    public void start() throws Exception {
        long seconds = Long.parseLong(System.getProperty("launch.seconds", "30"));
        File screens = new File("target/screens");
        screens.mkdirs();
        // The fix is given before the first activity, so it is already there when the splash
        // starts.
        AppRunner.giveLocation(AppRunner.LAT, AppRunner.LNG);
        Activity current = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        int count = 0;
        // Files are numbered in capture order; e.g. 0-LoadingActivity.png comes first, and the
        // next screen gets number 1.
        show(current, new File(screens, (count++) + "-" + current.getClass().getSimpleName() + ".png"));
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            AppRunner.run(500);
            // Only starts made by the current activity are followed; a start made by a screen that
            // was already left is not seen.
            Activity next = AppRunner.follow(current);
            if (next != null) {
                current = next;
                // The new screen gets three seconds of looper time to load before its capture.
                AppRunner.run(3000);
                show(current, new File(screens, (count++) + "-" + current.getClass().getSimpleName() + ".png"));
            }
        }
        // The final capture carries a -last suffix, so it can be told apart from the same screen's
        // first capture.
        show(current, new File(screens, (count++) + "-" + current.getClass().getSimpleName() + "-last.png"));
    }

    private static void show(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        System.out.println("=== " + activity.getClass().getName());
        for (String text : texts) {
            System.out.println("    " + text);
        }
        // A tree that is not laid out yet has size 0, so a 480x800 canvas is used, because
        // createBitmap rejects zero sizes.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("    saved " + png.getPath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // An invisible or gone view is skipped with its whole subtree, so a visible child of a
        // hidden parent is not listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are dropped and the rest are trimmed.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
