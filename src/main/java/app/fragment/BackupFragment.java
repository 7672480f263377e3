/*
 * Backup screen with three buttons: two back up to Google Drive or list the Drive backups through
 * the host activity, and one exports the calendar as JSON and shares it. Each Drive action first
 * checks that the last signed-in account holds the Drive file scope. If the scope is missing and
 * the user is not signed in, it asks the host to sign in, passing a request code that tells which
 * action was wanted. The host must be a BaseDriveActivity, since every Drive call casts
 * getActivity() to it. Sharing writes the export to a file, wraps it in a content URI and opens a
 * chooser.
 */
package app.fragment;

import app.core.AppLog;
import app.core.FileIo;
import app.core.FileStorage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.R;
import br.kms.plantaofacil.activity.BaseDriveActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.io.File;

public class BackupFragment extends BaseFragment {

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_backup, container, false);

        final View saveButton = rootView.findViewById(R.id.save_file);

        final View readButton = rootView.findViewById(R.id.read_file);

        final View shareButton = rootView.findViewById(R.id.share_file);

        setHasOptionsMenu(true);

        // Register Listener for "Save to Drive" button
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveToDrive();
            }
        });

        // Register Listener for "Read from Drive"
        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listDriveFiles();
            }
        });

        // Register Listener for "Share"
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareBackup();
            }
        });

        return rootView;
    }

    /**
     * Backs up the database when the Drive file scope is granted. Otherwise it starts sign-in with
     * the backup request code, so the host can tell which action to run after sign-in. When the
     * user is already signed in but lacks the scope, only the error is logged.
     */
    public void saveToDrive() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity().getApplicationContext());

        if (!GoogleSignIn.hasPermissions(
                account, new Scope("https://www.googleapis.com/auth/drive.file"))) {
            AppLog.logError("Not have permission scope File");
            if (!(((BaseDriveActivity) getActivity()).isSignedIn())) {
                ((BaseDriveActivity) getActivity()).signInForDrive(BaseDriveActivity.BACKUP_REQUEST_CODE);
            }
        } else {
            AppLog.logDebug("have permission scope File - saving");
            ((BaseDriveActivity) getActivity()).backupDatabase();
        }
    }

    /**
     * Same flow as saveToDrive, but it lists the Drive backups and signs in with the restore
     * request code.
     */
    public void listDriveFiles() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity().getApplicationContext());

        if (!GoogleSignIn.hasPermissions(
                account, new Scope("https://www.googleapis.com/auth/drive.file"))) {
            AppLog.logError("Not have permission scope File");
            if (!(((BaseDriveActivity) getActivity()).isSignedIn())) {
                ((BaseDriveActivity) getActivity()).signInForDrive(BaseDriveActivity.RESTORE_REQUEST_CODE);
            }
        } else {
            AppLog.logDebug("have permission scope File - list files");
            ((BaseDriveActivity) getActivity()).listDriveBackups();
        }
    }

    /**
     * Exports the calendar and overwrites the JSON file in app storage with it, then offers that
     * file to other apps through a chooser. If no content URI can be built for the file, the error
     * is logged and nothing is shared.
     */
    public void shareBackup() {
        String conteudo = PlantaoFacilApplication.exportCalendar(getActivity().getApplicationContext());

        File arquivo = FileStorage.getFile(getActivity().getApplicationContext(), "plantaoFacil.json");

        FileIo.writeString(arquivo, conteudo);

        Uri uri = null;

        try {
            // The authority must match the FileProvider declared for the app and the file must lie
            // under one of its configured paths; otherwise getUriForFile throws and sharing stops
            // here.
            uri = FileProvider.getUriForFile(getActivity(), "br.kms.plantaofacil.fileprovider", arquivo);
        } catch (Exception e) {
            AppLog.logError("Erro ao compartilhar " + e);
            return;
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        String appName = getResources().getString(R.string.app_name);

        String playstore = "https://play.google.com/store/apps/details?id=br.kms.plantaofacil";

        // The text extra carries the app name and its store page address, sent alongside the
        // attached file.
        sendIntent.putExtra(Intent.EXTRA_TEXT, appName + " - " + playstore);
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

        // Grants the receiving app read access to the content URI; without it the receiver cannot
        // open the file.
        sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.setType("application/octet-stream");
        startActivity(Intent.createChooser(sendIntent, getResources()
                .getText(R.string.compartilhar)));
    }
}
