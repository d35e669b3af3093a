/*
 * Hosts the two-tab home screen, Select Frame and My Creation, in a pager whose static reference
 * other screens use to switch tabs. Permission results for camera (101), gallery (102) and the My
 * Creation fragment all come back here. A granted camera request opens the camera writing into a
 * new media store row (result 56). A granted gallery request opens an image picker (result 55). A
 * granted fragment request reloads the fragment. Either image result goes into CropImageActivity's
 * static imageUri before the crop screen opens. The camera row's URI is kept through saved state,
 * and the row is deleted if the capture is cancelled.
 */
package com.brameto.roseflowerphoto;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brameto.roseflowerphoto.fragment.MyCreationFragment;
import com.brameto.roseflowerphoto.fragment.SelectFrameFragment;
import com.brameto.roseflowerphoto.utility.AppUtils;
import com.brameto.roseflowerphoto.utility.RatePreferences;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity {
    private Context context;
    TextView txtTitle;
    ImageView imgMenu;
    TabLayout tabLayout;
    /**
     * Static so FinalViewActivity can switch tabs. It is reassigned on each init, so it points to
     * the latest instance's pager.
     */
    public static ViewPager viewPager;
    /**
     * URI of the row inserted for the current camera capture. It is read back after the capture
     * and kept across recreation.
     */
    Uri cameraImageUri;
    MyCreationFragment creationFragment;
    /**
     * Set in onRequestPermissionsResult from the last grant entry only.
     */
    boolean permissionGranted;

    private void showPermissionDeniedDialog(final int requestCode) {
        String msg;
        // 101 is the camera request; 102 and the fragment's code both get the photo-access
        // message.
        if (requestCode == 101) {
            msg = "Without this permission the app is unable to open camera";
        } else {
            msg = "Without this permission the app is unable to access photo";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Permission Denied");
        builder.setCancelable(true);
        builder.setMessage(msg);
        builder.setPositiveButton("RE-TRY", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (requestCode == 101) {
                    // The retry uses the same request code, so its result comes back to
                    // onRequestPermissionsResult.
                    AppUtils.requestPermission(context, "android.permission.CAMERA", requestCode);
                } else {
                    AppUtils.requestPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE", requestCode);
                }
            }
        });
        builder.show();
    }

    private void init() {
        context = this;
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        new RatePreferences(context);
        // Sets AppUtils' static base folder to the "data" subfolder of the app's internal files
        // directory.
        AppUtils.basePath = new File(getFilesDir(), "data");
        txtTitle = findViewById(R.id.txtTitle);
        imgMenu = findViewById(R.id.imgMenu);
        tabLayout = findViewById(R.id.tabMain);
        viewPager = findViewById(R.id.vpMain);

        txtTitle.setText(getString(R.string.app_name));
        txtTitle.setTypeface(AppUtils.getTypeface(context));

        imgMenu.setOnClickListener(createClickListener());

        setupViewPager();

        tabLayout.setupWithViewPager(viewPager);
    }

    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the clicked view by identity; only the menu icon uses this listener.
                if (v == MainActivity.this.imgMenu) {
                    showMenu();
                }
            }
        };
    }

    private void setupViewPager() {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        SelectFrameFragment frameFragment = new SelectFrameFragment();
        // A recreated screen keeps the My Creation page the pager restored (see onAttachFragment).
        if (creationFragment == null) {
            creationFragment = new MyCreationFragment();
        }
        // The order added sets the page indexes: 0 is Select Frame and 1 is My Creation, the index
        // FinalViewActivity selects.
        adapter.addFragment(frameFragment, "Select Frame");
        adapter.addFragment(creationFragment, "My Creation");
        viewPager.setAdapter(adapter);
    }

    private void showMenu() {
        PopupMenu popupMenu = new PopupMenu(context, imgMenu);
        popupMenu.getMenu().add("Share App");
        popupMenu.getMenu().add("Rate App");
        popupMenu.getMenu().add("Privacy Policy");

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Items are matched by title, so these strings must stay equal to the ones added
                // above.
                if (item.getTitle().equals("Share App")) {
                    final Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
                    shareIntent.setType("text/plain");
                    startActivity(shareIntent);
                } else if (item.getTitle().equals("Rate App")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                } else if (item.getTitle().equals("Privacy Policy")) {
                    startActivity(new Intent(context, PrivacyPolicyActivity.class));
                }

                // Returning false reports the click as unhandled; the chosen action has already
                // started.
                return false;
            }
        });
        popupMenu.show();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results go no further.
        if (resultCode == RESULT_OK) {
            // Request 55 is the gallery picker, whose result intent carries the chosen image's
            // URI.
            if (requestCode == 55) {
                CropImageActivity.imageUri = data.getData();
                startActivity(new Intent(context, CropImageActivity.class));
            } else if (requestCode == 56) {
                // The camera result may carry no data, so the URI made before the capture is used.
                CropImageActivity.imageUri = cameraImageUri;
                startActivity(new Intent(context, CropImageActivity.class));
            }
        } else if (requestCode == 56 && cameraImageUri != null) {
            // The capture was cancelled: the row inserted for it stays empty.
            getContentResolver().delete(cameraImageUri, null, null);
        }
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Are you sure to close app?");
        // As in the other screens' dialogs, "Yes" is the negative button; it finishes this screen.
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setPositiveButton("No", null);
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The capture URI is restored before init, so a camera result delivered to this new
        // instance can still find its row.
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
        }
        setContentView(R.layout.activity_main);
        AdView adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        init();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // The pager shows a restored page instead of a new one, so its reload must reach that one.
        if (fragment instanceof MyCreationFragment) {
            creationFragment = (MyCreationFragment) fragment;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This instance may be gone when the camera returns; its replacement reads the URI back.
        outState.putParcelable("cameraImageUri", cameraImageUri);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for other request codes are left to super alone.
        if (requestCode == 101 || requestCode == 102 || requestCode == MyCreationFragment.PERMISSION_REQUEST_CODE) {
            boolean permissionDenied = false;
            permissionGranted = false;
            String deniedPermission = "";

            // permissionDenied is set if any entry was denied, but permissionGranted reflects only
            // the last entry and deniedPermission the last denied name. An empty array, from an
            // interrupted request, grants nothing.
            for (int i = 0; i < grantResults.length; i++) {
                // Example: [DENIED, GRANTED] leaves permissionDenied true and permissionGranted
                // true, so both the denial handling and the action below run.
                permissionGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    permissionDenied = true;
                    deniedPermission = permissions[i];
                }
            }

            if (permissionDenied) {
                // The rationale check returns false once the user has chosen not to be asked
                // again, so the retry dialog is not offered and AppUtils handles the denial
                // instead.
                if (!shouldShowRequestPermissionRationale(deniedPermission)) {
                    AppUtils.handlePermissionDenied(context);
                } else {
                    showPermissionDeniedDialog(requestCode);
                }
            }

            if (permissionGranted) {
                Intent i = null;
                if (requestCode == 101) {
                    // The camera writes the full image to EXTRA_OUTPUT. An empty media store row
                    // titled "temp.jpg" is inserted first to receive it.
                    i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
                    cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    i.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                    startActivityForResult(i, 56);
                } else if (requestCode == MyCreationFragment.PERMISSION_REQUEST_CODE) {
                    // Calling onResume directly makes the fragment reload now that storage access
                    // is granted. It reaches the attached instance through onAttachFragment.
                    creationFragment.onResume();
                } else {
                    // Given the outer check, only code 102 reaches this branch, which opens the
                    // image picker.
                    i = new Intent(Intent.ACTION_PICK);
                    i.setType("image/*");
                    startActivityForResult(i, 55);
                }
            }
        }
    }

    /**
     * Keeps fragments and titles in parallel lists, so index i of one matches index i of the
     * other. Pages must be added before setAdapter.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<Fragment>();
        private final List<String> titles = new ArrayList<String>();

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the manager has no fragment saved for the
            // position. After recreation the restored fragment is shown instead of the one in this
            // list.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }
}
