/*
 * Base activity that links a navigation drawer to fragment switching, and a Google sign-in to
 * Drive backup and restore of the local database. Sign-in can happen silently, from the last
 * signed-in account on each start, or through one of three result launchers. Each path stores the
 * account, builds a DriveFileManager and shares it as the application session. backupDatabase
 * packs the database file and any -wal/-shm companions into a tar and uploads it. listDriveBackups
 * sends Drive file names and ids to RestoreActivity, and downloadBackupFile either imports a JSON
 * calendar or unpacks a tar over the database files. Drawer picks wait in pendingFragment until
 * the drawer has closed.
 */
package br.kms.plantaofacil.activity;

import app.core.AppLog;
import app.core.DriveFileManager;
import app.core.FileStorage;
import app.fragment.AboutFragment;
import app.fragment.ArticleFragment;
import app.fragment.BackupFragment;
import app.fragment.BaseFragment;
import app.fragment.RotationPatternFragment;
import app.fragment.HomeCalendarFragment;
import fragment.ExtraFragment;
import app.fragment.PeriodsFragment;
import app.fragment.ReportFragment;
import app.fragment.ShiftListFragment;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.R;
import br.kms.plantaofacil.db.AppDatabase;
import br.kms.plantaofacil.model.ImportExportCalendar;
import org.kamranzafar.jtar.TarEntry;
import org.kamranzafar.jtar.TarInputStream;
import org.kamranzafar.jtar.TarOutputStream;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import layout.CalendarWidgetProvider;
import plan.viewmodel.ProfileViewModel;

/**
 * Subclasses supply a layout with the toolbar, drawer_layout, navigation and contentFragment ids.
 * setupNavigationDrawer dereferences the support action bar, which setupToolbar installs from
 * R.id.toolbar, so setupToolbar has to run first unless the theme already provides one.
 */
public abstract class BaseDriveActivity extends AppCompatActivity {
    /**
     * Passed to signInForDrive; launchSignInForRequest maps this value to backupLauncher, whose
     * result goes on to backupDatabase.
     */
    public static final int BACKUP_REQUEST_CODE = 9002;
    /**
     * Maps to restoreLauncher in launchSignInForRequest, whose result goes on to listDriveBackups;
     * a code equal to neither constant launches nothing.
     */
    public static final int RESTORE_REQUEST_CODE = 9003;
    /**
     * Null until a signed-in account builds it in initDriveService or onCreate takes it from the
     * application session, and again after sign-out; backup, list and download return early while
     * it is null.
     */
    DriveFileManager driveService;

    /**
     * The currently signed in account, or null if the user is signed out
     */
    GoogleSignInAccount account;

    /**
     * Null until setupNavigationDrawer runs, which is why openDrawer, closeDrawer, onBackPressed
     * and onOptionsItemSelected all check it first.
     */
    protected DrawerLayout drawerLayout;
    protected NavigationView navigationView;
    /**
     * Google logo in the drawer header that acts as the sign-out button; refreshSignInViews shows
     * it only while an account is held.
     */
    ImageView profileImage;

    /**
     * Header sign-in button, found in setupNavigationDrawer; refreshSignInViews returns without
     * changes while this is still null.
     */
    private View signInView;
    /**
     * Replaced by onCreate, silentSignIn, signInForCalendar and signInForDrive, so signOut and
     * startSignIn use whichever client was built last, with that client's scopes.
     */
    protected GoogleSignInClient signInClient;
    /**
     * Created in onCreate; isPurchased reads isLoggedIn from it, so isPurchased, and the purchase
     * title set in setupNavigationDrawer, depend on onCreate having run.
     */
    protected ProfileViewModel purchaseModel;
    /**
     * Filled in onCreate from the package info, or set to an empty string when the lookup fails;
     * shown in the header only while signed out.
     */
    private String versionName;

    // Planned fragment replacement, applied once the drawer has closed.
    public Fragment pendingFragment = null;

