/*
 * Robolectric tests for the crop screen and the final view screen, driven through their views and
 * the static fields that carry images between screens. The crop test writes a 300 x 200 PNG to the
 * cache dir and points CropImageActivity.imageUri at it. It waits for the cropper to show a scaled
 * bitmap, rotates it, and finishes into EditorActivity, then checks that a missing file closes the
 * screen with a toast. The final-view test saves TestData.photo to external storage and opens
 * FinalViewActivity on that path. It checks sharing, going back to MainActivity's pager, and
 * removal through a stub media provider that records which row it was asked to delete.
 */
package com.brameto.roseflowerphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CropAndFinalTest {
    /**
     * Selection arguments captured by the stub provider's delete; set from that callback and read
     * once the dialog tap has run.
     */
    private String[] deletedRow;

    /**
     * Makes parent directories first so cache or external paths that don't exist yet work, then
     * writes a lossless PNG; returns the same file so callers can use it inline.
     */
    private static File write(File file, Bitmap bitmap) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Throws ClassCastException if the view holds anything but a BitmapDrawable.
     */
    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void cropLoadsScaledRotatesAndHandsTheCropToTheEditor() throws Exception {
        // The source is landscape at 3:2, so once scaled its height is two thirds of its width.
        CropImageActivity.imageUri = Uri.fromFile(write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"), Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class).setup().get();
        ImageView image = crop.cropImageView.findViewById(com.edmodo.cropper.R.id.ImageView_image);
        // The image loads off the main thread, so poll until the cropper's inner ImageView gets a
        // drawable.
        TestData.await(() -> image.getDrawable() != null);
        // Expected long side is the display height less 50; e.g. a 470-pixel-high display gives
        // side 420 and a shown height of 420 * 2 / 3 = 280.
        int side = crop.getResources().getDisplayMetrics().heightPixels - 50;
        assertEquals(side, shown(image).getWidth());
        assertEquals(side * 2 / 3, shown(image).getHeight());

        // A quarter turn swaps the shown sides; idling lets the rotated bitmap be set before
        // reading it.
        crop.findViewById(R.id.imgRotate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(side, shown(image).getHeight());
        assertEquals(side * 2 / 3, shown(image).getWidth());

        // The crop window covers the middle of the (now upright) image.
        crop.findViewById(R.id.imgFinish).performClick();
        // A portrait crop shows the rotation reached the bitmap handed on in the static
        // croppedBitmap field.
        assertTrue(CropImageActivity.croppedBitmap.getHeight() > CropImageActivity.croppedBitmap.getWidth());
        assertEquals(EditorActivity.class.getName(), shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
        assertTrue(crop.isFinishing());

        // A file that was never written, so loading has to fail.
        CropImageActivity.imageUri = Uri.fromFile(new File(crop.getCacheDir(), "missing.png"));
        CropImageActivity bad = Robolectric.buildActivity(CropImageActivity.class).setup().get();
        // The failure is reported asynchronously, so poll until the activity finishes itself
        // before reading the toast.
        TestData.await(bad::isFinishing);
        assertEquals("Please select another image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void finalViewSharesGoesBackToMyCreationAndRemoves() throws Exception {
        // MainActivity is set up first so its static viewPager exists for the back press below to
        // move.
        Robolectric.buildActivity(MainActivity.class).setup();
        File image = write(new File(Environment.getExternalStorageDirectory(), "saved.png"), TestData.photo());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinalViewActivity.class).putExtra("imagePath", image.getPath());
        FinalViewActivity view = Robolectric.buildActivity(FinalViewActivity.class, intent).setup().get();
        // Pixel (5, 5) lies in the photo's top-left quarter, so the preview must keep the photo
        // the right way up.
        assertEquals(0xFFE53935, shown(view.imgPreview).getPixel(5, 5));

        view.imgShare.performClick();
        // Sharing starts a chooser that wraps the real send intent, so the stream and text are
        // read from its EXTRA_INTENT.
        Intent chooser = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The stream is a file Uri of the saved path.
        assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.brameto.roseflowerphoto"));

        view.onBackPressed();
        // Back switches the pager to page 1, the My Creation tab, as well as finishing.
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
        assertTrue(view.isFinishing());

        // Robolectric's media provider deletes single items only; this one keeps the row asked for.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            // Reporting one deleted row lets the activity treat the removal as successful.
            public int delete(Uri uri, String selection, String[] args) { deletedRow = args; return 1; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        // A fresh activity, built after the stub is registered, so its delete reaches the stub.
        FinalViewActivity again = Robolectric.buildActivity(FinalViewActivity.class, intent).setup().get();
        again.imgRemove.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog's handler runs through the main looper, so idle before checking the file, the
        // row and the toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(image.exists());
        // The activity selects the media row by the file's canonical path, passed as the first
        // selection argument.
        assertEquals(image.getCanonicalPath(), deletedRow[0]);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());
    }
}
