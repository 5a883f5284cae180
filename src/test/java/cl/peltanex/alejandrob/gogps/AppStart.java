/*
 * Renders the app's first screen headlessly. It starts the game-data server and builds
 * MainActivity through its full lifecycle with native graphics. It then lets queued main-thread
 * work run, draws the decor view into a bitmap and saves that bitmap as a PNG. The server is
 * stopped in a finally block, so a failure while starting or drawing still releases it.
 */
package cl.peltanex.alejandrob.gogps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import gamedata.GameDataServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (see the README): runs MainActivity in Robolectric, as the phone would, beside
 * the stand-in servers, and writes what it shows to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        GameDataServer server = GameDataServer.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Drains work posted to the main looper before drawing; without this the bitmap can
            // show a screen that is not yet filled in.
            shadowOf(getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            // Takes its size from the laid-out decor view; the qualifier fixes a 360x640 dp screen
            // at xhdpi.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop();
        }
    }
}
