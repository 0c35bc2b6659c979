/*
 * The start host: plays Android's part under Robolectric. It starts the stand-in servers on
 * 127.0.0.1, launches the manifest's MAIN/LAUNCHER activity as a phone's launcher would, prints the
 * texts on its screen and saves a picture of it as target/zenteria-start.png.
 * Run by the README's start command (the Maven profile "start"), not by the tests.
 */
package com.zenteria.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZenteriaHost {

    @Test
    public void start() throws Exception {
        Phone.prepare();
        AdServer.start();
        UploadServer.start();
        InboxServer.start();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // Only the first launcher activity found is started, whereas a phone's launcher offers
        // each one; with none found, get(0) throws.
        String name = found.get(0).activityInfo.name;
        launcher.setClassName(RuntimeEnvironment.getApplication(), name);
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher)
                .setup().get();
        // Robolectric's paused main looper runs posted work only when idled, unlike a device's
        // looper, which runs continuously, so tasks posted during startup run here before the
        // screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Started " + name + " (" + activity.getTitle() + ")");
        View root = activity.getWindow().getDecorView();
        print(root);

        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File png = new File("target", "zenteria-start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as " + png.getPath());
    }

    /** Prints each shown view: its text, or the name of the app's id it has. */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        } else if ((view.getId() >>> 24) == 0x7f) {
            System.out.println("  view: " + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
