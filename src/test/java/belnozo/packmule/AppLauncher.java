/*
 * Finds the launcher activity through the package manager rather than by class name and takes it
 * through setup. It then reads the notice and the list rows from the live views. The native
 * graphics mode lets the decor view draw real pixels into a bitmap, which is written out as a PNG.
 */
package belnozo.packmule;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;

import static org.robolectric.RuntimeEnvironment.getApplication;

/**
 * The app's start on this machine, where Robolectric is its host: launches the manifest's launcher
 * activity, prints the title, the notice it shows and the list's rows, and saves the screen as
 * target/main-screen.png. Not a test: run it with mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // The host's part: a device decodes the sound files, Robolectric needs their length told.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Robolectric answers from the app's manifest. With no launcher activity this returns
        // null, and the next line throws.
        Intent launch = getApplication().getPackageManager().getLaunchIntentForPackage("belnozo.packmule");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume and makes the activity visible, so the list has
        // already laid out its rows.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("Title: " + activity.getTitle());
        // Only the latest dialog is checked, and only if it is still showing.
        Dialog notice = ShadowDialog.getLatestDialog();
        if (notice != null && notice.isShowing()) {
            TextView message = notice.findViewById(android.R.id.message);
            System.out.println("Notice: " + message.getText());
        }
        RecyclerView list = activity.findViewById(R.id.rv_contactlist);
        // Only rows laid out on screen are children, so a long list prints just its visible part.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("Row: " + text(row, R.id.tv_name) + " | quantity " + text(row, R.id.tv_quantity)
                    + " | weight " + text(row, R.id.tv_weight) + " | value " + text(row, R.id.tv_value));
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the stream throws if no target folder
        // exists there.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: target/main-screen.png");
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
