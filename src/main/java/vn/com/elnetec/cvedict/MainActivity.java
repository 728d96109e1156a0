/*
 * Main dictionary screen: it shows a blocking progress dialog, makes sure storage permission is
 * held, copies the data files to the app's external files directory on a worker thread, and
 * switches bottom-navigation tabs between five fragments. One main-thread Handler drives the copy:
 * message 1 starts copyThread, message 2 (sent by that thread when it finishes) dismisses the
 * dialog, and message 3 dismisses it and warns that permission was refused. Message 1 comes from
 * onCreate or from onRequestPermissionsResult after a grant, so copying starts only once
 * permission is settled.
 */
package vn.com.elnetec.cvedict;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity extends AppCompatActivity {

    /**
     * Set by the first Back press and cleared 2000 ms later by a posted Runnable; a second press
     * while it is still true performs the normal back action and leaves.
     */
    boolean backPressedOnce = false;
    @Override
    public void onBackPressed() {
        if (backPressedOnce){
            super.onBackPressed();
        }
        else {
            backPressedOnce = true;
            Toast.makeText(this,"Bấm Back lần nữa để thoát ứng dụng",Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            },2000);
        }
    }

    // set the title on the action bar.
    public void setActivityTitle(String title) {
        // Called by fragments such as AboutFragment from onResume to label the current tab.
        getSupportActionBar().setTitle(title);
    }

    // fragments
    private SearchFragment searchFragment;
    private FavoritesFragment favoriteFragment;
    private WebFragment webFragment;
    private AboutFragment aboutFragment;
    private HistoryFragment historyFragment;

    // progress bar
    private ProgressDialog progressDialog;

    /**
     * Created on the main thread in onCreate, so its messages run on the UI thread; this lets the
     * worker thread dismiss the dialog by sending message 2 instead of touching the view itself.
     */
    private Handler handler;
    /**
     * Created once and started by message 1; a Thread can be started only once, so message 1 must
     * be delivered at most once per activity instance.
     */
    private Thread copyThread;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The dialog cannot be cancelled and stays up until message 2 or 3 arrives through the
        // handler.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Đang nạp dữ liệu");
        progressDialog.setMessage("vui lòng chờ trong giây lát...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 2){
                    progressDialog.dismiss();
                }
                if(msg.what == 1){
                    // This runs on the UI thread but only starts the worker; the file copying
                    // itself happens off the main thread.
                    copyThread.start();
                }
                if(msg.what == 3){
                    progressDialog.dismiss();
                    // prompt to do again
                    Toast.makeText(getApplicationContext(),"bạn phải cấp quyền cho ứng dụng truy cập bộ nhớ để đọc dữ liệu!",Toast.LENGTH_SHORT).show();
                }
            }
        };


        copyThread = new Thread(new Runnable() {

            @Override
            public void run() {
                Log.v("COPY","copy file");
                copyDatabaseFiles();
                // Reached after copyDatabaseFiles returns; that method catches its own
                // IOExceptions, so an I/O failure still dismisses the dialog.
                handler.sendEmptyMessageDelayed(2,100);
            }
        });




        FirebaseAnalytics.getInstance(this);



        // Runtime permissions apply from API 23, the first level above LOLLIPOP_MR1 (22); older
        // devices grant them at install, so the copy is scheduled at once.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){

            if(!hasStoragePermissions()){
                // The answer arrives in onRequestPermissionsResult, which sends message 1 or 3.
                requestStoragePermissions();
            }
            else {
                handler.sendEmptyMessageDelayed(1,100);

            }
        }
        else {
            handler.sendEmptyMessageDelayed(1,100);
        }
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(navigationListener);

        // Each tab fragment is built once here, and the same instance is reused on every later tab
        // switch, so a fragment keeps its fields across switches.
        searchFragment = new SearchFragment();
        historyFragment = new HistoryFragment();
        favoriteFragment = new FavoritesFragment();
        webFragment = new WebFragment();
        aboutFragment = new AboutFragment();

        // init fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The search tab is shown first; the navigation listener later replaces this container's
        // content.
        transaction.replace(R.id.frContent,searchFragment);
        transaction.commit();

        // init Ads
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus adInitializationStatus) {
                Log.v("TAG","ad innit");
            }
        });

    }

    private boolean hasStoragePermissions(){
        // Both read and write must be granted for a true result; if either is missing, the pair is
        // requested together.
        int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return (readPermission == PackageManager.PERMISSION_GRANTED) && (writePermission == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * If any of the five target files is missing, this extracts the OBB into the external cvedict
     * directory, then overwrites the asset copies, except the user databases that already exist.
     * If all five exist, it only closes the asset streams.
     */
    private void copyDatabaseFiles(){
        // copy files to external storage
        AssetManager assetManager = this.getAssets();
        // These are opened one after another in a single try block: if one open fails, that stream
        // and every later one stay null.
        InputStream inputStream = null;
        InputStream inputStream2 = null;
        InputStream inputStreamDbUser = null;
        InputStream inputStreamDbUser2 = null;
        // This is the same directory QuickSearchActivity and HisFavFragment pass to DataAccess, so
        // the copied files land where those readers look.
        String destPathDatabase = this.getExternalFilesDir(null).toString()+"/cvedict";
        File contentDB;
        File indexDB;
        File handwritingDB;
        File dbuserDB;
        File dbuserDBInternalFile;
        try {
            inputStream = assetManager.open("index.db");
            inputStream2 = assetManager.open("handwriting-zh_TW.model");
            inputStreamDbUser = assetManager.open("dbuser.sqlite");
            // dbuser.sqlite is opened twice because a stream can be read through only once: one
            // copy goes to the external directory, the other to the internal databases directory.
            inputStreamDbUser2 = assetManager.open("dbuser.sqlite");
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.v("PATH",destPathDatabase);
        if(!isExistingDirectory(destPathDatabase)){
            // mkdirs also creates missing parents; the second check below skips all copying if
            // creation failed.
            new File(destPathDatabase).mkdirs();
        }
        if(isExistingDirectory(destPathDatabase)){

            contentDB = new File(destPathDatabase,"contents.db");
            indexDB = new File(destPathDatabase, "index.db");
            handwritingDB = new File(destPathDatabase, "handwriting-zh_TW.model");
            dbuserDB = new File(destPathDatabase,  "dbuser.sqlite");
            // This internal copy of the user database is separate from the external one; each is
            // created from the asset only when absent.
            dbuserDBInternalFile = new File("data/data/vn.com.elnetec.cvedict/databases/dbuser.sqlite");
            if(!isExistingDirectory("data/data/vn.com.elnetec.cvedict/databases/")){
                new File("data/data/vn.com.elnetec.cvedict/databases/").mkdirs();
            }

            // contents.db is not written from assets below. One missing file of any kind causes
            // every file to be rewritten, but for the user databases, which keep bookmarks and
            // history.
            if(!indexDB.exists() || !handwritingDB.exists() || !dbuserDB.exists() || !dbuserDBInternalFile.exists() || !contentDB.exists()){
                try {
                    // copy obb file to external
                    ObbExtractor obbExtractor = new ObbExtractor();
                    File dest = new File(destPathDatabase);
                    String obbPath = Environment.getExternalStorageDirectory()+"/Android/obb/vn.com.elnetec.cvedict/main.5.vn.com.elnetec.cvedict.obb";
                    // The OBB is extracted before the asset copies, so index.db and the
                    // handwriting model written next replace any same-named files it produced.
                    obbExtractor.extract(obbPath,dest);

                    OutputStream outputStream = new FileOutputStream(indexDB);
                    copyStream(inputStream,outputStream);

                    OutputStream outputStream2 = new FileOutputStream(handwritingDB);
                    copyStream(inputStream2,outputStream2);

                    if(!dbuserDB.exists()){
                        OutputStream outputStreamDbuser = new FileOutputStream(dbuserDB);
                        copyStream(inputStreamDbUser,outputStreamDbuser);
                        outputStreamDbuser.close();
                    }

                    if(!dbuserDBInternalFile.exists()){
                        OutputStream outputStreamDbuser2 = new FileOutputStream(dbuserDBInternalFile);
                        copyStream(inputStreamDbUser2,outputStreamDbuser2);
                        outputStreamDbuser2.close();
                    }

                    // close stream
                    inputStream.close();
                    outputStream.close();

                    inputStream2.close();
                    outputStream2.close();

                    inputStreamDbUser.close();

                    inputStreamDbUser2.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else{
                // close stream
                try {
                    inputStream.close();
                    inputStream2.close();

                    inputStreamDbUser.close();
                    inputStreamDbUser2.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }


        }

    }
    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read; for
     * example, a 2500-byte asset is written as 1024, 1024 and 452 bytes. It neither flushes nor
     * closes either stream, so the caller owns both.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) !=-1){
            out.write(buffer,0,read);
        }
    }
    private void requestStoragePermissions() {

        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 101 is the one matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,permissions,101);
    }

    boolean isExistingDirectory(String destinationPath) {
        // Function to check whether a directory actually exists at specified path
        File directory = new File(destinationPath);
        // Returns false for a missing path and also for a path that names a regular file.
        return directory.exists() && directory.isDirectory();
    }
    // navigation listener
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    Fragment fragment = null;
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    switch (item.getItemId()) {
                        case R.id.navigation_search:
                            fragment = searchFragment;
                            break;

                        case R.id.navigation_web:
                            fragment = webFragment;
                            break;
                        case R.id.navigation_about:
                            fragment = aboutFragment;
                            break;
                        case R.id.navigation_favorite:
                            fragment = favoriteFragment;
                            break;
                        case R.id.navigation_history:
                            fragment = historyFragment;
                            break;
                        default:
                            // Returning false for an unknown item leaves the current fragment and
                            // the selection unchanged.
                            return false;
                    }
                    // replace removes whatever fragment currently fills frContent, so only one tab
                    // is attached at a time; no back-stack entry is added, so Back does not step
                    // through tabs.
                    transaction.replace(R.id.frContent,fragment);
                    transaction.commit();

                    return true;
                }
            };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            // Only the first result, the read permission, is checked; an empty array from a
            // cancelled request counts as refusal and sends message 3.
            case 101: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    handler.sendEmptyMessageDelayed(1,100);

                }
                else{

                    handler.sendEmptyMessageDelayed(3,100);

                }
                break;
            }
            default: {
                // Other request codes go to the superclass, which dispatches them to fragments.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
