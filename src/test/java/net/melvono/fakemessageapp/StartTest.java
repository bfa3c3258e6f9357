/*
 * Boots the app as the manifest would: it checks that the application object starts AlarmService,
 * follows the package's launch intent into the activity it names, and checks that this activity
 * hands on to ListMessagesActivity and finishes. It then builds that list screen on an empty
 * store, draws its decor view with native graphics and writes the pixels to a PNG file.
 */
package net.melvono.fakemessageapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import net.melvono.fakemessageapp.activities.ListMessagesActivity;
import net.melvono.fakemessageapp.brodcastrecivers.AlarmService;

/**
 * Job 1, and the README's start: the launcher that the manifest declares, under MyApplication, on
 * an empty store. Saves the first screen that the user sees as target/first-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensTheListOnAnEmptyStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        // getNextStartedService gives the first service start that Robolectric recorded, so
        // AlarmService has to be the first one started while the application is created.
        assertEquals(AlarmService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is read from the launch intent rather than named here, so the test
        // follows whatever the manifest declares; setup runs create, start, post-create and
        // resume.
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ListMessagesActivity.class.getName(), next.getComponent().getClassName());
        // The launcher closes itself after starting the list, so back from the list does not
        // return to it.
        assertTrue(launcher.isFinishing());

        View screen = Robolectric.buildActivity(ListMessagesActivity.class, next).setup().get()
                .getWindow().getDecorView();
        // The decor view must already be laid out by setup; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
