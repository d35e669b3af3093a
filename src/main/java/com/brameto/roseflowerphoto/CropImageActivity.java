/*
 * Shows a picked image so the user can crop it, then hands the result to the editor. The caller
 * puts the image's URI in the static imageUri before starting this screen. A background task
 * decodes that URI and scales the image to fit the screen height, with a progress dialog on screen
 * meanwhile. The finish button stores the crop in the static croppedBitmap, opens EditorActivity
 * and closes this screen. The close button goes back, and the rotate button turns the image by 90
 * degrees.
 */
package com.brameto.roseflowerphoto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.edmodo.cropper.CropImageView;

import java.io.InputStream;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CropImageActivity extends AppCompatActivity {
    /**
     * Static so the editor screen can read it; it is set just before EditorActivity is started.
     */
    public static Bitmap croppedBitmap;
    /**
     * Read on the background thread in loadImage; MainActivity sets it just before it starts this
     * screen.
     */
    public static Uri imageUri;
    CropImageView cropImageView;
    private Context context;
    /**
     * Target length of the decoded image's longer side, set in init before loadImage runs.
     */
    int maxSize;
    private ImageView imgClose, imgFinish, imgRotate;

    private void init() {
        context = this;
        imgClose = findViewById(R.id.imgClose);
        imgFinish = findViewById(R.id.imgFinish);
        imgRotate = findViewById(R.id.imgRotate);
        cropImageView = findViewById(R.id.cropImage);

        imgClose.setOnClickListener(createClickListener());
        imgFinish.setOnClickListener(createClickListener());
        imgRotate.setOnClickListener(createClickListener());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Leaves a 50-pixel margin below the screen height; a 1920-pixel-tall display gives a
        // maxSize of 1870.
        maxSize = displayMetrics.heightPixels - 50;

        loadImage();
    }

    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each button gets its own listener instance, so the clicked view's id picks the
                // action.
                if (v.getId() == imgClose.getId()) {
                    onBackPressed();
                } else if (v.getId() == CropImageActivity.this.imgFinish.getId()) {
                    // The crop is taken before finish(), while the crop view still holds the
                    // image.
                    croppedBitmap = cropImageView.getCroppedImage();
                    startActivity(new Intent(context, EditorActivity.class));
                    finish();
                } else if (v.getId() == CropImageActivity.this.imgRotate.getId()) {
                    cropImageView.rotateImage(90);
                }
            }
        };
    }

    @SuppressLint("StaticFieldLeak")
    private void loadImage() {
        new AsyncTask<Void, Void, Bitmap>() {
            ProgressDialog progressDialog = null;

            protected void onPreExecute() {
                // A dialog shown on a window that is being closed would outlive its screen.
                if (!((Activity) context).isFinishing()) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("Please wait");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }

            @Override
            protected Bitmap doInBackground(Void... voids) {
                // If decodeStream returns null for a stream that is not an image, scaleBitmap
                // throws on it. The catch below then leaves b null, so the screen shows the toast
                // and closes.
                Bitmap b = null;
                if (imageUri != null) {
                    try {
                        // try-with-resources closes the stream even if decoding or scaling throws.
                        try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                            b = BitmapFactory.decodeStream(in);
                            b = scaleBitmap(b, maxSize);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return b;
            }

            @Override
            protected void onPostExecute(Bitmap b) {
                super.onPostExecute(b);
                // No dialog was shown if the screen was already finishing, and a destroyed
                // screen's dialog is gone with its window.
                if (progressDialog != null && !isDestroyed()) {
                    progressDialog.dismiss();
                }
                if (b != null) {
                    cropImageView.setImageBitmap(b);
                } else {
                    Toast.makeText(context, "Please select another image", Toast.LENGTH_SHORT).show();
                    // With nothing to crop, the screen closes and the user returns to the previous
                    // one.
                    finish();
                }
            }
        }.execute();
    }

    // Scales the bitmap so that its longer side equals dimen, keeping the aspect ratio
    public Bitmap scaleBitmap(Bitmap b, int dimen) {
        // Width over height, as a float so the division keeps its fraction; for a 4000x3000 photo
        // this is about 1.33.
        float aspectRatio = b.getWidth() / (float) b.getHeight();
        // Both sides are overwritten below; only a square image keeps dimen for both, through the
        // else branch.
        int width = dimen, height = dimen;
        // Landscape example: 4000x3000 with dimen 1870 gives width 1870 and height 1870/1.333,
        // truncated to 1402.
        if (aspectRatio > 1) {
            width = dimen;
            height = (int) (width / aspectRatio);
        } else {
            height = dimen;
            // Portrait example: 3000x4000 with a ratio of 0.75 gives height 1870 and width 1402.
            // Images smaller than dimen are enlarged.
            width = (int) (height * aspectRatio);
        }
        // The final true turns on bilinear filtering for smoother scaling.
        return Bitmap.createScaledBitmap(b, width, height, true);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy's wrapper lets views inflated with this context pick up the app's configured
        // fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up the views with findViewById.
        setContentView(R.layout.activity_crop_image);
        init();
    }
}
