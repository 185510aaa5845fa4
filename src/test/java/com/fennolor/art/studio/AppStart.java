/*
 * Robolectric test of start-up that builds the splash activity, advances the main looper's clock
 * two seconds and checks that MainActivity was started next. It then builds MainActivity from that
 * same intent and drains pending main-thread work. Finally it draws the window into a bitmap and
 * writes it as a PNG. screen is static so other tests can read what a window shows.
 */
package com.fennolor.art.studio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start in its host: launches the launcher activity, lets the splash hand over to
 * MainActivity and writes what the home screen shows to target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // idleFor moves the paused looper's clock forward and runs tasks that fall due within it;
        // plain idle would only run tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Building from the captured intent hands MainActivity the extras the splash sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap screen = screen(main);
        File folder = new File("target/screens");
        // mkdirs returns false when the folder already exists, which does not stop the write; the
        // path is relative to the test's working directory.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "main.png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The activity's window drawn as the user sees it. */
    public static Bitmap screen(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out: a zero width or height makes createBitmap
        // throw.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        return screen;
    }
}
