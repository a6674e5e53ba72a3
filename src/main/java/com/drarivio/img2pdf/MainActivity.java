/*
 * Main screen where the user picks photos, reorders or sorts them in a grid, and goes on to PDF
 * settings or the saved-PDF list. The picked paths live in App, so onCreate can rebuild the grid
 * after the activity is recreated. A picker result replaces that list, and addThemToView either
 * builds the grid adapter on it or pushes a copy into the existing adapter. The picker and the PDF
 * list both need storage write permission, requested through EasyPermissions, which reruns the
 * annotated method after a grant. The screen also hosts a banner ad and a drawer with feedback and
 * store entries.
 */
package com.drarivio.img2pdf;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.drarivio.img2pdf.helper.OnStartDragListener;
import com.drarivio.img2pdf.helper.SimpleItemTouchHelperCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.utils.Orientation;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/*Главное Активити проекта*/

public class MainActivity extends AppCompatActivity
         implements EasyPermissions.PermissionCallbacks,
        OnStartDragListener, NavigationView.OnNavigationItemSelectedListener {

    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Request codes for the two permission-gated actions; EasyPermissions uses them to choose
     * which annotated method to rerun after a grant.
     */
    private static final int RC_PHOTO_PICKER_PERM = 123;
    private static final int RC_PDFLIST_PICKER_PERM = 124;
    /**
     * Request code used when starting both the settings screen and the PDF list; onActivityResult
     * takes no action for it.
     */
    private static final int RESULT_SETTINGS = 6549;

    private App app;
    private AdView mAdView = null;
    /**
     * Created from the first non-null photo list and reused after that. It is null until then,
     * which is why the sort and clear menu items check it.
     */
    private ImageAdapter imageAdapter = null;
    /**
     * Set together with imageAdapter; onStartDrag depends on it.
     */
    private ItemTouchHelper mItemTouchHelper;
    InterstitialAd mInterstitialAd;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Returning true marks the tapped item as selected; any other id returns false.
            boolean b = false;
            // Generate opens the settings screen directly, while Pick first goes through the
            // permission check.
            switch (item.getItemId()) {
                case R.id.menu_generate:
                    Intent intent = new Intent(MainActivity.this.getBaseContext(), PDFSettingsActivity.class);
                    startActivityForResult(intent, RESULT_SETTINGS);
                    b = true;
                    break;
                case R.id.menu_pick:
                    pickPhotoClicked();
                    b = true;
                    break;
            }
            return b;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        app = (App) getApplication();
        mInterstitialAd = new InterstitialAd(this);
        new AdRequest.Builder().build();

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        Toolbar toolbar = findViewById(R.id.maintoolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // The drawer starts closed, and syncState puts the toolbar icon in step with that state.
        drawer.closeDrawer(Gravity.START);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        mAdView = findViewById(R.id.adView);
        // The banner and the shared interstitial both load with the single AdRequest built in
        // App.onCreate.
        mAdView.loadAd(app.getAdRequest());

        app.getInterstitial().loadAd(app.getAdRequest());

        // The paths survive in App when this activity is recreated, so the grid is rebuilt without
        // a toast.
        if(app.getPhotoPaths().size() > 0){
                addThemToView(app.getPhotoPaths(), false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /*HANDLE CLICK ON ACTION BAR*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean b = false;
        int id = item.getItemId();
        // Each sort and clear item is consumed even when no adapter exists yet, instead of being
        // passed to the superclass.
        if (id == R.id.list_result) {
            pickPDFClicked();
            b = true;

        } else if(id == R.id.sort_az) {
            if(imageAdapter != null){
                imageAdapter.SortList(ImageAdapter.SORT_LIST.az);
            }
            b = true;
        } else if(id == R.id.sort_za) {
            if(imageAdapter != null){
                imageAdapter.SortList(ImageAdapter.SORT_LIST.za);
            }
            b = true;
        } else if(id == R.id.sort_time) {
            if(imageAdapter != null){
                imageAdapter.SortList(ImageAdapter.SORT_LIST.time_up);
            }
            b = true;
        } else if(id == R.id.sort_time_reverse) {
            if(imageAdapter != null){
                imageAdapter.SortList(ImageAdapter.SORT_LIST.time_down);
            }
            b = true;
        } else if(id == R.id.clear_list) {
            if(imageAdapter != null){
                imageAdapter.ClearList();
            }
            b = true;
        } else {
            b = super.onOptionsItemSelected(item);
        }

        return b;
    }


    /*LIST OF PDF*/
    @AfterPermissionGranted(RC_PDFLIST_PICKER_PERM)
    public void pickPDFClicked() {
        // Only the first array entry is checked and requested. If it is already granted the list
        // opens at once; otherwise the request shows the PDF-list rationale.
        String[] perms = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms[0])) {
            onViewPDFList();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_pdflist),
                    RC_PDFLIST_PICKER_PERM, perms[0]);
        }
    }
    public void onViewPDFList() {
        Intent intent = new Intent(getBaseContext(), ListResultActivity.class);
        startActivityForResult(intent, RESULT_SETTINGS);
    }

    /*USER CLICK PICK PHOTO*/
    @AfterPermissionGranted(RC_PHOTO_PICKER_PERM)
    public void pickPhotoClicked() {
        // Works like pickPDFClicked but uses the photo rationale and the photo request code, so
        // the picker reopens after a grant.
        String[] perms = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms[0])) {
            onPickPhoto();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_photo),
                    RC_PHOTO_PICKER_PERM, perms[0]);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // photo picker request code
            case 233:
                // A cancelled pick or missing data leaves the current selection untouched.
                if(resultCode== Activity.RESULT_OK && data!=null) {
                    // onPickPhoto passes the current paths into the picker, so the result is the
                    // whole selection; the shared list is therefore replaced rather than appended
                    // to.
                    app.getPhotoPaths().clear();
                    app.getPhotoPaths().addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"));
                    addThemToView(app.getPhotoPaths(), true);
                }
                break;
            default:
                break;
        }
    }

    /*ADD IMAGES TO GRIDVIEW*/
    private void addThemToView(ArrayList<String> imagePaths, boolean show_toast){
        // UpdateList receives this separate copy, while a newly created adapter receives the
        // shared App list itself.
        ArrayList<String> filePaths = new ArrayList<>();
        if(imagePaths != null) {
            filePaths.addAll(imagePaths);
            Log.e("addThemToView","imagePaths " + Integer.toString(imagePaths.size()));
            RecyclerView recyclerView = findViewById(R.id.recyclerview);
            if (recyclerView != null) {
                if (imageAdapter == null) {
                    // Three vertical columns; the gap strategy lets items move between spans to
                    // fill holes left by rows of differing heights.
                    StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
                    layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
                    recyclerView.setLayoutManager(layoutManager);
                    imageAdapter = new ImageAdapter(this, app.getPhotoPaths(), this);
                    recyclerView.setAdapter(imageAdapter);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    // The touch helper is created and attached only once, together with the
                    // adapter, so later updates reuse it.
                    ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(imageAdapter);
                    mItemTouchHelper = new ItemTouchHelper(callback);
                    mItemTouchHelper.attachToRecyclerView(recyclerView);
                } else {
                    imageAdapter.UpdateList(filePaths);
                }
            }
            if(show_toast){
                // Example: picking four photos shows the numfiles text followed by 4.
                Toast.makeText(this, getString(R.string.numfiles)+filePaths.size(),Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.e("addThemToView","imagePaths null!");

        }
    }


    /*OPEN PHOTO PICKER*/
    public void onPickPhoto() {
        Log.e("onPickPhoto","start size = "+Integer.toString(app.getPhotoPaths().size()));
        // Passing the current paths preselects them in the picker; its result comes back through
        // onActivityResult.
        FilePickerBuilder.getInstance().setSelectedFiles(app.getPhotoPaths())
                .setActivityTheme(R.style.FilePickerTheme)
                .enableCameraSupport(true)
                .showGifs(false)
                .showFolderView(true)
                .enableSelectAll(true)
                .enableImagePicker(true)
                .setCameraPlaceholder(R.drawable.custom_camera)
                .withOrientation(Orientation.UNSPECIFIED)
                .pickPhoto(this);
    }

    /*EasyPermissions handles the request result.*/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarding here lets EasyPermissions call the PermissionCallbacks methods and rerun the
        // method annotated with the matching request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Either onPickPhoto or onViewPDFList will be called depending on the RC.
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // if user denied permission, show the appSettingDialog
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // Reached only after a permanent denial, such as "don't ask again"; an ordinary denial
            // does nothing more.
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /*RecyclerView Drag n Drop*/
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called from the adapter. mItemTouchHelper is set only once the grid adapter exists,
        // which is also when the first rows that can start a drag appear.
        mItemTouchHelper.startDrag(viewHolder);
    }


    /*HANDLE CLICK MENU LEFT SIDE*/
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // market marks the entries that open a store page. The rating and write-us items call the
        // feedback helper instead, and unknown ids only close the drawer.
        boolean market = false;
        String link = "";
        if (id == R.id.action_rating_app) {
            app.getFb().RatingApp();
        } else if (id == R.id.action_write_us) {
            app.getFb().WriteUs(getString(R.string.app_name));
        } else if (id == R.id.all_app) {
            link = "https://play.google.com/store/apps/developer?id=OnlineConverting";
            market = true;
        } else if (id == R.id.doc_to_pdf) {
            link = "market://details?id=com.drarivio.doctopdfconverter";
            market = true;
        } else if (id == R.id.image_converter) {
            link = "market://details?id=com.drarivio.imageconverter";
            market = true;
        } else if (id == R.id.ppt_to_pdf) {
            link = "market://details?id=com.drarivio.ppttopdfconverter";
            market = true;
        } else if (id == R.id.pub_to_pdf) {
            link = "market://details?id=com.drarivio.publishertopdfconverter";
            market = true;
        } else if (id == R.id.xls_to_pdf) {
            link = "market://details?id=com.drarivio.xlstopdfconverter";
            market = true;
        } else if (id == R.id.ebook_converter) {
            link = "market://details?id=com.drarivio.ebookconverter";
            market = true;
        }

        if (market) {
            intent.setData(Uri.parse(link));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getBaseContext(), R.string.no_handler, Toast.LENGTH_LONG).show();
            }
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);

        // Always true, so the tapped drawer item is shown as selected.
        return true;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Shown whenever the helper's isShow is true at resume; onStart makes the same check.
        if (app.getFb().isShow()) {
            AlertDialog dialog = app.getFb().DialogFeedback(MainActivity.this);
            dialog.show();
        }
        if (mAdView != null) {
            // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
            // destroyed in onDestroy, both before super.
            mAdView.resume();
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        if(app.getFb().isShow()){
            AlertDialog dialog = app.getFb().DialogFeedback(MainActivity.this);
            dialog.show();
        }
    }
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause(){
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }
}
