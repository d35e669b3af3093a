/*
 * Robolectric tests of MainActivity's two pages and the flows they start. These are the title bar
 * and exit dialog, the overflow menu, the Select Frame grid through the gallery to the crop
 * screen, and camera capture. They also cover the My Creation list of saved images and the dialogs
 * shown when a permission is denied. Most tests first unpack the app's data archive with
 * TestData.unpack so frames and thumbnails exist, then start MainActivity. They drive it through
 * its views, its permission callback and Robolectric's shadows of dialogs, popup menus and started
 * intents. Static fields such as AppUtils.selectedFrame and CropImageActivity.imageUri carry
 * choices from one screen to the next and are checked directly.
 */
package com.brameto.roseflowerphoto;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brameto.roseflowerphoto.fragment.MyCreationFragment;
import com.brameto.roseflowerphoto.utility.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * A plain Activity hosts the unpacking; MainActivity is built only after basePath points at
     * the unpacked data.
     */
    private MainActivity main() {
        TestData.unpack(Robolectric.buildActivity(Activity.class).setup().get());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the started intent as action, component, data and text joined by spaces, with null
     * for absent parts, so one string comparison checks all four.
     */
    private static String clickMenu(MainActivity main, String title) {
        main.imgMenu.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Every item whose title matches is fired, not only the first.
            if (menu.getItem(i).getTitle().equals(title)) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
            }
        }
        Intent started = shadowOf(main).getNextStartedActivity();
        return started.getAction() + " " + started.getComponent() + " " + started.getData() + " " + started.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a button of the newest dialog; the dialog hands the tap on through the main looper. */
    private static void tap(int button) {
        latestAlert().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void titleAndBackAskBeforeClosing() {
        MainActivity main = main();
        assertEquals(main.getString(R.string.app_name), main.txtTitle.getText().toString());
        // However long the title, it ends left of the menu button, which would cover its end.
        main.txtTitle.setText(new String(new char[2000]).replace('\0', 'W'));
        // Idling runs the layout pass so the views have bounds.
        shadowOf(Looper.getMainLooper()).idle();
        // The check that the menu button's left edge is above zero rules out comparing zero bounds
        // from a bar that never laid out.
        assertTrue(main.imgMenu.getLeft() > 0 && main.txtTitle.getRight() <= main.imgMenu.getLeft());
        main.onBackPressed();
        AlertDialog dialog = latestAlert();
        assertEquals("Are you sure to close app?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // In this dialog the negative button is the one that closes.
        tap(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void menuSharesRatesAndOpensPrivacyPolicy() {
        MainActivity main = main();
        // Both Share and Rate use this address, built from the package name.
        String link = "http://play.google.com/store/apps/details?id=" + main.getPackageName();
        // Share sends the address as text only, with no component and no data.
        assertEquals(Intent.ACTION_SEND + " null null " + link, clickMenu(main, "Share App"));
        // Rate opens the address as data and sends no text.
        assertEquals(Intent.ACTION_VIEW + " null " + link + " null", clickMenu(main, "Rate App"));
        String policy = clickMenu(main, "Privacy Policy");
        // The result string is the failure message, so a miss shows what was started.
        assertTrue(policy, policy.contains(PrivacyPolicyActivity.class.getName()));
        // The started intent isn't launched by Robolectric, so the policy screen is built
        // directly.
        PrivacyPolicyActivity screen = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        screen.findViewById(R.id.imgClose).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void selectFrameGalleryPickReachesCrop() throws Exception {
        // Storage is granted beforehand so the gallery tap can go on to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        MainActivity main = main();
        RecyclerView grid = main.findViewById(R.id.rcSelectFrame);
        // Fourteen thumbnails, matching frame folders 0 to 13.
        assertEquals(14, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Position 1 stores frame 2, the position plus one.
        assertEquals(2, AppUtils.selectedFrame);
        // The source choice is a dialog whose gallery button starts a pick for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.imgGallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Feeding the pick back makes MainActivity start the crop screen with the Uri stored in
        // its static field.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(CropImageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(photo, CropImageActivity.imageUri);

        // A thumbnail folder that can't be listed leaves the grid empty.
        File thumbs = new File(AppUtils.basePath, "frame_thumb");
        // The folder is swapped for a plain file of the same name, so listing it returns null and
        // the adapter must treat that as no items.
        for (File thumb : thumbs.listFiles()) {
            thumb.delete();
        }
        assertTrue(thumbs.delete() && thumbs.createNewFile());
        RecyclerView empty = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.rcSelectFrame);
        assertEquals(0, empty.getAdapter().getItemCount());
    }

    @Test
    public void cameraCaptureAndMyCreationReloadSurviveRecreation() {
        TestData.unpack(Robolectric.buildActivity(Activity.class).setup().get());
        // A controller is kept so the activity can be recreated mid-flow.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        int granted = PackageManager.PERMISSION_GRANTED;
        // Request code 101 with both permissions granted starts the camera.
        controller.get().onRequestPermissionsResult(101, new String[]{WRITE_EXTERNAL_STORAGE, CAMERA}, new int[]{granted, granted});
        Intent capture = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture target travels in EXTRA_OUTPUT, since the result below comes back without
        // data.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        // Recreation builds a new activity, so the target Uri has to outlast it for the result to
        // reach the crop screen.
        controller.recreate();
        // Request code 56 with a null intent, the shape of a capture result when EXTRA_OUTPUT was
        // given.
        controller.get().onActivityResult(56, Activity.RESULT_OK, null);
        assertEquals(output, CropImageActivity.imageUri);

        // The storage grant reloads the My Creation page that the recreated pager shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        controller.get().onRequestPermissionsResult(MyCreationFragment.PERMISSION_REQUEST_CODE, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{granted});
        RecyclerView creations = controller.get().findViewById(R.id.rcMyCreation);
        // The page reloads in the background, so poll until the list gets an adapter.
        TestData.await(() -> creations.getAdapter() != null);
    }

    /**
     * The creations folder is named after the app under external storage, where Done saves.
     */
    private static File creations(MainActivity app) {
        return new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
    }

    @Test
    public void myCreationListsSavedImagesNewestFirst() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // An activity that is only built is enough to read the app name string.
        File folder = creations(Robolectric.buildActivity(MainActivity.class).get());
        folder.mkdirs();
        // Three images written out of numeric order plus one text file.
        for (String name : new String[]{"IMG_ROSEFLOWER-1000.jpg", "IMG_ROSEFLOWER-3000.jpg", "IMG_ROSEFLOWER-2000.jpg", "notes.txt"}) {
            new FileOutputStream(new File(folder, name)).close();
        }
        MainActivity main = main();
        RecyclerView grid = main.findViewById(R.id.rcMyCreation);
        TestData.await(() -> grid.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        // The text file is left out, so only the three images are listed.
        assertEquals(3, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FinalViewActivity.class.getName(), open.getComponent().getClassName());
        // Position 0 is the highest-numbered file even though it wasn't the last written; its path
        // goes out as the imagePath extra.
        assertEquals(new File(folder, "IMG_ROSEFLOWER-3000.jpg").getPath(), open.getStringExtra("imagePath"));

        // A reload lists in the background; the grid keeps its list until the new one is handed over.
        List<Runnable> background = new ArrayList<>();
        // Background tasks are collected instead of run, so the test decides when the listing
        // happens.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        new FileOutputStream(new File(folder, "IMG_ROSEFLOWER-4000.jpg")).close();
        main.onRequestPermissionsResult(MyCreationFragment.PERMISSION_REQUEST_CODE, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Running the listing alone doesn't change the grid; the old count stays until the main
        // looper delivers the result.
        background.get(0).run();
        assertEquals(3, grid.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, grid.getAdapter().getItemCount());
    }

    @Test
    public void myCreationWithoutImagesShowsNotFound() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        MainActivity main = main();
        TextView notFound = main.findViewById(R.id.txtNotFound);
        // No creations folder exists, so once loading ends the not-found text shows and the grid
        // is hidden.
        TestData.await(() -> notFound.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.rcMyCreation).getVisibility());
    }

    @Test
    public void deniedPermissionShowsRetryOrSettings() {
        MainActivity main = main();
        PackageManager pm = main.getPackageManager();
        // With a rationale allowed for the camera, a denial offers a retry dialog.
        shadowOf(pm).setShouldShowRequestPermissionRationale(CAMERA, true);
        main.onRequestPermissionsResult(101, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog retry = latestAlert();
        assertEquals("Without this permission the app is unable to open camera",
                ((TextView) retry.findViewById(android.R.id.message)).getText().toString());
        // Retry asks again for the same permission under the same code 101.
        tap(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest again = shadowOf(main).getLastRequestedPermission();
        assertEquals(101, again.requestCode);
        assertEquals(CAMERA, again.requestedPermissions[0]);

        // With no rationale for storage, the dialog's positive button opens the app's settings
        // page instead.
        shadowOf(pm).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        main.onRequestPermissionsResult(102, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        tap(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page is addressed with a package: Uri of this app.
        assertEquals("package:" + main.getPackageName(), settings.getData().toString());

        // A grant under 102 goes on to the gallery pick.
        main.onRequestPermissionsResult(102, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        // My Creation asked for storage when it resumed; granting it reloads the page
        RecyclerView creations = main.findViewById(R.id.rcMyCreation);
        // Without the grant the page never set an adapter.
        assertEquals(null, creations.getAdapter());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(MyCreationFragment.PERMISSION_REQUEST_CODE, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        TestData.await(() -> creations.getAdapter() != null);
    }
}
