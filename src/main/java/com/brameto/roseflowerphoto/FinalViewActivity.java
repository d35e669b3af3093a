/*
 * Shows a saved image whose file path comes in the "imagePath" intent extra. The user can share
 * the image, or confirm a prompt to delete both the file and its media store entry. Going back
 * selects the My Creation tab on MainActivity's static pager and then passes control to AppUtils.
 * A banner ad is loaded before the views are set up.
 */
package com.brameto.roseflowerphoto;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brameto.roseflowerphoto.utility.AppUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FinalViewActivity extends AppCompatActivity {
    ImageView imgClose, imgPreview, imgShare, imgRemove;
    private Context context;
    /**
     * Absolute file path from the starting intent, used by the preview, the share action and the
     * delete action.
     */
    private String imagePath;

    /**
     * Deletes the media store rows whose DATA column equals the file's path. The canonical form is
     * tried first. If no row matches and the absolute form differs, as it does when the path goes
     * through a symbolic link, the absolute form is tried as well.
     */
    private void removeFromMediaStore(ContentResolver cr, File file) {
        String canonicalPath;

        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            // If the path cannot be resolved, the absolute path is matched instead, and the retry
            // below then has nothing different to try.
            canonicalPath = file.getAbsolutePath();
        }

        Uri uri = MediaStore.Files.getContentUri("external");
        int result = cr.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});

        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                cr.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    private void init() {
        context = this;

        imgClose = findViewById(R.id.imgClose);
        imgPreview = findViewById(R.id.imgPreview);
        imgShare = findViewById(R.id.imgShare);
        imgRemove = findViewById(R.id.imgRemove);

        imgClose.setOnClickListener(createClickListener());
        imgShare.setOnClickListener(createClickListener());
        imgRemove.setOnClickListener(createClickListener());

        Intent i = getIntent();
        imagePath = i.getStringExtra("imagePath");
        // decodeFile returns null for a missing or unreadable file, so imagePath must name a
        // decodable image. The copy gives a mutable ARGB_8888 bitmap.
        Bitmap b = BitmapFactory.decodeFile(imagePath).copy(Bitmap.Config.ARGB_8888, true);
        imgPreview.setImageBitmap(b);
    }

    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v.getId() == imgClose.getId()) {
                    onBackPressed();
                } else if (v.getId() == imgShare.getId()) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // Every "%p" in the share_msg string resource is replaced with this app's
                    // package name.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_msg).replace("%p", getPackageName()));
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                    startActivity(Intent.createChooser(shareIntent, "Share via"));
                } else if (v.getId() == imgRemove.getId()) {
                    showRemoveDialog();
                }
            }
        };
    }

    private void showRemoveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Are you sure to remove?");
        // "Yes" sits on the negative button and "No" on the positive, so the delete runs from the
        // negative listener.
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File file = new File(imagePath);
                if (file.exists()) {
                    // The file goes first, then its media store row, so galleries drop the entry
                    // too.
                    file.delete();
                    removeFromMediaStore(getApplicationContext().getContentResolver(), file);
                }
                // The toast and the close happen even when the file was already gone.
                Toast.makeText(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT).show();
                // Calling super skips this class's onBackPressed, so the pager tab is not changed
                // and AppUtils is not called.
                FinalViewActivity.super.onBackPressed();
            }
        });
        builder.setPositiveButton("No", null);
        builder.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Index 1 is the second page MainActivity adds, My Creation. This needs MainActivity's
        // init to have already set the static pager.
        MainActivity.viewPager.setCurrentItem(1);
        // Passes the activity context that init stored.
        AppUtils.handleBackPressed(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_view);
        // The ad request is sent before init, so it loads while the preview is decoded.
        AdView adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        init();
    }
}
