package com.brameto.roseflowerphoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.brameto.roseflowerphoto.utility.AppUtils;
import com.brameto.roseflowerphoto.utility.AssetCopyTask;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: data/ unpacked by the app's own task, and a started editor. */
public final class TestData {
    private TestData() {
    }

    /** Idles the main looper until the condition holds (background tasks post their results there). */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Unpacks assets/data.zip into the files dir with AssetCopyTask; sets AppUtils.basePath as MainActivity does. */
    public static File unpack(Activity activity) {
        final AtomicBoolean done = new AtomicBoolean();
        new AssetCopyTask(activity, "data.zip", activity.getString(R.string.zip_pass), extracted -> done.set(true)).execute();
        await(done::get);
        AppUtils.basePath = new File(activity.getFilesDir(), "data");
        return AppUtils.basePath;
    }

    /** A square photo with four coloured quarters, as the crop screen would hand on. */
    public static Bitmap photo() {
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        int[] colors = {0xFFE53935, 0xFF43A047, 0xFF1E88E5, 0xFFFDD835};
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                b.setPixel(x, y, colors[(y / 100) * 2 + x / 100]);
            }
        }
        return b;
    }

    /** EditorActivity reached as from the crop screen, with frame 1 chosen and its overlay loaded. */
    public static EditorActivity editor() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        unpack(host.get());
        AppUtils.selectedFrame = 1;
        CropImageActivity.croppedBitmap = photo();
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        await(() -> editor.frameImage.getDrawable() != null && editor.frameItems != null);
        return editor;
    }
}
