/*
 * Lists the app's saved creations from a folder on external storage and shows them in a two-column
 * thumbnail grid. Tapping a thumbnail opens it in FinalViewActivity. On each resume, if
 * AppUtils.checkPermissions returns true for the storage permission, LoadCreationsTask scans the
 * folder off the UI thread. Back on the UI thread, the task replaces imagePaths, orders it and
 * attaches a new CreationAdapter, which reads imagePaths directly. onStart loads an interstitial
 * ad that a thumbnail tap may show.
 */
package com.brameto.roseflowerphoto.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.brameto.roseflowerphoto.FinalViewActivity;
import com.brameto.roseflowerphoto.R;
import com.brameto.roseflowerphoto.utility.AppUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MyCreationFragment extends Fragment {

    /**
     * Passed to AppUtils.checkPermissions as the request code for the storage permission checked
     * in onResume.
     */
    public static int PERMISSION_REQUEST_CODE=103;
    /**
     * Set in onAttach. LoadCreationsTask casts it to Activity to test whether the screen is
     * finishing or destroyed.
     */
    Context context;
    /**
     * Null until the first LoadCreationsTask finishes. CreationAdapter reads it for its item count
     * and on every bind.
     */
    private ArrayList<String> imagePaths;
    RecyclerView recyclerView;
    private View rootView;
    TextView emptyText;
    InterstitialAd interstitialAd;

    /**
     * Needs rootView, so it runs from onCreateView only after inflation.
     */
    private void bindViews() {

        emptyText = (TextView) rootView.findViewById(R.id.txtNotFound);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rcMyCreation);
    }

    @Override
    public void onStart() {

        // A new ad object is built and requested on every start, replacing the previous one.
        // Loading is asynchronous, so a tap soon after start may find it not yet loaded.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.interstitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The scan runs only when the check returns true; otherwise the grid keeps whatever it
        // showed before. Each resume starts a new scan, so coming back from the viewer reloads the
        // list.
        if (AppUtils.checkPermissions(context,Manifest.permission.WRITE_EXTERNAL_STORAGE,PERMISSION_REQUEST_CODE))
            new LoadCreationsTask().execute();
    }

    class CreationAdapter extends RecyclerView.Adapter<CreationAdapter.CreationHolder> {

        int width;
        ImageLoader imageLoader;

        CreationAdapter() {

            DisplayMetrics metrics = new DisplayMetrics();
            MyCreationFragment.this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Six pixels are taken off the screen width before it is halved for the two columns.
            // For example, 1080 px gives width 1074, so each cell is 527 by 537 px.
            width = metrics.widthPixels-6;

            DisplayImageOptions.Builder viewOptions = new DisplayImageOptions.Builder();
            viewOptions.cacheInMemory(true);
            viewOptions.cacheOnDisk(true);
            viewOptions.bitmapConfig(Bitmap.Config.RGB_565);
            viewOptions.displayer(new FadeInBitmapDisplayer(400));
            DisplayImageOptions displayImageOptions = viewOptions.build();
            ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(context.getApplicationContext());
            configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
            configBuilder.defaultDisplayImageOptions(displayImageOptions);
            ImageLoaderConfiguration config = configBuilder.build();

            // The loader is a process-wide singleton that SelectFrameFragment's adapter also
            // initialises. The defaults set here (memory and disk cache, RGB_565, 400 ms fade)
            // apply because displayImage below passes no options of its own.
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }

        @Override
        public int getItemCount() {
            return imagePaths.size();
        }

        @Override
        public void onBindViewHolder(CreationHolder holder, final int position) {

            imageLoader.displayImage(Uri.parse("file://" + imagePaths.get(position)).toString(), holder.imageView);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width / 2 - 10, width / 2);
            params.setMargins(5, 3, 5, 3);
            holder.imageView.setLayoutParams(params);

            holder.container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent=new Intent(context, FinalViewActivity.class);
                    // The list is read at click time, not bind time. imagePaths is only replaced
                    // in the same UI-thread step that attaches a new adapter, so a captured
                    // position always indexes the list that is showing.
                    intent.putExtra("imagePath", imagePaths.get(position));
                    startActivity(intent);

                    // The ad is shown after the viewer is started, and only when
                    // interstitialAd.isLoaded() returns true.
                    if (interstitialAd.isLoaded()) interstitialAd.show();

                }
            });
        }

        @Override
        public CreationHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            // Uses the same cell layout as the frame grid, with llMain as the tap target and
            // imgFrame for the picture.
            View inflatedView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_select_frame,null);
            return new CreationHolder(inflatedView);
        }

        class CreationHolder extends RecyclerView.ViewHolder {

            ImageView imageView;
            RelativeLayout container;

            CreationHolder(View itemView) {

                super(itemView);

                container = (RelativeLayout)itemView.findViewById(R.id.llMain);
                imageView = (ImageView) itemView.findViewById(R.id.imgFrame);
            }
        }
    }

    public class LoadCreationsTask extends AsyncTask<Void,Void,Boolean> {

        /**
         * Stays null when the activity was already finishing, which is why onPostExecute checks
         * for null before dismissing it.
         */
        ProgressDialog progressDialog = null;
        // Filled in the background; the adapter's list is replaced by it only on the UI thread.
        ArrayList<String> foundPaths = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // No dialog is shown for a finishing activity, since its window is about to go away.
            if (!((Activity)context).isFinishing()) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Loading");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The folder is the root of external storage plus the app_name string resource.
            final String folderName = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name);

            File sdCardDirectory = new File(folderName);
            // list() gives null for a missing folder or one that cannot be listed.
            String[] fileNames = sdCardDirectory.list();
            if (fileNames != null) {

                for (String fileName : fileNames) {

                    File file = new File(sdCardDirectory.getPath() + "/" + fileName);
                    // The suffix test is case-sensitive and has no dot. A name like photo.JPG is
                    // skipped, while any name that merely ends in jpg or png is kept.
                    if (file.getName().endsWith("jpg") || file.getName().endsWith("png")) {
                        foundPaths.add(file.getPath());
                    }
                }

            }

            // The result is always true and onPostExecute ignores it. A missing or unlistable
            // folder simply leaves foundPaths empty.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            // A destroyed screen's dialog and views are gone with its window.
            if (((Activity) context).isDestroyed()) {
                return;
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Assigning the list here, on the UI thread, means the adapter never sees it change
            // while it draws.
            imagePaths = foundPaths;
            // newest creations first: the names carry the save time, and list() has no order
            Collections.sort(imagePaths);
            // Whole paths are compared as strings, ascending, and then reversed to descending. For
            // example, a.jpg and b.png end up in the order b.png, a.jpg.
            Collections.reverse(imagePaths);

            // A new layout manager and adapter are set on every load, laying out one row per two
            // creations.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
            recyclerView.setAdapter(new CreationAdapter());

            // A missing folder, an unlistable one and an empty one all end in the not-found text
            // instead of the grid.
            if (imagePaths.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching, because the fragment manager adds the view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_my_creation, container, false);

        bindViews();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }
}
