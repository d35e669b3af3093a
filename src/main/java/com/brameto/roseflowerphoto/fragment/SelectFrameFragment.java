/*
 * Shows frame thumbnails from a folder under AppUtils.basePath in a two-column grid. When one is
 * tapped, it records the frame's 1-based index in AppUtils.selectedFrame and offers a popup to
 * take a photo or pick one from the gallery. The chosen image's URI comes back through
 * onActivityResult, is put in the static CropImageActivity.imageUri, and CropImageActivity is
 * started. For camera captures the fragment first creates a MediaStore row and keeps its URI in
 * cameraImageUri across the round trip, saving it in onSaveInstanceState and restoring it in
 * onCreateView. The grid is rebuilt on every resume.
 */
package com.brameto.roseflowerphoto.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.brameto.roseflowerphoto.CropImageActivity;
import com.brameto.roseflowerphoto.R;
import com.brameto.roseflowerphoto.utility.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class SelectFrameFragment extends Fragment {

    private View rootView;
    private Context context;
    RecyclerView recyclerView;
    ArrayList<String> framePaths;
    /**
     * Points at the MediaStore row the camera writes into. It is set just before the capture is
     * launched with request code 56 and read when that result arrives.
     */
    Uri cameraImageUri;

    private void bindViews() {

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rcSelectFrame);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_select_frame, container, false);
        if (savedInstanceState != null) {
            // Restoring it here brings back the capture target when the fragment is recreated
            // while the camera is open.
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
        }

        bindViews();
        return rootView;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The app may be gone when the camera returns; the restored fragment reads the URI back.
        outState.putParcelable("cameraImageUri", cameraImageUri);
    }

    /**
     * Builds framePaths from scratch and attaches a new FrameAdapter. It runs from onResume, so
     * the folder is read again each time the screen returns.
     */
    private void loadFrames() {

        framePaths=new ArrayList<>();
        // frame_thumb holds the thumbnails. A thumbnail's position in the sorted list is what a
        // tap turns into the frame number.
        File thumbFolder = new File(AppUtils.basePath + "/frame_thumb");
        // list() gives null for a missing folder or one that cannot be listed.
        String[] fileNames = thumbFolder.list();
        if (fileNames != null) {

            for (String fileName : fileNames) {

                File file = new File(thumbFolder.getPath() + "/" + fileName);
                // Uses the same case-sensitive, dotless suffix test as the creations scan, so
                // a.PNG is left out.
                if (file.getName().endsWith("jpg") || file.getName().endsWith("png")) {
                    framePaths.add(file.getPath());
                }
            }

        }

        // list() has no order; sorted, the n-th thumbnail is frame n's
        Collections.sort(framePaths);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.setAdapter(new FrameAdapter());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result other than RESULT_OK goes no further; a cancelled capture's empty row is
        // deleted.
        if (resultCode==Activity.RESULT_OK) {

            Intent intent;

            // Codes 55 and 56 match the requests started from the popup. Any other request code
            // with RESULT_OK is ignored.
            switch (requestCode) {

                // picked from gallery
                case 55:

                    // CropImageActivity reads its input from this static field, and the intent
                    // carries nothing, so the field is set before startActivity.
                    CropImageActivity.imageUri=data.getData();
                    intent=new Intent(context,CropImageActivity.class);

                    startActivity(intent);
                    break;

                // taken with camera
                case 56:

                    // The photo was written to the row passed as EXTRA_OUTPUT, so the stored URI
                    // is handed on and the returned intent is not read.
                    CropImageActivity.imageUri=cameraImageUri;
                    intent=new Intent(context,CropImageActivity.class);

                    startActivity(intent);
                    break;
            }
        } else if (requestCode==56 && cameraImageUri!=null) {
            context.getContentResolver().delete(cameraImageUri, null, null);
        }
    }

    /**
     * Binds each thumbnail path to a cell and, on tap, opens the popup for choosing a photo
     * source.
     */
    class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameHolder> {

        int width;
        ImageLoader imageLoader;
        DisplayImageOptions displayOptions;

        FrameAdapter() {

            DisplayMetrics metrics = new DisplayMetrics();
            SelectFrameFragment.this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Unlike the creations grid, the full screen width is halved. For example, 1080 px
            // gives cells of 530 by 540 px.
            width = metrics.widthPixels;

            DisplayImageOptions.Builder viewOptions = new DisplayImageOptions.Builder();
            // Clearing the view first keeps a recycled cell from briefly showing the previous
            // thumbnail.
            viewOptions.resetViewBeforeLoading(true);
            viewOptions.showImageForEmptyUri(R.mipmap.ic_launcher);
            viewOptions.cacheInMemory(true);
            viewOptions.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
            viewOptions.bitmapConfig(Bitmap.Config.RGB_565);
            viewOptions.delayBeforeLoading(100);
            viewOptions.displayer(new SimpleBitmapDisplayer());

            // These options are passed explicitly to displayImage, so they govern the thumbnails
            // rather than the configuration defaults below. They set power-of-two downsampling,
            // RGB_565 (two bytes per pixel, no alpha), memory caching, a 100 ms delay and no fade.
            displayOptions = viewOptions.build();


            DisplayImageOptions.Builder viewOptions1 = new DisplayImageOptions.Builder();
            viewOptions1.cacheInMemory(true);
            viewOptions1.cacheOnDisk(true);
            viewOptions1.bitmapConfig(Bitmap.Config.RGB_565);
            viewOptions1.displayer(new FadeInBitmapDisplayer(400));
            DisplayImageOptions displayImageOptions = viewOptions1.build();
            ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(context.getApplicationContext());
            configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
            configBuilder.defaultDisplayImageOptions(displayImageOptions);
            ImageLoaderConfiguration config = configBuilder.build();
            // This is the same singleton the creations grid uses. The defaults built here apply
            // only to displayImage calls made without their own options.
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }

        @Override
        public int getItemCount() {
            return framePaths.size();
        }

        @Override
        public void onBindViewHolder(FrameHolder holder, final int position) {

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width / 2 - 10, width / 2);
            params.setMargins(5, 3, 5, 3);
            holder.imageView.setLayoutParams(params);

            imageLoader.displayImage(Uri.parse("file://" + framePaths.get(position)).toString(), holder.imageView,displayOptions);
            holder.container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The stored frame index is 1-based: the first thumbnail stores 1. It follows
                    // the sorted order of the thumbnail file names.
                    AppUtils.selectedFrame=position+1;

                    // A new dialog is built on every tap. Because it cannot be cancelled, back
                    // does not close it; only the three buttons do.
                    final Dialog dialog=new Dialog(context);
                    dialog.setContentView(R.layout.popup_select_photo_option);
                    dialog.setCancelable(false);

                    dialog.findViewById(R.id.imgCamera).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The popup is dismissed before the permission check. If the check
                            // returns false, nothing is launched and the popup is already gone, so
                            // the frame must be tapped again.
                            dialog.dismiss();

                            if (AppUtils.checkPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 101)) {

                                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
                                // An empty image row is inserted first so the camera has a content
                                // URI to write the photo into. Its title is the only column set.
                                cameraImageUri = SelectFrameFragment.this.getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                i.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                                // Request code 56 routes the result to the camera branch of
                                // onActivityResult.
                                startActivityForResult(i, 56);
                            }
                        }
                    });

                    dialog.findViewById(R.id.imgGallery).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();

                            // The gallery path asks only for the storage permission, using 102 as
                            // its request code.
                            if (AppUtils.checkPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102)) {

                                Intent i=new Intent(Intent.ACTION_PICK);
                                i.setType("image/*");
                                // Request code 55 routes to the gallery branch, which takes the
                                // picked image's URI from the returned intent.
                                startActivityForResult(i, 55);
                            }
                        }
                    });

                    dialog.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            });
        }

        @Override
        public FrameHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            // Same cell layout as the creations grid: llMain is the tap target and imgFrame shows
            // the picture.
            View inflatedView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_select_frame,null);
            return new FrameHolder(inflatedView);
        }

        class FrameHolder extends RecyclerView.ViewHolder {

            ImageView imageView;
            RelativeLayout container;

            FrameHolder(View itemView) {

                super(itemView);

                container = (RelativeLayout)itemView.findViewById(R.id.llMain);
                imageView = (ImageView) itemView.findViewById(R.id.imgFrame);
            }
        }
    }



    @Override
    public void onResume() {
        super.onResume();

        // Reloading on each resume picks up thumbnails added while the screen was away.
        loadFrames();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept for the dialog, the intents, the content resolver and the grid, all built after
        // attach.
        this.context = context;
    }
}
