/*
 * Runs the photo editing screen: the cropped photo from CropImageActivity is clipped by a frame
 * mask and shown under a frame overlay, and the user can switch frames, apply filter effects, add
 * image stickers and add styled text before saving a flattened JPEG. bindViews, called from
 * onCreate, finds the views, wires the buttons and starts the loaders, which read frame, font and
 * sticker files under AppUtils.basePath and fill horizontal RecyclerView lists. The bottom panels
 * share one open and close protocol: a button click first closes another open panel through
 * onBackPressed, which closes the first visible one in a fixed order, then opens its own. Text
 * stickers are child views of the editor FrameLayout whose ids index textProperties, where each
 * entry records the chosen font and color positions; image stickers live in a separate
 * StickerView. Saving snapshots the editor container, writes it to external storage in the
 * background and hands the path to FinalViewActivity.
 */
package com.brameto.roseflowerphoto;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.brameto.roseflowerphoto.filter.PhotoLoader;
import com.brameto.roseflowerphoto.filter.core.PhotoItem;
import com.brameto.roseflowerphoto.filter.thumbnail.PhotoFrame;
import com.brameto.roseflowerphoto.filter.thumbnail.PhotoFrameStore;
import com.brameto.roseflowerphoto.sticker.DeleteIconListener;
import com.brameto.roseflowerphoto.sticker.DrawableSticker;
import com.brameto.roseflowerphoto.sticker.Sticker;
import com.brameto.roseflowerphoto.sticker.StickerIcon;
import com.brameto.roseflowerphoto.sticker.StickerResizeListener;
import com.brameto.roseflowerphoto.sticker.StickerView;
import com.brameto.roseflowerphoto.sticker.StickerIconTouchListener;
import com.brameto.roseflowerphoto.sticker.textsticker.StickerTextView;
import com.brameto.roseflowerphoto.utility.AppUtils;
import com.brameto.roseflowerphoto.utility.CustomImageView;
import com.brameto.roseflowerphoto.utility.PointsData;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class EditorActivity extends AppCompatActivity {
    static {
        // Loaded once when the class is first initialized, so the native code is in place before
        // any instance of this screen runs.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * frameBitmap is the frame overlay scaled to the editor size; editBitmap is the photo as last
     * filtered, first set to a plain copy of the cropped photo by loadPhotoFrames and then
     * replaced by each applyEffect result.
     */
    Bitmap frameBitmap, editBitmap;
    /**
     * Both are set from the display width in bindViews, so the editor is a square and every frame
     * scaling step uses the same factor on both axes.
     */
    int screenWidth, screenHeight;
    // size of the canvas the frame assets and their mask positions are defined for
    int referenceWidth = 710;
    int referenceHeight = 710;
    /**
     * Filter entries built by loadPhotoFrames; a position in this list is the position in the
     * effect list and the argument to applyEffect. It stays null until the posted loader has run.
     */
    ArrayList<PhotoFrame> frameItems;
    /**
     * One entry per text sticker added, indexed by the sticker's view id; each map holds "font" as
     * an index into fontPaths and "color" as an index into colors. Entries are not removed when a
     * sticker view is removed, so the list never shrinks and each new id stays distinct.
     */
    ArrayList<HashMap<String, Integer>> textProperties;
    /**
     * File paths read from folders under AppUtils.basePath; a position in each list is the adapter
     * position of the matching row.
     */
    ArrayList<String> stickerPaths;
    ArrayList<String> fontPaths;
    ArrayList<String> frameThumbPaths;
    /**
     * Text colors as ARGB ints; textProperties stores positions in this list, not the color
     * values.
     */
    ArrayList<Integer> colors;
    /**
     * The three handles given to StickerView, built once in setupStickerControls and set again in
     * the same order whenever an image sticker is added or touched.
     */
    StickerIcon closeIcon, resizeIcon, rotateIcon;
    /**
     * The text sticker the font and color lists act on; both adapters read its id on every bind,
     * so it has to be set before those lists are bound.
     */
    StickerTextView currentTextSticker;

    RecyclerView stickerList, fontList, effectList, colorList, frameList;
    CustomImageView backgroundImage;
    LinearLayout stickerPanel, addTextPanel, framePanel, effectPanel;
    RelativeLayout textStickerPanel;
    ImageView closeButton, finishButton, frameImage, stickerButton, effectButton, addTextButton, selectFrameButton;
    FrameLayout editorContainer;
    FontAdapter fontAdapter;
    ColorAdapter colorAdapter;
    private Context context;
    public StickerView stickerView;


    /**
     * Loaded in onCreate and shown after a successful save, but only if it has finished loading by
     * then.
     */
    InterstitialAd interstitialAd;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its font handling to views
        // inflated in this screen.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @SuppressLint("StaticFieldLeak")
    private void loadFrameOverlay() {

        new AsyncTask<Void, Void, Void>() {
            int frameIndex;
            Bitmap constraintBitmap;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                frameIndex = AppUtils.selectedFrame - 1;

            }

            @Override
            protected Void doInBackground(Void... params) {

                // decodeFile returns null for a missing or unreadable file, so each frame folder
                // needs both pimg.png and s1.png for the scaling steps below.
                frameBitmap = BitmapFactory.decodeFile(AppUtils.basePath + "/frame/" + frameIndex + "/pimg.png");
                // The overlay is stretched to cover the whole square editor, whatever its own
                // aspect ratio.
                frameBitmap = Bitmap.createScaledBitmap(frameBitmap, screenWidth, screenHeight, false);

                constraintBitmap = BitmapFactory.decodeFile(AppUtils.basePath + "/frame/" + frameIndex + "/s1.png");


                // The mask keeps its size relative to the 710 reference: on a 1080 px editor a 355
                // px wide mask becomes 1080 * 355 / 710 = 540 px. Multiplying first matters, since
                // 355 / 710 alone is 0 in integer arithmetic.
                constraintBitmap = Bitmap.createScaledBitmap(constraintBitmap, screenWidth *
                                constraintBitmap.getWidth() / referenceWidth,
                        screenHeight *
                                constraintBitmap.getHeight() / referenceHeight,
                        false);
                return null;
            }


            @Override
            protected void onPostExecute(Void v) {
                super.onPostExecute(v);
                new PointsData();
                // Mask origins come from PointsData under the same zero-based frame index, given
                // in reference coordinates.
                HashMap<String, Integer> map = PointsData.points.get(frameIndex);
                FrameLayout.LayoutParams maskParams = new FrameLayout.LayoutParams(constraintBitmap.getWidth(), constraintBitmap.getHeight());
                // Scaled like the mask size: x = 100 on a 1080 px editor gives 108000 / 710 = 152
                // px, the fraction dropped.
                maskParams.leftMargin = screenWidth * map.get("x") / referenceWidth;
                maskParams.topMargin = screenHeight * map.get("y") / referenceHeight;
                // The photo view is sized to the scaled mask and then given that mask, so the
                // clipped photo sits exactly where the frame expects it.
                backgroundImage.setLayoutParams(maskParams);
                backgroundImage.setMask(constraintBitmap);
                // The photo keeps the effect last applied, if any.
                backgroundImage.setImageBitmap(editBitmap != null ? editBitmap : CropImageActivity.croppedBitmap);
                backgroundImage.invalidate();
                frameImage.setImageBitmap(frameBitmap);
            }

        }.execute();
    }

    /**
     * Opens the shared text input panel in add mode. The same views serve showEditTextPanel, so
     * the title, button text and click listeners are reset on each call; setOnClickListener
     * replaces whatever edit-mode listener was left there.
     */
    private void showAddTextPanel() {
        textStickerPanel.setVisibility(View.VISIBLE);
        TextView textClose = (TextView) findViewById(R.id.txtTitleText);
        ImageView imgCloseAddText = (ImageView) findViewById(R.id.imgCloseAddText);
        EditText edtData = (EditText) findViewById(R.id.edtData);
        TextView tvClear = (TextView) findViewById(R.id.imgClear);
        TextView tvAdd = (TextView) findViewById(R.id.imgAdd);
        textClose.setText("Add Text");
        tvAdd.setText("Add");
        edtData.setError(null);
        edtData.setText("");
        edtData.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open for the input field; the listener below hides it again on
        // close or on a successful add.
        imm.toggleSoftInputFromWindow(edtData.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        View.OnClickListener select = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close only hides the keyboard and then falls through to hide the panel at the
                // end.
                if (v.getId() == imgCloseAddText.getId()) {
                    // context is this activity, set in bindViews, so the cast holds.
                    View view = ((Activity) context).getCurrentFocus();
                    if (view != null) {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } else if (v.getId() == tvClear.getId()) {
                    // Clear empties the field and returns, leaving the panel open.
                    edtData.setText("");
                    return;
                } else if (v.getId() == tvAdd.getId()) {
                    // An empty field keeps the panel open with an error; text made only of spaces
                    // is not empty by this test and is accepted.
                    if (TextUtils.isEmpty(edtData.getText())) {
                        edtData.setError("Please enter text");
                        edtData.requestFocus();
                        return;
                    }

                    // The new sticker's id is the current size of textProperties, and its entry is
                    // added at that same index just below, e.g. with two stickers added before, id
                    // and index are both 2.
                    currentTextSticker = new StickerTextView(context, createTextStickerListener());
                    currentTextSticker.setText(edtData.getText().toString());
                    // A new sticker starts white in the first font and is recorded as font 0 and
                    // color 0; fontPaths.get(0) needs at least one file in the font folder.
                    currentTextSticker.setColorText(Color.WHITE);
                    currentTextSticker.setTypeface(Typeface.createFromFile(fontPaths.get(0)));
                    currentTextSticker.setId(textProperties.size());
                    editorContainer.addView(currentTextSticker);
                    HashMap<String, Integer> map = new HashMap<>();
                    map.put("font", 0);
                    map.put("color", 0);
                    textProperties.add(map);
                    // Rebinding makes both lists highlight the new sticker's entries, since the
                    // adapters read currentTextSticker while binding.
                    fontAdapter.notifyDataSetChanged();
                    colorAdapter.notifyDataSetChanged();
                    fontList.scrollToPosition(0);
                    colorList.scrollToPosition(0);
                    addTextButton.setImageResource(R.drawable.img_text_press);
                    // The style panel opens once the input panel has done its work, so font and
                    // color can be picked for the sticker just added.
                    addTextPanel.setVisibility(View.VISIBLE);
                    View view = ((Activity) context).getCurrentFocus();
                    if (view != null) {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } else {
                    return;
                }

                // Reached by close and by a successful add; clear and a rejected add returned
                // above.
                textStickerPanel.setVisibility(View.GONE);
            }
        };
        imgCloseAddText.setOnClickListener(select);
        tvClear.setOnClickListener(select);
        tvAdd.setOnClickListener(select);
    }

    /**
     * Connects each text sticker's own events to the screen: delete ends editing, edit reopens the
     * input panel with the sticker's text, and selection makes it the current sticker and opens
     * the style panel for it.
     */
    private StickerTextView.TextStickerListener createTextStickerListener() {
        return new StickerTextView.TextStickerListener() {
            @Override
            public void onDelete(StickerTextView textView) {
                finishTextEditing();
            }

            @Override
            public void onEdit(StickerTextView textView) {
                showEditTextPanel(textView);
            }

            @Override
            public void onSelected(StickerTextView textView) {
                // onBackPressed closes only the first of these panels it finds open, checking
                // frame, then sticker, then effect.
                if (framePanel.getVisibility() == View.VISIBLE || stickerPanel.getVisibility() == View.VISIBLE || effectPanel.getVisibility() == View.VISIBLE) {
                    onBackPressed();
                }
                currentTextSticker = textView;
                // finishTextEditing hides the style panel and every text sticker's controls, so
                // the panel is shown again at the end of this method; the image sticker selection
                // is cleared next, leaving only text styling active.
                finishTextEditing();
                stickerView.deselectSticker();
                fontAdapter.notifyDataSetChanged();
                // Each list scrolls to the position saved for this sticker, e.g. a sticker
                // recorded with font 4 brings the fifth font into view.
                fontList.scrollToPosition(textProperties.get(currentTextSticker.getId()).get("font"));
                colorAdapter.notifyDataSetChanged();
                colorList.scrollToPosition(textProperties.get(currentTextSticker.getId()).get("color"));
                addTextButton.setImageResource(R.drawable.img_text_press);
                addTextPanel.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * Turns a drawable resource into a Bitmap: a bitmap drawable gives its own bitmap, a vector
     * drawable is drawn into a new one, and any other drawable type throws
     * IllegalArgumentException.
     */
    private static Bitmap loadDrawableBitmap(Context cx, int resourceId) {
        Drawable drawable = ContextCompat.getDrawable(cx, resourceId);
        if ((drawable instanceof BitmapDrawable)) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        if ((drawable instanceof VectorDrawable)) {
            return vectorDrawableToBitmap((VectorDrawable) drawable);
        }

        throw new IllegalArgumentException("unsupported drawable type");
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Bitmap vectorDrawableToBitmap(VectorDrawable vectorDrawable) {
        // Rasterised at the vector's intrinsic pixel size with an alpha channel, using the whole
        // canvas as bounds.
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    /**
     * Opens the shared input panel in edit mode for an existing text sticker, prefilled with its
     * current text and with the cursor placed at the end. Edit writes the new text into that
     * sticker; unlike add, text of only spaces is rejected, because this check trims first.
     */
    private void showEditTextPanel(StickerTextView textView) {

        textStickerPanel.setVisibility(View.VISIBLE);
        TextView textClose = (TextView) findViewById(R.id.txtTitleText);
        ImageView imgCloseAddText = (ImageView) findViewById(R.id.imgCloseAddText);
        EditText edtData = (EditText) findViewById(R.id.edtData);
        TextView tvClear = (TextView) findViewById(R.id.imgClear);
        TextView tvAdd = (TextView) findViewById(R.id.imgAdd);
        textClose.setText("Edit Text");
        tvAdd.setText("Edit");
        edtData.setError(null);
        edtData.setText(String.valueOf(textView.textView.getText()
                .toString()));
        edtData.setSelection(textView.textView.getText()
                .toString()
                .length());
        edtData.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(edtData.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        View.OnClickListener select = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear empties the field and returns with the panel still open.
                if (v.getId() == tvClear.getId()) {
                    edtData.setText("");
                    return;
                } else if (v.getId() == tvAdd.getId()) {
                    if (edtData.getText()
                            .toString()
                            .trim()
                            .equals("")) {
                        edtData.setError("Please enter text");
                        edtData.requestFocus();
                        return;
                    } else {
                        // Only the text changes; the sticker keeps its font, its color and its
                        // textProperties entry.
                        textView.setText(edtData.getText()
                                .toString());
                        edtData.setText("");
                        View view = ((Activity) context).getCurrentFocus();
                        if (view != null) {
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                } else if (v.getId() == imgCloseAddText.getId()) {

                    // Close just hides the keyboard; the panel itself is hidden at the end of the
                    // method.
                    View view = ((Activity) context).getCurrentFocus();
                    if (view != null) {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } else {
                    return;
                }
                // Reached by close and by a successful edit; clear and a rejected edit returned
                // above.
                textStickerPanel.setVisibility(View.GONE);
            }
        };
        imgCloseAddText.setOnClickListener(select);
        tvClear.setOnClickListener(select);
        tvAdd.setOnClickListener(select);
    }

    @SuppressLint("StaticFieldLeak")
    private void applyEffect(final int position) {

        new AsyncTask<Void, Void, Bitmap>() {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Applying");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected Bitmap doInBackground(Void... params) {
                // A mutable ARGB_8888 copy, so the filter works on this copy and
                // CropImageActivity.croppedBitmap is left as it was.
                editBitmap = CropImageActivity.croppedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                return frameItems.get(position).item.process(editBitmap);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // A destroyed screen's dialog is gone with its window.
                if (!isDestroyed()) {
                    progressDialog.dismiss();
                }
                // Kept so that a later frame change in loadFrameOverlay shows the filtered photo
                // rather than the plain crop.
                editBitmap = bitmap;
                backgroundImage.setImageBitmap(bitmap);
            }

        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    private void saveEditedImage() {

        new AsyncTask<Void, Void, File>() {
            ProgressDialog progressDialog;
            Bitmap bitmap;

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Please wait");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // The snapshot is taken in onPreExecute, on the UI thread, before the background
                // step; the finish button has already hidden sticker handles and borders and
                // closed text editing, so they stay out of the image.
                bitmap = AppUtils.getBitmapFromView(editorContainer);
            }

            @Override
            protected File doInBackground(Void... params) {
                File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name));
                // mkdir's result is not checked; if the folder could not be made, createNewFile
                // throws an IOException and the save reports failure.
                if (!folder.exists())
                    folder.mkdir();
                // The millisecond timestamp keeps file names distinct between saves.
                String filename = "IMG_ROSEFLOWER-" + System.currentTimeMillis() + ".jpg";
                File imageFile = new File(folder, filename);
                try {
                    imageFile.createNewFile();
                    try (FileOutputStream out = new FileOutputStream(imageFile)) {
                        // JPEG at quality 50; the try-with-resources block closes the stream even
                        // if compress or flush throws.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                        out.flush();
                    }
                    // Asks the media scanner to index the new file so gallery apps can list it;
                    // the call returns without waiting for the scan.
                    MediaScannerConnection.scanFile(context, new String[]{imageFile.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
                    return imageFile;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Null means the write failed, which onPostExecute reports as a toast.
                return null;
            }

            @Override
            protected void onPostExecute(File imageFile) {
                if (!isDestroyed()) {
                    progressDialog.dismiss();
                }
                if (imageFile != null) {
                    Intent intent = new Intent(context, FinalViewActivity.class);
                    intent.putExtra("imagePath", imageFile.getPath());
                    startActivity(intent);
                    // The ad, if loaded, is shown after the next screen has been started and this
                    // one finished.
                    finish();
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                } else {
                    Toast.makeText(context, "Try again", Toast.LENGTH_SHORT).show(); // error in image saving
                }
            }
        }.execute();
    }

    /**
     * Builds the data and lists behind text styling and prepares the image sticker layer. It has
     * to run before any text sticker is added, because it creates textProperties, fontPaths and
     * both adapters that the text panels use.
     */
    private void setupStickerControls() {
        textProperties = new ArrayList<>();
        fontPaths = new ArrayList<>();
        File file = new File(AppUtils.basePath + "/font");
        // list() gives null for a missing folder or one that cannot be listed.
        String[] fileNames = file.list();
        if (fileNames != null) {
            // Saved font positions index this list in the order list() returned the names, which
            // File.list does not define.
            for (String fileName : fileNames) {
                File fontImage = new File(file.getPath() + "/" + fileName);
                fontPaths.add(fontImage.getAbsolutePath());
            }
        }
        fontList.setLayoutManager(new LinearLayoutManager(EditorActivity.this, LinearLayoutManager.HORIZONTAL, false));
        fontAdapter = new FontAdapter();
        fontList.setAdapter(fontAdapter);
        // Twenty-three swatches; a sticker's saved color is an index into this order, so inserting
        // a color shifts the color every existing sticker has recorded.
        colors = new ArrayList<>();
        colors.add(getResources().getColor(R.color.white));
        colors.add(getResources().getColor(R.color.black));
        colors.add(getResources().getColor(R.color.orange));
        colors.add(getResources().getColor(R.color.green));
        colors.add(getResources().getColor(R.color.purple));
        colors.add(getResources().getColor(R.color.red));
        colors.add(getResources().getColor(R.color.pink));
        colors.add(getResources().getColor(R.color.blue));
        colors.add(getResources().getColor(R.color.yelloe));
        colors.add(getResources().getColor(R.color.DeepPink));
        colors.add(getResources().getColor(R.color.SandyBrown));
        colors.add(getResources().getColor(R.color.DarkSalmon));
        colors.add(getResources().getColor(R.color.PowderBlue));
        colors.add(getResources().getColor(R.color.GreenYellow));
        colors.add(getResources().getColor(R.color.Brown));
        colors.add(getResources().getColor(R.color.Indigo));
        colors.add(getResources().getColor(R.color.Navy));
        colors.add(getResources().getColor(R.color.Olive));
        colors.add(getResources().getColor(R.color.DarkGreen));
        colors.add(getResources().getColor(R.color.Maroon));
        colors.add(getResources().getColor(R.color.PaleTurquoise));
        colors.add(getResources().getColor(R.color.DarkGoldenrod));
        colors.add(getResources().getColor(R.color.Silver));
        colorList.setLayoutManager(new LinearLayoutManager(EditorActivity.this, LinearLayoutManager.HORIZONTAL, false));
        colorAdapter = new ColorAdapter();
        colorList.setAdapter(colorAdapter);
        stickerView.setBackgroundColor(Color.WHITE);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        Bitmap closeBitmap = loadDrawableBitmap(context, R.drawable.ic_sticker_close);
        // The icons are 30 dp: at a density of 2.625, 78 px.
        Bitmap closeScaled = Bitmap.createScaledBitmap(closeBitmap, (int) (AppUtils.getDensity(context) * 30), (int) (AppUtils.getDensity(context) * 30), true);
        Drawable closeDrawable = new BitmapDrawable(getResources(), closeScaled);
        closeIcon = new StickerIcon(closeDrawable, 0);
        closeIcon.setIconEvent(new DeleteIconListener());
        Bitmap rotateBitmap = loadDrawableBitmap(context, R.drawable.ic_sticker_rotate);
        Bitmap rotateScaled = Bitmap.createScaledBitmap(rotateBitmap, (int) (AppUtils.getDensity(context) * 30), (int) (AppUtils.getDensity(context) * 30), true);
        Drawable rotateDrawable = new BitmapDrawable(getResources(), rotateScaled);
        rotateIcon = new StickerIcon(rotateDrawable, 1);
        // Rotation is handled inline: each move rotates the current sticker, and lifting the
        // finger reports the end through onStickerZoomFinished when a listener is set.
        rotateIcon.setIconEvent(new StickerIconTouchListener() {
            @Override
            public void onActionMove(StickerView stickerView, MotionEvent event) {

                stickerView.rotateCurrentSticker(event);
            }

            @Override
            public void onActionUp(StickerView stickerView, MotionEvent event) {
                if (stickerView.getOnStickerOperationListener() != null) {
                    stickerView.getOnStickerOperationListener()
                            .onStickerZoomFinished(stickerView.getCurrentSticker());
                }
            }

            @Override
            public void onActionDown(StickerView stickerView, MotionEvent event) {

            }
        });
        Bitmap resizeBitmap = loadDrawableBitmap(context, R.drawable.ic_sticker_resize);
        Bitmap resizeScaled = Bitmap.createScaledBitmap(resizeBitmap, (int) (AppUtils.getDensity(context) * 30), (int) (AppUtils.getDensity(context) * 30), true);
        Drawable resizeDrawable = new BitmapDrawable(getResources(), resizeScaled);
        resizeIcon = new StickerIcon(resizeDrawable, 3);
        resizeIcon.setIconEvent(new StickerResizeListener());
        stickerView.setOnStickerOperationListener(createStickerListener());
        // Handles are installed in the order close, resize, rotate; the same order is used each
        // time they are reset.
        stickerView.setIcons(Arrays.asList(closeIcon, resizeIcon, rotateIcon));
    }

    /**
     * Collects sticker image paths from basePath/sticker and shows them in the sticker list. The
     * extension test is a case-sensitive suffix check, so "rose.png" passes and "rose.PNG" is
     * skipped; the list keeps the order list() returned.
     */
    private void loadStickerThumbnails() {
        stickerPaths = new ArrayList<>();
        File file = new File(AppUtils.basePath + "/sticker");
        // list() gives null for a missing folder or one that cannot be listed.
        String[] fileNames = file.list();
        if (fileNames != null) {
            for (String fileName : fileNames) {
                File stickerImage = new File(file.getPath() + "/" + fileName);
                if (stickerImage.getName().endsWith("jpg") || stickerImage.getName().endsWith("png")) {
                    stickerPaths.add(stickerImage.getPath());
                }
            }
        }
        stickerList.setLayoutManager(new LinearLayoutManager(EditorActivity.this, LinearLayoutManager.HORIZONTAL, false));
        stickerList.setAdapter(new StickerAdapter());
    }

    /**
     * Ends text styling: every text sticker in the editor loses its controls, an empty one gets a
     * placeholder text, and the style panel closes with its button shown unpressed. With no text
     * stickers it only closes the panel.
     */
    public void finishTextEditing() {
        for (int i = 0; i < editorContainer.getChildCount(); i++) {
            if (editorContainer.getChildAt(i) instanceof StickerTextView) {
                // The keyboard is hidden once per text sticker found; with none in the editor it
                // is left as it is.
                View view = ((Activity) context).getCurrentFocus();
                if (view != null) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Looked up again by id across the window; the ids are the textProperties indexes
                // handed out in showAddTextPanel.
                StickerTextView textView = (StickerTextView) findViewById(editorContainer.getChildAt(i)
                        .getId());
                textView.hideControls();
                if (textView.textView.getText()
                        .toString()
                        .isEmpty()) {
                    // The placeholder keeps an empty sticker visible; removeEmptyTextStickers
                    // matches this exact string before saving, so the two strings must stay equal.
                    textView.setText("Double Tap To Enter Text");
                }
            }
        }

        addTextButton.setImageResource(R.drawable.img_text_unpress);
        addTextPanel.setVisibility(View.GONE);

    }

    @Override
    public void onBackPressed() {
        if (framePanel.getVisibility() == View.VISIBLE) {
            // The frame button tracks its panel with the tags "0" and "1" rather than by
            // visibility; the click listener reads "1" as open.
            selectFrameButton.setTag("0");
            selectFrameButton.setImageResource(R.drawable.img_frame_unpress);
            framePanel.setVisibility(View.GONE);
        } else if (stickerPanel.getVisibility() == View.VISIBLE) {
            stickerPanel.setVisibility(View.GONE);
            stickerButton.setImageResource(R.drawable.img_sticker_unpress);
        } else if (effectPanel.getVisibility() == View.VISIBLE) {
            effectPanel.setVisibility(View.GONE);
            effectButton.setImageResource(R.drawable.img_effct_unpress);
        } else if (addTextPanel.getVisibility() == View.VISIBLE) {
            finishTextEditing();
        } else if (textStickerPanel.getVisibility() == View.VISIBLE) {
            textStickerPanel.setVisibility(View.GONE);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Are you sure to exit without save?");
            // Yes sits on the negative button and finishes the screen without saving; No, on the
            // positive button, only dismisses the dialog.
            builder.setNegativeButton(
                    "Yes",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            builder.setPositiveButton("No", null);
            builder.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        // Loading starts at creation so the ad has the whole editing session to become ready
        // before saveEditedImage checks it.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial));
        AdRequest adReq = new AdRequest.Builder().build();
        interstitialAd.loadAd(adReq);
        // View lookup, sizing, listeners and all loading are done in bindViews.
        bindViews();
    }

    /**
     * Lists the fonts from fontPaths, each sample drawn in its own typeface, and highlights the
     * one saved for currentTextSticker; a tap applies a font to that sticker and records its
     * index.
     */
    class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

        public class FontViewHolder extends RecyclerView.ViewHolder {
            LinearLayout mainLayout;
            TextView fontText;

            public FontViewHolder(View itemView) {
                super(itemView);
                mainLayout = (LinearLayout) itemView.findViewById(R.id.llMain);
                fontText = (TextView) itemView.findViewById(R.id.txtFont);
            }
        }

        @Override
        public FontViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            return new FontViewHolder(LayoutInflater.from(context).inflate(R.layout.item_select_text_font, null));
        }

        @Override
        public void onBindViewHolder(final FontViewHolder holder, final int position) {
            holder.fontText.setTypeface(Typeface.createFromFile(fontPaths.get(position)));
            final HashMap<String, Integer> map = textProperties.get(currentTextSticker.getId());
            // An Integer compared with an int is unboxed, so this compares values, not references.
            if (map.get("font") == position) {
                holder.mainLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            } else {
                holder.mainLayout.setBackgroundColor(getResources().getColor(R.color.color_4));
            }

            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the font already in use changes nothing.
                    if (map.get("font") == position) {
                        return;
                    }
                    currentTextSticker.setTypeface(Typeface.createFromFile(fontPaths.get(position)));
                    map.put("font", position);
                    // map is the object read from textProperties, so this set stores the same map
                    // back at the sticker's index.
                    textProperties.set(currentTextSticker.getId(), map);
                    fontList.setTag("" + position);
                    // Rebinds every row so the highlight moves to the tapped font.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return fontPaths.size();
        }
    }

    /**
     * Same scheme as FontAdapter for the colors list: the swatch saved for currentTextSticker is
     * highlighted, and a tap recolors the sticker and stores the new index under "color".
     */
    class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

        public class ColorViewHolder extends RecyclerView.ViewHolder {
            LinearLayout mainLayout;
            View colorView;

            public ColorViewHolder(View itemView) {
                super(itemView);
                mainLayout = (LinearLayout) itemView.findViewById(R.id.llMain);
                colorView = itemView.findViewById(R.id.viewColor);
            }
        }

        @Override
        public ColorAdapter.ColorViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            return new ColorAdapter.ColorViewHolder(LayoutInflater.from(context).inflate(R.layout.item_select_text_color, null));
        }

        @Override
        public void onBindViewHolder(final ColorViewHolder holder, final int position) {
            holder.colorView.setBackgroundColor(colors.get(position));
            // The map for the current sticker, captured here so the click below updates that
            // sticker's entry.
            final HashMap<String, Integer> properties = textProperties.get(currentTextSticker.getId());

            if (properties.get("color") == position) {
                holder.mainLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            } else {
                holder.mainLayout.setBackgroundColor(getResources().getColor(R.color.color_4));
            }

            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the color already in use changes nothing.
                    if (properties.get("color") == position) {
                        return;
                    }

                    currentTextSticker.setColorText(colors.get(position));
                    properties.put("color", position);
                    textProperties.set(currentTextSticker.getId(), properties);

                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return colors.size();
        }
    }

    /**
     * Only a touch-down on an image sticker is acted on: the handles are reset in their usual
     * order and text editing ends, so a text sticker and an image sticker are not being edited at
     * the same time. The other callbacks do nothing.
     */
    private StickerView.StickerOperationListener createStickerListener() {
        return new StickerView.StickerOperationListener() {
            @Override
            public void onStickerAdded(Sticker sticker) {

            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {

            }

            @Override
            public void onStickerClicked(Sticker sticker) {

            }

            @Override
            public void onStickerDeleted(Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {

            }

            @Override
            public void onStickerTouchedDown(Sticker sticker) {
                stickerView.clearIcons();
                stickerView.setIcons(Arrays.asList(closeIcon, resizeIcon, rotateIcon));
                finishTextEditing();
            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {

            }
        };
    }

    /**
     * Shows sticker files as 55 dp thumbnails through the image loader library; a tap decodes the
     * chosen file and adds it to StickerView as a new drawable sticker.
     */
    class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
        ImageLoader imageLoader;
        DisplayImageOptions displayOptions;

        class StickerViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout mainLayout;
            ImageView imageView;

            StickerViewHolder(View itemView) {
                super(itemView);
                mainLayout = (RelativeLayout) itemView.findViewById(R.id.llMain);
                imageView = (ImageView) itemView.findViewById(R.id.imgFrame);
            }
        }

        /**
         * Sets per-view options (view cleared while loading, launcher icon for an empty or failed
         * load, memory and disk caching, power-of-two downsampling, RGB_565, a 100 ms delay) and a
         * default set with a 400 ms fade-in, then initializes the shared ImageLoader instance with
         * that default.
         */
        StickerAdapter() {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            DisplayImageOptions.Builder viewOptions = new DisplayImageOptions.Builder();
            viewOptions.resetViewBeforeLoading(true);
            viewOptions.showImageForEmptyUri(R.mipmap.ic_launcher);
            viewOptions.cacheInMemory(true);
            viewOptions.showImageOnFail(R.mipmap.ic_launcher);
            viewOptions.cacheOnDisk(true);
            viewOptions.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
            viewOptions.bitmapConfig(Bitmap.Config.RGB_565);
            viewOptions.delayBeforeLoading(100);
            viewOptions.displayer(new SimpleBitmapDisplayer());
            displayOptions = viewOptions.build();

            DisplayImageOptions.Builder builder =
                    new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.bitmapConfig(Bitmap.Config.RGB_565);
            builder.displayer(new FadeInBitmapDisplayer(400));
            DisplayImageOptions configuration = builder.build();
            ImageLoaderConfiguration.Builder configBuilder =
                    new ImageLoaderConfiguration.Builder(context.getApplicationContext());
            configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
            configBuilder.defaultDisplayImageOptions(configuration);
            ImageLoaderConfiguration config = configBuilder.build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }

        @Override
        public StickerAdapter.StickerViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            return new StickerAdapter.StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_frame_2, null));
        }

        @Override
        public void onBindViewHolder(final StickerViewHolder holder, final int position) {
            // A 55 dp square, e.g. 55 * 2.625 = 144.375, cast to 144 px, at a density of 2.625.
            FrameLayout.LayoutParams loparams = new FrameLayout.LayoutParams((int) (55 * AppUtils.getDensity(context)), (int) (55 * AppUtils.getDensity(context)));
            loparams.setMargins(1, 0, 1, 0);
            holder.mainLayout.setLayoutParams(loparams);
            String path = "file://" + stickerPaths.get(position);
            String uri = Uri.parse(path).toString();
            imageLoader.displayImage(uri, holder.imageView, displayOptions);
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Decoded again with a 150 by 150 request, apart from the cached
                        // thumbnail; any exception is printed and no sticker is added.
                        Bitmap stickerBitmap = AppUtils.decodeSampledBitmap(new File(stickerPaths.get(position)), 150, 150);
                        BitmapDrawable drawable = new BitmapDrawable(stickerBitmap);
                        stickerView.addSticker(new DrawableSticker(drawable));
                        stickerView.clearIcons();
                        // Handles are reset after the add, in the same close, resize, rotate
                        // order.
                        stickerView.setIcons(Arrays.asList(closeIcon, resizeIcon, rotateIcon));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return stickerPaths.size();
        }
    }

    /**
     * Builds the effect list: one PhotoFrame per filter PhotoItem, each given the same unfiltered
     * copy of the cropped photo, goes into PhotoFrameStore, and the result of processAll becomes
     * frameItems. The work is posted to a Handler created on the UI thread, so it runs after
     * onCreate has returned, still on the UI thread.
     */
    private void loadPhotoFrames() {

        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                editBitmap = CropImageActivity.croppedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                // Cleared first, so only the frames added below are processed.
                PhotoFrameStore.clear();
                List<PhotoItem> mPhotoItems = PhotoLoader.getItems(getApplicationContext());
                for (PhotoItem photoItem : mPhotoItems) {
                    PhotoFrame photoFrame = new PhotoFrame();
                    // Every frame gets the same bitmap object, the one now held in editBitmap.
                    photoFrame.image = editBitmap;
                    photoFrame.item = photoItem;
                    PhotoFrameStore.add(photoFrame);
                }
                // The cast works only if processAll returns an ArrayList.
                frameItems = (ArrayList<PhotoFrame>) PhotoFrameStore.processAll(context);
                effectList.setLayoutManager(new LinearLayoutManager(EditorActivity.this, LinearLayoutManager.HORIZONTAL, false));
                effectList.setAdapter(new FrameAdapter());
            }
        });
    }

    /**
     * Shows each filter's preview image at 80 dp; the selected position is kept as a string tag on
     * effectList, and a tap on another position stores it there and runs applyEffect.
     */
    class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

        class FrameViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout mainLayout;
            FrameLayout borderLayout;
            ImageView frameImage;

            FrameViewHolder(View itemView) {
                super(itemView);
                mainLayout = (RelativeLayout) itemView.findViewById(R.id.llMain);
                borderLayout = (FrameLayout) itemView.findViewById(R.id.flBorder);
                frameImage = (ImageView) itemView.findViewById(R.id.imgFrame);
            }
        }

        FrameAdapter() {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
        }

        @Override
        public FrameViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            return new FrameViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_frame_2, null));
        }

        @Override
        public void onBindViewHolder(final FrameViewHolder holder, final int position) {
            FrameLayout.LayoutParams loparams = new FrameLayout.LayoutParams((int) (80 * AppUtils.getDensity(context)), (int) (80 * AppUtils.getDensity(context)));
            holder.frameImage.setLayoutParams(loparams);
            holder.frameImage.setImageBitmap(frameItems.get(position).image);
            // The selection is read back from the tag as a decimal index, e.g. "3" highlights the
            // fourth preview.
            if (Integer.parseInt(effectList.getTag().toString()) == position) {
                holder.borderLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            } else {
                holder.borderLayout.setBackgroundColor(getResources().getColor(R.color.color_4));

            }

            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Re-tapping the applied effect does nothing, so the same filter is not run
                    // again.
                    if (Integer.parseInt(effectList.getTag().toString()) == position) {
                        return;
                    }
                    effectList.setTag("" + position);
                    applyEffect(position);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return frameItems.size();
        }
    }

    /**
     * Collects frame thumbnail paths from basePath/frame_thumb with the same case-sensitive jpg
     * and png suffix test as the sticker list, sorts them and scrolls to the selected frame. The
     * sort compares whole paths as strings, so "10.png" comes before "2.png".
     */
    private void loadFrameThumbnails() {
        frameThumbPaths = new ArrayList<>();
        File file = new File(AppUtils.basePath + "/frame_thumb");
        // list() gives null for a missing folder or one that cannot be listed.
        String[] fileNames = file.list();
        if (fileNames != null) {
            for (String s : fileNames) {
                File frameImage = new File(file.getPath() + "/" + s);
                if (frameImage.getName().endsWith("jpg") || frameImage.getName().endsWith("png")) {
                    frameThumbPaths.add(frameImage.getPath());
                }
            }
        }
        // list() has no order; sorted, the n-th thumbnail is frame n's
        Collections.sort(frameThumbPaths);
        frameList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        frameList.setAdapter(new FrameThumbAdapter());
        // Scrolls to the zero-based position of the one-based selectedFrame, e.g. frame 1 is
        // position 0.
        frameList.scrollToPosition(AppUtils.selectedFrame - 1);
    }

    /**
     * Lists frame thumbnails and marks the current frame from the one-based
     * AppUtils.selectedFrame; a tap on another thumbnail stores position + 1 there and reloads the
     * overlay through loadFrameOverlay.
     */
    class FrameThumbAdapter extends RecyclerView.Adapter<FrameThumbAdapter.FrameThumbViewHolder> {
        ImageLoader imageLoader;
        DisplayImageOptions displayOptions;

        class FrameThumbViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout mainLayout;
            FrameLayout borderLayout;
            ImageView frameImage;

            FrameThumbViewHolder(View itemView) {
                super(itemView);
                mainLayout = (RelativeLayout) itemView.findViewById(R.id.llMain);
                borderLayout = (FrameLayout) itemView.findViewById(R.id.flBorder);
                frameImage = (ImageView) itemView.findViewById(R.id.imgFrame);
            }
        }

        /**
         * Builds the same loader options as StickerAdapter and initializes the same shared
         * ImageLoader instance.
         */
        FrameThumbAdapter() {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            DisplayImageOptions.Builder viewOptions = new DisplayImageOptions.Builder();
            viewOptions.resetViewBeforeLoading(true);
            viewOptions.showImageForEmptyUri(R.mipmap.ic_launcher);
            viewOptions.cacheInMemory(true);
            viewOptions.showImageOnFail(R.mipmap.ic_launcher);
            viewOptions.cacheOnDisk(true);
            viewOptions.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
            viewOptions.bitmapConfig(Bitmap.Config.RGB_565);
            viewOptions.delayBeforeLoading(100);
            viewOptions.displayer(new SimpleBitmapDisplayer());
            displayOptions = viewOptions.build();
            DisplayImageOptions.Builder builder =
                    new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.bitmapConfig(Bitmap.Config.RGB_565);
            builder.displayer(new FadeInBitmapDisplayer(400));

            DisplayImageOptions configuration = builder.build();

            ImageLoaderConfiguration.Builder configBuilder =
                    new ImageLoaderConfiguration.Builder(context.getApplicationContext());
            configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
            configBuilder.defaultDisplayImageOptions(configuration);
            ImageLoaderConfiguration config = configBuilder.build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }

        @Override
        public FrameThumbAdapter.FrameThumbViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            return new FrameThumbAdapter.FrameThumbViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_frame_2, null));
        }

        @Override
        public void onBindViewHolder(final FrameThumbViewHolder holder, final int position) {
            // An 80 dp square, e.g. 80 * 2.625 = 210 px at a density of 2.625.
            FrameLayout.LayoutParams loparams = new FrameLayout.LayoutParams((int) (80 * AppUtils.getDensity(context)), (int) (80 * AppUtils.getDensity(context)));
            holder.frameImage.setLayoutParams(loparams);
            String uri = Uri.parse("file://" + frameThumbPaths.get(position)).toString();
            imageLoader.displayImage(uri, holder.frameImage, displayOptions);
            // selectedFrame counts from 1 and positions from 0, so position 2 is frame 3.
            if (AppUtils.selectedFrame - 1 == position) {
                holder.borderLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            } else {
                holder.borderLayout.setBackgroundColor(getResources().getColor(R.color.color_4));
            }
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppUtils.selectedFrame - 1 == position) {
                        return;
                    }
                    // Written before loadFrameOverlay, which reads it in onPreExecute.
                    AppUtils.selectedFrame = position + 1;
                    loadFrameOverlay();
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return frameThumbPaths.size();
        }
    }

    /**
     * Finds the views, sizes the editor to a square of the display width, attaches listeners and
     * then runs the loaders. context is set first because setupStickerControls, the adapters and
     * the dialogs use it; setupStickerControls runs before the loaders so its lists and adapters
     * exist.
     */
    private void bindViews() {
        context = this;
        closeButton = (ImageView) findViewById(R.id.imgClose);
        finishButton = (ImageView) findViewById(R.id.imgFinish);
        editorContainer = (FrameLayout) findViewById(R.id.flEditor);
        backgroundImage = (CustomImageView) findViewById(R.id.imgBg);
        frameImage = (ImageView) findViewById(R.id.imgFrame);
        stickerView = (StickerView) findViewById(R.id.stickerView);

        selectFrameButton = (ImageView) findViewById(R.id.imgSelectFrame);
        addTextButton = (ImageView) findViewById(R.id.imgAddText);
        stickerButton = (ImageView) findViewById(R.id.imgSticker);
        effectButton = (ImageView) findViewById(R.id.imgEffect);

        framePanel = (LinearLayout) findViewById(R.id.llFrame);
        frameList = (RecyclerView) findViewById(R.id.rvFrame);

        addTextPanel = (LinearLayout) findViewById(R.id.llAddText);
        fontList = (RecyclerView) findViewById(R.id.rvTextFont);
        colorList = (RecyclerView) findViewById(R.id.rvTextColor);
        stickerPanel = (LinearLayout) findViewById(R.id.llSticker);
        stickerList = (RecyclerView) findViewById(R.id.rvSticker);
        effectPanel = (LinearLayout) findViewById(R.id.llEffect);
        effectList = (RecyclerView) findViewById(R.id.rvEffect);

        textStickerPanel = (RelativeLayout) findViewById(R.id.llTextSticker);

        closeButton.setOnClickListener(createClickListener());
        finishButton.setOnClickListener(createClickListener());
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // Height takes the width too, making the editor square; loadFrameOverlay scales frames
        // with these two values.
        screenHeight = dm.widthPixels;
        // These params are LinearLayout ones, for the editor's parent in the layout.
        editorContainer.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels, dm.widthPixels));
        // Touches on the overlay end any sticker or text selection, as set out in
        // createTouchListener.
        frameImage.setOnTouchListener(createTouchListener());

        selectFrameButton.setOnClickListener(createClickListener());
        addTextButton.setOnClickListener(createClickListener());
        stickerButton.setOnClickListener(createClickListener());
        effectButton.setOnClickListener(createClickListener());

        setupStickerControls();
        loadFrameOverlay();
        loadFrameThumbnails();
        loadStickerThumbnails();
        loadPhotoFrames();
    }

    /**
     * Handles the close, finish and four panel buttons by view id. Each call returns a new
     * listener instance, and all of them behave alike.
     */
    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any button clears the image sticker selection, and any button but the text one
                // ends text editing, so the chosen action starts from an unselected state.
                stickerView.deselectSticker();
                if (v.getId() != addTextButton.getId()) {
                    finishTextEditing();
                }
                if (v.getId() == closeButton.getId()) {
                    onBackPressed();
                } else if (v.getId() == finishButton.getId()) { // done
                    // The finishTextEditing call above has already put the placeholder into empty
                    // text stickers, so this step removes them; handles and borders are then
                    // hidden so they stay out of the snapshot.
                    removeEmptyTextStickers();
                    stickerView.deselectSticker();
                    stickerView.hideBorders();
                    finishTextEditing();
                    saveEditedImage();
                } else if (v.getId() == selectFrameButton.getId()) {
                    // Tag "1" means the frame panel is open, so a second tap closes it.
                    if (selectFrameButton.getTag().toString().equals("1")) {
                        onBackPressed();
                    } else {
                        // Another open panel is closed first through onBackPressed before this one
                        // opens.
                        if (stickerPanel.getVisibility() == View.VISIBLE || effectPanel.getVisibility() == View.VISIBLE) {
                            onBackPressed();
                        }
                        selectFrameButton.setTag("1");
                        selectFrameButton.setImageResource(R.drawable.img_frame_press);
                        framePanel.setVisibility(View.VISIBLE);
                    }
                } else if (v.getId() == addTextButton.getId()) {
                    // This button skipped finishTextEditing above, so a second tap closes the
                    // style panel through onBackPressed, which reaches it once the frame, sticker
                    // and effect panels are closed.
                    if (addTextPanel.getVisibility() == View.VISIBLE) {
                        onBackPressed();
                    } else {
                        if (framePanel.getVisibility() == View.VISIBLE || stickerPanel.getVisibility() == View.VISIBLE || effectPanel.getVisibility() == View.VISIBLE) {
                            onBackPressed();
                        }
                        // Opens the input panel; the style panel follows once text has been added.
                        showAddTextPanel();
                    }
                } else if (v.getId() == stickerButton.getId()) {
                    if (stickerPanel.getVisibility() == View.VISIBLE) {
                        onBackPressed();
                    } else {
                        if (framePanel.getVisibility() == View.VISIBLE || effectPanel.getVisibility() == View.VISIBLE) {
                            onBackPressed();
                        }
                        stickerPanel.setVisibility(View.VISIBLE);
                        stickerButton.setImageResource(R.drawable.img_sticker_press);
                    }
                } else if (v.getId() == effectButton.getId()) {
                    if (effectPanel.getVisibility() == View.VISIBLE) {
                        onBackPressed();
                    } else {
                        if (framePanel.getVisibility() == View.VISIBLE || stickerPanel.getVisibility() == View.VISIBLE) {
                            onBackPressed();
                        }
                        effectPanel.setVisibility(View.VISIBLE);
                        effectButton.setImageResource(R.drawable.img_effect_press);
                    }
                }
            }
        };
    }

    private View.OnTouchListener createTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the initial touch acts; returning false leaves the event unconsumed, so
                // normal touch handling still sees it.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    stickerView.deselectSticker();
                    finishTextEditing();
                }
                return false;
            }
        };
    }

    /**
     * Removes every text sticker still showing the placeholder from finishTextEditing. After each
     * removal the method calls itself to scan again from the first child, since removing a view
     * shifts later children down one index; e.g. with placeholders at indexes 1 and 2, removing 1
     * moves the other to 1, which the fresh scan finds.
     */
    public void removeEmptyTextStickers() {
        for (int i = 0; i < editorContainer.getChildCount(); i++) {
            if (editorContainer.getChildAt(i) instanceof StickerTextView) {
                StickerTextView stickerTextView = (StickerTextView) findViewById(editorContainer.getChildAt(i)
                        .getId());
                if (stickerTextView.textView.getText()
                        .toString()
                        .equals("Double Tap To Enter Text")) {
                    editorContainer.removeView(stickerTextView);
                    removeEmptyTextStickers();
                }
            }
        }
    }
}