    // Activity result launchers for the sign-in flows
    ActivityResultLauncher<Intent> signInLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> handleSignInResult(result));

    /**
     * Result of a Drive sign-in started for BACKUP_REQUEST_CODE; handleBackupResult signs in and
     * then starts the backup.
     */
    ActivityResultLauncher<Intent> backupLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> handleBackupResult(result));

    /**
     * Result of a Drive sign-in started for RESTORE_REQUEST_CODE; handleRestoreResult signs in and
     * then lists the Drive backups.
     */
    ActivityResultLauncher<Intent> restoreLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> handleRestoreResult(result));

    /**
     * Signs out the currently signed in account, if any, and refreshes the sign-in views once done.
     */
    private void signOut() {
        // Sign-out runs on the current signInClient; the local state is only cleared in the
        // completion callback, so the header keeps showing the account until then.
        signInClient
                .signOut()
                .addOnCompleteListener(
                        this,
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                // onComplete runs on success and failure alike, so the local
                                // account and its Drive session are cleared even when sign-out
                                // failed.
                                account = null;
                                driveService = null;
                                PlantaoFacilApplication.getInstance().setSession(null);
                                refreshSignInViews();
                            }
                        });
    }

    /**
     * Both header views get their own instance of this listener, and the view id decides the
     * action: the sign-in button starts the flow, and the profile image signs out.
     */
    class HeaderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.header_sign_in_button) {
                startSignIn();
            } else if (viewId == R.id.profile_image_view) {
                signOut();
            }
        }
    }

    /**
     * Starts the Google sign-in flow with the intent created by the {@link GoogleSignInClient}.
     */
    protected void startSignIn() {
        // Uses signInLauncher, whose result only stores the account and builds the Drive service,
        // with no backup or restore afterwards.
        Intent intent = signInClient.getSignInIntent();
        signInLauncher.launch(intent);
    }

    /**
     * Drawer listener used to process the pending fragment replacement once the drawer is closed.
     */
    class DrawerStateListener implements DrawerLayout.DrawerListener {
        @Override
        public void onDrawerClosed(View drawerView) {
            // The fragment picked in selectFragmentForItem is only applied here, after the drawer
            // has closed. HomeCalendarFragment is shown without a back stack entry; every other
            // fragment gets one.
            if (pendingFragment != null) {
                replaceFragment(pendingFragment, !(pendingFragment instanceof HomeCalendarFragment));
                pendingFragment = null;
            }
        }

        @Override
        public void onDrawerOpened(View drawerView) {}

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {}

        @Override
        public void onDrawerStateChanged(int newState) {}
    }

    /**
     * Builds a client that asks for the calendar scope but not Drive, and replaces signInClient
     * for later calls. The intent goes to onSignInLaunch, which does nothing here, so the flow
     * only starts when a subclass overrides that hook.
     */
    public void signInForCalendar(int requestCode) {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestProfile()
                .requestScopes(new Scope("https://www.googleapis.com/auth/calendar"))
                .requestEmail()
                .build();

        signInClient = GoogleSignIn.getClient(getApplicationContext(), signInOptions);

        Intent signInIntent = signInClient.getSignInIntent();
        onSignInLaunch(signInIntent, requestCode);
    }

    /**
     * Receives the calendar sign-in intent together with the caller's request code; overriding
     * subclasses decide how to launch it.
     */
    protected void onSignInLaunch(Intent intent, int requestCode) {
        // Hook for subclasses; does nothing by default.
    }

    /**
     * Requests only the Drive file scope and replaces signInClient before launching. The request
     * code chooses whether backup or restore follows a successful sign-in.
     */
    public void signInForDrive(int requestCode) {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestProfile()
                .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                .requestEmail()
                .build();

        signInClient = GoogleSignIn.getClient(getApplicationContext(), signInOptions);

        Intent signInIntent = signInClient.getSignInIntent();
        launchSignInForRequest(signInIntent, requestCode);
    }

    /**
     * Any request code other than the two constants launches nothing, although the caller has
     * already replaced signInClient.
     */
    private void launchSignInForRequest(Intent intent, int requestCode) {
        if (requestCode == BACKUP_REQUEST_CODE) {
            backupLauncher.launch(intent);
        } else if (requestCode == RESTORE_REQUEST_CODE) {
            restoreLauncher.launch(intent);
        }
    }

    /**
     * The account must be stored before initDriveService, because that method returns early unless
     * isSignedIn sees a non-null account.
     */
    private void onAccountSignedIn(GoogleSignInAccount signedInAccount) {
        account = signedInAccount;
        initDriveService();
        refreshSignInViews();
    }

    /**
     * Stores the signed in account from the given task once it succeeds and sets up the Drive service.
     */
    protected void handleSignInTask(Task<GoogleSignInAccount> signInTask) {
        // Only a success listener is added, so a failed sign-in task leaves account, driveService
        // and the header as they were.
        signInTask.addOnSuccessListener(this::onAccountSignedIn);
    }

    /**
     * Returns the activity itself as a Context.
     */
    protected Context asContext() {
        return this;
    }

    /**
     * Attempts to silently authenticate the account used with the API. If the authentication is not successful
     * (e.g., because user is not signed in yet), an error message is shown.
     */
    protected void silentSignIn() {
        // Choose authentication and request email and profile data for the signed in user.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestProfile()
                        .requestScopes(new Scope(Scopes.DRIVE_FILE), new Scope("https://www.googleapis.com/auth/calendar"))
                .requestEmail()
                .build();

        // Create a GoogleSignInClient with the options specified by gso.
        signInClient = GoogleSignIn.getClient(getApplicationContext(), signInOptions);

        // Tries to sign in without any UI. On success the Drive service and header are rebuilt; on
        // failure only the error toast is shown, and account keeps whatever it held before.
        signInClient
                .silentSignIn()
                .addOnCompleteListener(
                        this,
                        new OnCompleteListener<GoogleSignInAccount>() {
                            @Override
                            public void onComplete(Task<GoogleSignInAccount> task) {
                                if (task.isSuccessful()) {
                                    account = task.getResult();

                                    initDriveService();
                                    refreshSignInViews();
                                } else {
                                    showToast(getResources().getString(R.string.error_drive_login));
                                }
                            }
                        });
    }

    /**
     * Does nothing while account is null, leaving driveService as it was. Otherwise it builds a
     * new Drive client and replaces both driveService and the application session with it.
     */
    protected void initDriveService() {
        if (!isSignedIn()) {
            return;
        }

        // Set up the Drive service.
        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(
                        getApplicationContext(), Collections.singleton(DriveScopes.DRIVE_FILE));
        // The credential asks only for the Drive file scope, even when the account was signed in
        // with the calendar scope as well.
        credential.setSelectedAccount(account.getAccount());
        Drive googleDriveService =
                new Drive.Builder(
                        new NetHttpTransport(), new GsonFactory(),
                        credential)
                        .setApplicationName(getString(R.string.app_name))
                        // A stand-in server's root URL when the setting is given (README).
                        .setRootUrl(System.getProperty("googleapis.rootUrl", Drive.DEFAULT_ROOT_URL))
                        .build();

        driveService = new DriveFileManager(googleDriveService);
        PlantaoFacilApplication.getInstance().setSession(driveService);
    }

    /**
     * Based only on the account field, not on whether driveService exists.
     */
    public boolean isSignedIn() {
        return account != null;
    }

    /**
     * Fills header view 0 from the account, or from app defaults when signed out. The signed-in
     * branch leaves the header background unchanged, and setImageResource(0) clears an image view.
     */
    protected void updateHeader(int defaultProfileResId) {
        View headerView = navigationView.getHeaderView(0);
        TextView txtProfileName = headerView.findViewById(R.id.profile_name);
        TextView txtProfileEmail = headerView.findViewById(R.id.profile_email);
        ImageView imgProfile = headerView.findViewById(R.id.profile_photo);
        ImageView imageProfileDefault = headerView.findViewById(R.id.profile_image_default);
        ImageView imageHeaderBackground = headerView.findViewById(R.id.header_image_view);

        if (account != null) {
            // Picasso loads the account photo URL into the round profile image view, while the
            // default image is cleared just below.
            Picasso.get().load(account.getPhotoUrl()).into(imgProfile);
            imageProfileDefault.setImageResource(0);
            txtProfileName.setText(account.getDisplayName());
            txtProfileEmail.setText(account.getEmail());
        } else {
            imageHeaderBackground.setImageResource(R.drawable.header_background);
            imgProfile.setImageResource(0);
            imageProfileDefault.setImageResource(defaultProfileResId);
            txtProfileName.setText(getResources().getString(R.string.app_name));
            // The email line is reused for the version: the version label string, then ": " and
            // versionName, which ends with nothing after the colon when the package lookup failed.
            txtProfileEmail.setText(getResources().getString(R.string.version) + ": " + versionName);
        }
    }

    /**
     * The drawer's purchase item calls this with a null view; the base body is empty, so any
     * purchase flow comes from a subclass override.
     */
    public void onPurchaseButtonClicked(View view) {

    }

    protected void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    protected void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Installs R.id.toolbar as the support action bar when the layout has one;
     * setupNavigationDrawer depends on an action bar being present.
     */
    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    /**
     * Wires the hamburger icon, the drawer listener that applies pendingFragment, menu selection
     * and the header sign-in views.
     */
    protected void setupNavigationDrawer() {
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white);
        supportActionBar.setDisplayHomeAsUpEnabled(true);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(new DrawerStateListener());

        navigationView = findViewById(R.id.navigation);

        // The purchase item's title changes only when the item exists and isPurchased reports
        // false.
        MenuItem purchaseMenuItem = navigationView.getMenu().findItem(R.id.action_purchase);
        if (purchaseMenuItem != null && !isPurchased()) {
            purchaseMenuItem.setTitle(getString(R.string.purchase_product_title));
        }

        if (navigationView != null && drawerLayout != null) {
            NavigationView.OnNavigationItemSelectedListener selectionListener = new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {

                    // Tapping the item that is already checked only closes the drawer, so the
                    // current fragment is not rebuilt.
                    if (item.isChecked()) {
                        closeDrawer();
                        return true;
                    }

                    // não marcar a tarefa de historico de compra para não selecionar o menu
                    if (item.getItemId() != R.id.action_purchase) {
                        item.setChecked(true);
                    }

                    // The close is animated, so onDrawerClosed runs later, after dispatchMenuItem
                    // has set pendingFragment synchronously below.
                    closeDrawer();
                    dispatchMenuItem(BaseDriveActivity.this, item);

                    return true;
                }
            };

            // Draws the header before the sign-in views are looked up; refreshSignInViews runs
            // this again once an account is known.
            updateHeader(R.mipmap.ic_launcher);
            navigationView.setNavigationItemSelectedListener(selectionListener);

            View headerView = navigationView.getHeaderView(0);
            signInView = headerView.findViewById(R.id.header_sign_in_button);
            // Both header views get their own listener instance; HeaderClickListener tells them
            // apart by view id.
            signInView.setOnClickListener(new HeaderClickListener());
            profileImage = headerView.findViewById(R.id.profile_image_view);
            profileImage.setImageResource(R.drawable.ic_google_logo);
            profileImage.setOnClickListener(new HeaderClickListener());
        }
    }

    /**
     * Static entry point into the private selectFragmentForItem, used by the anonymous menu
     * listener.
     */
    static void dispatchMenuItem(BaseDriveActivity activity, MenuItem item) {
        activity.selectFragmentForItem(item);
    }

    /**
     * Selects the fragment for a drawer menu item; it is shown once the drawer has closed.
     *
     * @param item
     */
    private void selectFragmentForItem(MenuItem item) {
        // Settings and purchase act at once and return without a pending fragment; unknown ids are
        // ignored. calendar3Item maps to HomeCalendarFragment and calendar2Item to
        // RotationPatternFragment, the same pairing syncNavigationSelection uses, so both must change
        // together.
        BaseFragment fragment;

        switch (item.getItemId()) {
            case R.id.calendar3Item:
                fragment = new HomeCalendarFragment();
                break;
            case R.id.calendar2Item:
                fragment = new RotationPatternFragment();
                break;
            case R.id.extraItem:
                fragment = new ExtraFragment();
                break;
            case R.id.backupItem:
                fragment = new BackupFragment();
                break;
            case R.id.relatorioItem:
                fragment = new ReportFragment();
                break;
            case R.id.aboutItem:
                fragment = new AboutFragment();
                break;
            case R.id.articlesItem:
                fragment = new ArticleFragment();
                break;
            case R.id.settingsItem:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                return;
            case R.id.responsibleItem:
                fragment = new ShiftListFragment();
                break;
            case R.id.action_purchase:
                onPurchaseButtonClicked(null);
                return;
            case R.id.periodsItem:
                fragment = new PeriodsFragment();
                break;
            default:
                return;
        }

        // Only stored here; DrawerStateListener.onDrawerClosed swaps it in and resets it to null.
        // A second pick before the drawer closes overwrites the first.
        pendingFragment = fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {
            // Looks up the fixed package name; if that lookup fails, the header shows the version
            // label with nothing after it.
            PackageInfo pInfo = getPackageManager().getPackageInfo("br.kms.plantaofacil", 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }


        // Takes any Drive session kept by the application, so backup and restore can work before a
        // new sign-in finishes; onStart rebuilds it once an account is found.
        driveService = PlantaoFacilApplication.getInstance().getSession();

        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestProfile()
                .requestScopes(new Scope(Scopes.DRIVE_FILE), new Scope("https://www.googleapis.com/auth/calendar"))
                .requestEmail()
                .build();

        // Asks for both Drive file and calendar scopes, the same set silentSignIn uses.
        signInClient = GoogleSignIn.getClient(getApplicationContext(), signInOptions);

        // Scoped to this activity, so the model survives configuration changes as long as the
        // activity does.
        purchaseModel = new ViewModelProvider(this).get(ProfileViewModel.class);
    }

    // Handle result from backup sign-in launcher
    private void handleBackupResult(ActivityResult result) {
        // A cancelled sign-in, or an OK result without data, ends quietly with no backup and no
        // toast.
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data == null) {
                return;
            }
            // The same task gets two success listeners, the one from handleSignInTask first, so
            // the account and Drive service are in place before backupDatabase checks
            // driveService.
            Task<GoogleSignInAccount> signInTask = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInTask(signInTask);
            // The sign-in task finishes asynchronously; backupDatabase runs after the listener
            // handleSignInTask added first has built the Drive service.
            signInTask.addOnSuccessListener(signedIn -> backupDatabase());
        }
    }

    // Handle result from restore sign-in launcher
    private void handleRestoreResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data == null) {
                return;
            }
            Task<GoogleSignInAccount> signInTask = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInTask(signInTask);
            // Same as for backup: the listing waits for the Drive service built from this task.
            signInTask.addOnSuccessListener(signedIn -> listDriveBackups());
        }
    }

    // Handle result from initial sign-in launcher
    private void handleSignInResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data == null) {
                return;
            }
            // Only stores the account and builds the Drive service; unlike the backup and restore
            // results, nothing else follows.
            handleSignInTask(GoogleSignIn.getSignedInAccountFromIntent(data));
        }
    }

    /**
     * With no previous sign-in the account becomes null, and initDriveService then returns early,
     * so driveService keeps any session taken from the application in onCreate.
     */
    public void loadLastSignedInAccount() {
        account = GoogleSignIn.getLastSignedInAccount(getApplicationContext());

        initDriveService();
        refreshSignInViews();
    }

    /**
     * The sign-in button and the profile image switch visibility as a pair, so exactly one of them
     * shows depending on whether an account is held.
     */
    protected void refreshSignInViews() {
        if (signInView == null) {
            return;
        }

        if (account != null) {
            signInView.setVisibility(View.GONE);
            profileImage.setVisibility(View.VISIBLE);
        } else {
            signInView.setVisibility(View.VISIBLE);
            profileImage.setVisibility(View.GONE);
        }

        updateHeader(R.mipmap.ic_launcher);
    }

    /**
     * Called when the backup file has been uploaded successfully.
     *
     * @param vFilename result of the upload
     */
    private void onBackupFileCreated(final String vFilename) {
        // The upload task passes the created file's name, which is only logged.
        showToast(getResources().getString(R.string.backup_creation_ok));
        AppLog.logDebug("File Created: " + vFilename);
    }

    /**
     * Called when uploading the backup file has failed.
     *
     * @param vException
     */
    private void onBackupFileFailed(final Exception vException) {
        showToast(getResources().getString(R.string.backup_creation_error));
        AppLog.logException("Unable to create file", vException);
    }

    /**
     * Runs on the calling thread up to the upload, and returns early with only a log entry while
     * no Drive service exists.
     */
    public void backupDatabase() {
        if (driveService == null) {
            AppLog.logError("DriveService is null");
            return;
        }

        showToast(getString(R.string.backup_creation_to_drive));

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy_HHmmss", Locale.getDefault());
        // The "dd-MM-yyyy_HHmmss" pattern gives the two-digit day, month and four-digit year, then
        // an underscore and hours, minutes and seconds. The Drive name is app name + "_" + that
        // stamp + ".db", even though the content is a tar.
        String suffix = dateFormat.format(calendar.getTime());
        String vFilenameDrive = getResources().getString(R.string.app_name) + "_" + suffix + ".db";

        // The database name is fixed here, while restoreDatabase asks the open helper for it; the
        // two names have to match for a restore to replace the live files.
        java.io.File input = getDatabasePath("plantaofacil-db");
        java.io.File inputWAL = new java.io.File(getDatabasePath("plantaofacil-db").toString() + "-wal");
        java.io.File inputSHM = new java.io.File(getDatabasePath("plantaofacil-db").toString() + "-shm");

        // The same temporary tar is overwritten on every backup and is not deleted afterwards.
        java.io.File tempBackup = FileStorage.getFile(getApplicationContext(), "temporary-backup.tar");

        try (TarOutputStream vTarOut = new TarOutputStream(new BufferedOutputStream(new FileOutputStream(tempBackup)))) {
            List<java.io.File> fileList = new ArrayList<java.io.File>();
            fileList.add(input);
            // The -wal and -shm files are added when they exist; the main file is always added.
            if (inputWAL.exists()) {
                fileList.add(inputWAL);
            }
            if (inputSHM.exists()) {
                fileList.add(inputSHM);
            }

            for (java.io.File vFile : fileList) {
                // Each entry is stored under its bare file name with no folders, which fits
                // restoreDatabase writing every entry straight into the database folder.
                vTarOut.putNextEntry(new TarEntry(vFile, vFile.getName()));
                try (BufferedInputStream vFIS = new BufferedInputStream(new FileInputStream(vFile))) {
                    // Copies the file in 2048-byte chunks until read returns -1 at end of file.
                    byte[] vBuffer = new byte[2048];
                    int vRead;
                    while ((vRead = vFIS.read(vBuffer)) != -1) {
                        vTarOut.write(vBuffer, 0, vRead);
                    }
                }
                vTarOut.flush();
            }

        } catch (final Exception vException) {
            showToast(getResources().getString(R.string.backup_creation_error));
            return;
        }

        // The upload runs as a task; the success or failure callback shows the final toast.
        driveService
                .uploadFile(vFilenameDrive, tempBackup)
                .addOnSuccessListener(this::onBackupFileCreated)
                .addOnFailureListener(this::onBackupFileFailed);
    }

    /**
     * Queries the user's Drive for backup files and opens the restore list with them.
     */
    public void listDriveBackups() {
        if (driveService == null) {
            AppLog.logError("DriveService is null");
            return;
        }

        // Filled only in the success callback, in matching order, so position i in titles names
        // the file whose id is at position i in drive_ids.
        final ArrayList<String> vTitles = new ArrayList<>();
        final ArrayList<String> vDriveIds = new ArrayList<>();

        driveService
                .listFiles()
                .addOnSuccessListener(fileList -> openRestoreList(vTitles, vDriveIds, fileList))
                .addOnFailureListener(BaseDriveActivity::logQueryError);
    }

    /**
     * Called when the query to the Drive API succeeds.
     *
     * @param filelist A list of files in Google drive
     */
    private void openRestoreList(final ArrayList<String> vTitles, final ArrayList<String> vDriveIds, final FileList filelist) {
        // Takes every file the listFiles task returns, with no filtering here; an empty list still
        // opens the restore screen.
        for (File vFile: filelist.getFiles()) {
            vTitles.add(vFile.getName());
            vDriveIds.add(vFile.getId());
        }
        // The two lists travel as Serializable extras inside a nested Bundle under the key
        // "bundle".
        Intent intent = new Intent(getApplicationContext(), RestoreActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("drive_ids", vDriveIds);
        bundle.putSerializable("titles", vTitles);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    /**
     * Called when a query to the user's Google drive has failed; logs the error.
     */
    private static void logQueryError(Exception ex) {
        AppLog.logException("Unable to query files.", ex);
    }

    /**
     * The file name alone picks the path: a name ending in ".json", such as "cal.json", is read as
     * text and imported as a calendar. Any other name, such as "app_x.db", is downloaded as bytes
     * and unpacked as a tar over the database files.
     */
    public void downloadBackupFile(String driveFileId, String filename) {
        if (driveService == null) {
            AppLog.logError("DriveService is null");
            return;
        }

        if (filename.endsWith(".json")) {
            driveService
                    .readFileAsString(driveFileId)
                    .addOnSuccessListener(this::importCalendar)
                    .addOnFailureListener(this::onImportFailed);

        } else {
            driveService
                    .downloadFile(driveFileId)
                    .addOnSuccessListener(this::restoreDatabase)
                    .addOnFailureListener(this::onRestoreFailed);
        }
    }

    /**
     * The calendar is parsed by PlantaoFacilApplication.parseCalendar; a null result is the only
     * failure signal, and it leaves the database untouched.
     */
    private void importCalendar(String calendarData) {
        BufferedReader bufferedReader = new BufferedReader(new StringReader(calendarData));

        ImportExportCalendar calendario = PlantaoFacilApplication.parseCalendar(bufferedReader);
        if (calendario != null) {
            AppDatabase vDB = PlantaoFacilApplication.getInstance().getDatabase();
            // The reseed runs asynchronously, so the completion toast appears before the data has
            // actually been replaced.
            AppDatabase.reseedAsync(vDB, calendario.getCalendario());

            showToast(getResources().getString(R.string.restore_complete));
            // Queued behind the reseed, so the widgets read the imported data.
            AppDatabase.databaseExecutor.execute(this::sendWidgetUpdate);
        } else {
            showToast(getResources().getString(R.string.restore_error));
        }

    }

    /**
     * The cause is dropped; only the generic restore error toast is shown.
     */
    private void onImportFailed(Exception ex) {
        showToast(getResources().getString(R.string.restore_error));
    }

    /**
     * The target folder is the parent of the open helper's database path. The downloaded bytes are
     * first saved to a temporary tar that is overwritten on each restore and not deleted
     * afterwards.
     */
    private void restoreDatabase(ByteArrayOutputStream stream) {

        String databaseName = AppDatabase.getInstance(getApplicationContext())
                .getOpenHelper().getDatabaseName();
        java.io.File destFile = new java.io.File(getDatabasePath(databaseName).toURI());
        java.io.File tempRestore = FileStorage.getFile(getApplicationContext(), "temporary-restore.tar");

        try (OutputStream outputStream = new FileOutputStream(tempRestore.getAbsolutePath())) {
            stream.writeTo(outputStream);
        } catch (Exception e) {
            // If the download cannot be saved, the method returns before closing the database or
            // touching the widgets.
            showToast(getResources().getString(R.string.restore_error));
            return;
        }

        try (TarInputStream vTarIn = new TarInputStream(new BufferedInputStream(new FileInputStream(tempRestore)))) {
            TarEntry vEntry;
            // The open database would go on with its own view of the files replaced below.
            AppDatabase.closeInstance();
            // Every entry is written into the database folder under its bare name, overwriting any
            // file there, so the main file and its -wal/-shm companions from a backup replace the
            // current ones.
            while ((vEntry = vTarIn.getNextEntry()) != null) {
                int vCount;
                byte[] vData = new byte[2048];

                // Keep only the file name so an entry cannot be written outside the database folder.
                String vEntryName = new java.io.File(vEntry.getName()).getName();
                try (FileOutputStream vFOS = new FileOutputStream(destFile.getParent() + "/" + vEntryName);
                     BufferedOutputStream vDest = new BufferedOutputStream(vFOS)) {
                    // Reads only up to the end of the current tar entry, so each output file gets
                    // just its own entry's bytes.
                    while ((vCount = vTarIn.read(vData)) != -1) {
                        vDest.write(vData, 0, vCount);
                    }
                    vDest.flush();
                }
            }
            showToast(getResources().getString(R.string.restore_complete));
            // Runs after all entries are written, so the repository is rebuilt against the
            // restored files.
            PlantaoFacilApplication.getInstance().resetRepository();
        } catch (Exception e) {
            // Also reached when the database was already closed and some entries were written, so
            // a failure can leave a partly replaced set of files.
            AppLog.logError("Erro no restore .db");
            showToast(getResources().getString(R.string.restore_error));
        }

        // Once the download is saved, the widgets are told to refresh whether the restore worked
        // or not.
        sendWidgetUpdate();
    }

    /**
     * Called when downloading the database backup has failed.
     */
    private void onRestoreFailed(Exception ignored) {
        // Failure callback of the download task; no file has been touched at this point.
        showToast(getResources().getString(R.string.restore_error));
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press and only closes; otherwise the default back handling
        // runs through handleBackDefault.
        if (drawerLayout == null || !drawerLayout.isDrawerOpen(GravityCompat.START)) {
            handleBackDefault();
        } else {
            closeDrawer();
        }
    }

    /**
     * Runs the superclass back handling directly, skipping the drawer check in onBackPressed.
     */
    public void handleBackDefault() {
        super.onBackPressed();
    }

    /**
     * Pops the whole back stack up to and including its first entry before replacing, and tags the
     * new fragment "MainFragment" in contentFragment.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackstack) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        transaction.replace(R.id.contentFragment, fragment, "MainFragment");
        transaction.commit();
        if (addToBackstack) {
            transaction.addToBackStack(null);
        }
    }

    /**
     * Replaces the content with the same tag as replaceFragment but leaves the back stack as it
     * is.
     */
    public void showFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.contentFragment, fragment, "MainFragment");
        transaction.commit();
    }

    /**
     * The reverse of selectFragmentForItem: the fragment now in contentFragment decides the
     * checked drawer item and the title. A fragment type not listed below changes neither.
     */
    public void syncNavigationSelection() {
        FragmentManager fm = getSupportFragmentManager();
        // The cast assumes contentFragment only ever holds BaseFragment subclasses.
        BaseFragment fragment = (BaseFragment) fm.findFragmentById(R.id.contentFragment);

        if (fragment == null) {
            return;
        }

        if (fragment instanceof HomeCalendarFragment) {
            navigationView.setCheckedItem(R.id.calendar3Item);
            setTitle(getResources().getString(R.string.app_name));
        } else if (fragment instanceof ShiftListFragment) {
            navigationView.setCheckedItem(R.id.responsibleItem);
            setTitle(getResources().getString(R.string.title_responsibles));
        } else if (fragment instanceof BackupFragment) {
            navigationView.setCheckedItem(R.id.backupItem);
            setTitle(getResources().getString(R.string.title_backup));
        } else if (fragment instanceof RotationPatternFragment) {
            navigationView.setCheckedItem(R.id.calendar2Item);
            setTitle(getResources().getString(R.string.title_shift2));
        } else if (fragment instanceof PeriodsFragment) {
            navigationView.setCheckedItem(R.id.periodsItem);
            setTitle(getResources().getString(R.string.title_period));
        } else if (fragment instanceof ReportFragment) {
            navigationView.setCheckedItem(R.id.relatorioItem);
            setTitle(getResources().getString(R.string.title_report));
        } else if (fragment instanceof AboutFragment) {
            navigationView.setCheckedItem(R.id.aboutItem);
            setTitle(getResources().getString(R.string.title_about));
        } else if (fragment instanceof ExtraFragment) {
            navigationView.setCheckedItem(R.id.extraItem);
            setTitle(getResources().getString(R.string.title_extra));
        } else if (fragment instanceof ArticleFragment) {
            navigationView.setCheckedItem(R.id.articlesItem);
            setTitle(getResources().getString(R.string.title_article));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home icon opens the drawer only once setupNavigationDrawer has found it; any other
        // item goes to the superclass.
        if (item.getItemId() == android.R.id.home && drawerLayout != null) {
            openDrawer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the account, the Drive service and the header are refreshed each
        // time the activity becomes visible.
        loadLastSignedInAccount();
    }

    public boolean isPurchased() {
        // Delegates to ProfileViewModel.isLoggedIn, which needs purchaseModel from onCreate.
        return purchaseModel.isLoggedIn();
    }

    public void showToast(String message) {
        // Short toast tied to this activity; the backup, restore and sign-in paths all report
        // results through it.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


    public void sendWidgetUpdate() {
        // Targets CalendarWidgetProvider explicitly with a custom action that the provider
        // receives as a broadcast.
        Intent intent = new Intent(getApplicationContext(), CalendarWidgetProvider.class);
        intent.setAction("br.kms.plantaofacil.UPDATE_WIDGET");
        // Pass the ids of all widgets so each one gets refreshed.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        ComponentName thisWidget = new ComponentName(getApplicationContext(), CalendarWidgetProvider.class);
        // Holds every placed widget of that provider, and is an empty array when none are placed.
        int[] ids = appWidgetManager.getAppWidgetIds(thisWidget);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        // The data URI is built from the intent's own URI form, including its action, component
        // and the extra ids.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        sendBroadcast(intent);
    }
}
