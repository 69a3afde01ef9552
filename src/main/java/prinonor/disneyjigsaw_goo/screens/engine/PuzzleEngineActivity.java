/*
 * Hosts the puzzle fragment for one puzzle and handles the storage permission flow. onCreate
 * builds PuzzleFragment from the size and id extras, places it and plays the opening sound.
 * checkPermissions either returns true or shows an alert that leads to a system request or to the
 * app settings. onRequestPermissionsResult handles the answer, and on a permanent denial it stores
 * a flag in the PREFS_STORAGE preferences so that later checkPermissions calls go straight to the
 * settings prompt.
 */
package prinonor.disneyjigsaw_goo.screens.engine;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.ButterKnife;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.screens.BaseSparkleActivity;
import prinonor.disneyjigsaw_goo.services.MusicService;
import prinonor.disneyjigsaw_goo.utils.DisplayUtils;

public class PuzzleEngineActivity extends BaseSparkleActivity {

    public static final String EXTRA_PUZZLE_ID = "puzzleId";
    public static final String EXTRA_PUZZLE_SIZE = "Selected Size";
    /**
     * Set once the user has denied with never ask again; this class never clears it.
     */
    private static final String KEY_PREFS_STORAGE_NEVER_PROMPT = "KEY_PREFS_STORAGE_NEVER_PROMPT";

    private PuzzleFragment mPuzzleFragment;

    private String puzzleId;
    private String puzzleSize;

    private App app;

    /**
     * Passed with startActivityForResult when opening the app settings screen.
     */
    private static final int REQUEST_PERMISSION_SETTING = 70;
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the storage request.
     */
    private static final int PERMISSION_REQUEST_WRITE_EXTERNAL = 69;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle_engine);
        ButterKnife.bind(this);

        // Either extra may be absent, giving null values that are passed on to the fragment
        // unchanged.
        puzzleSize = getIntent().getStringExtra(EXTRA_PUZZLE_SIZE);
        puzzleId = getIntent().getStringExtra(EXTRA_PUZZLE_ID);

        // The fragment is built from the extras before app is assigned; getPuzzleFragment,
        // getPuzzleSize and getPuzzleId return these values.
        mPuzzleFragment = PuzzleFragment.newInstance(puzzleSize, puzzleId);
        createPuzzleFragment(mPuzzleFragment);

        app = (App) getApplication();
        app.playSFX(MusicService.SFX_OPENING_PUZZLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the storage request code is handled; other codes fall through with nothing done.
        switch (requestCode) {
            case PERMISSION_REQUEST_WRITE_EXTERNAL: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission granted, nothing else to do

                } else {

                    // The platform returns true when the user denied without choosing never ask
                    // again; the alert then only explains, since its action does nothing.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        showAlert("Permission Required",
                                "STORAGE permissions are required for this application to function correctly. Please allow access to storage and try again",
                                true,
                                new Callback() {
                                    @Override
                                    public void performAction() {

                                    }
                                }
                        );
                    }
                    else {
                        // "Never ask again" was checked, so the system permission dialog
                        // will no longer be shown; send the user to the app settings instead

                        SharedPreferences prefs = getSharedPreferences("PREFS_STORAGE", MODE_PRIVATE);
                        // apply writes the flag asynchronously; checkPermissions reads it to go
                        // straight to the settings prompt.
                        prefs.edit().putBoolean(KEY_PREFS_STORAGE_NEVER_PROMPT, true).apply();

                        showAlert("Permission Required",
                                "In order to upload and save content from this app to your device, " +
                                        "this app need to access STORAGE",
                                "Settings",
                                new Callback() {
                                    @Override
                                    public void performAction() {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        // Opens this app's details page in system settings, where
                                        // the user can grant storage by hand.
                                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                                    }
                                }
                        );
                    }
                }

                return;
            }
        }
    }

    /**
     * Returns true only when storage is already granted. Otherwise it returns false at once while
     * an alert is shown, and any grant arrives later in onRequestPermissionsResult, so callers
     * must check again afterwards.
     */
    public boolean checkPermissions(){

        boolean hasPermission = false;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

                SharedPreferences prefs = getSharedPreferences("PREFS_STORAGE", MODE_PRIVATE);
                boolean requestedMultiple = prefs.getBoolean(KEY_PREFS_STORAGE_NEVER_PROMPT, false);

                // Example: after a never ask again denial the flag is true, so the system dialog,
                // which would no longer appear, is skipped and the user is offered settings.
                if (requestedMultiple){
                    showAlert("Permission Required",
                            "In order to upload and save content from this app to your device,this app need to access STORAGE",
                            "Settings",
                            new Callback() {
                                @Override
                                public void performAction() {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                                }
                            }
                    );
                }
                else{
                    showAlert("Permission Required",
                            "In order to upload and save content from this app to your device, " +
                                    "this app need to access STORAGE",
                            true,
                            new Callback() {
                                @Override
                                public void performAction() {
                                    // The answer comes back in onRequestPermissionsResult with
                                    // PERMISSION_REQUEST_WRITE_EXTERNAL.
                                    ActivityCompat.requestPermissions(PuzzleEngineActivity.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            PERMISSION_REQUEST_WRITE_EXTERNAL);
                                }
                            }
                    );
                }
        }
        else{
            hasPermission = true;
        }

        return hasPermission;
    }

    /**
     * Shows an alert in case the share app is not installed
     * @param app The app name to include the alert message
     */
    public void alertMissingShareApp(String app){
        // Capitalises only the first letter for the title, e.g. "myapp" gives "Myapp", while the
        // message keeps the name as passed; app must be non-empty, since substring(0, 1) throws on
        // an empty string.
        String appName = app.substring(0, 1).toUpperCase() + app.substring(1).toLowerCase();
        String title = "Can't post to " + appName;
        showAlert(title, "You must have the " + app + " app installed on your device to share this puzzle.", true, null);
    }

    public void sharePuzzeComplete(){

    }

    @Override
    protected boolean isImmersiveUI() {
        boolean isImmersive = true;
        // Example: a 6 inch screen returns true, while a 7 or 10 inch screen returns false.
        double screenSizeInches = DisplayUtils.getScreenSizeInches(getWindowManager());

        if (screenSizeInches >= 7){ isImmersive = false;}

        return isImmersive;
    }

    public void playCoin(){
        if (app != null) {
            if (app.mService != null) {
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            // Consumed without further action, so the default handling does not run.
            case R.id.action_settings:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    void createPuzzleFragment(PuzzleFragment puzzleFragment){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction trans = fragmentManager.beginTransaction();

        // replace swaps out whatever fragment the container holds, including one the framework
        // restored on recreation, since onCreate runs this each time.
        trans.replace(R.id.puzzle_view_content, puzzleFragment);
        // A plain commit, which is valid here because it is called from onCreate before state is
        // saved.
        trans.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();


        finish();
    }

    public PuzzleFragment getPuzzleFragment() {
        return mPuzzleFragment;
    }

    public String getPuzzleSize() {
        return puzzleSize;
    }

    public String getPuzzleId() {
        return puzzleId;
    }
}
