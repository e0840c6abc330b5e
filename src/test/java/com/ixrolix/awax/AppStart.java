package com.ixrolix.awax;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android would and writes a PNG of the screen shown (README.md, "Start the
 * app"). Not a test: surefire runs it only when named with -Dtest=AppStart.
 * System properties: activity (a class name, as `am start -n` takes; default: the launcher
 * activity), click (view id names to click in order, comma-separated), png (output file).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity activity = launch(System.getProperty("activity", SplashScreen.class.getName()));
        // Robolectric plays no media: each video shown runs to its end, as on a device.
        for (VideoView video : findAll(activity.getWindow().getDecorView(), VideoView.class)) {
            MediaPlayer.OnCompletionListener listener = Shadows.shadowOf(video).getOnCompletionListener();
            if (listener != null) listener.onCompletion(null);
        }
        settle();
        String clicks = System.getProperty("click", "");
        for (String idName : clicks.split(",")) {
            if (idName.isBlank()) continue;
            View view = activity.findViewById(activity.getResources().getIdentifier(idName.trim(), "id", activity.getPackageName()));
            if (view == null) throw new IllegalArgumentException("no view " + idName + " in " + activity);
            view.performClick();
            settle();
            activity = current(activity);
        }
        String png = System.getProperty("png", "target/screen.png");
        writePng(activity, png);
        System.out.println("Shown: " + activity.getClass().getName() + " (" + png + ")");
    }

    /** Launches the activity, then follows each activity it starts, as the system would. */
    static Activity launch(String className) throws ClassNotFoundException {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), Class.forName(className));
        if (className.equals(SplashScreen.class.getName())) intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class), intent).setup().get();
        settle();
        return current(activity);
    }

    @SuppressWarnings("unchecked")
    static Activity current(Activity activity) throws ClassNotFoundException {
        Intent next;
        while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
            // A screen of the system or another app (the VPN consent, say) is not drawn here.
            if (next.getComponent() == null) continue;
            ActivityController<Activity> controller = Robolectric.buildActivity(
                    (Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
            activity = controller.setup().get();
            settle();
        }
        return activity;
    }

    /** About a second of the main looper's time, and of real time for background work; bounded, as screens may animate forever. */
    static void settle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try { Thread.sleep(50); } catch (InterruptedException ignored) { }
        }
    }

    static <T extends View> List<T> findAll(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup group)
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(findAll(group.getChildAt(i), type));
        return found;
    }

    static void writePng(Activity activity, String file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
