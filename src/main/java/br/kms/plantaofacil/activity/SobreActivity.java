/*
 * Sets the heading text to the prefactivity_title string followed by the version name read from
 * the package manager.
 */
package br.kms.plantaofacil.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import br.kms.plantaofacil.R;

public class SobreActivity extends BaseDriveActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sobre);
        setupToolbar();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        TextView title = findViewById(R.id.sobre_titulo);

        String titleText = getResources().getString(R.string.prefactivity_title);
        String version = "";
        try {
            // Looked up by a fixed package name. If that name is not found, the exception is
            // swallowed and version stays empty, so the text ends with " - ".
            PackageInfo pInfo = getPackageManager().getPackageInfo("br.kms.plantaofacil", 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {}

        // Joins the title and version as title, space, hyphen, space, version.
        title.setText(String.format("%s - %s", titleText, version));
    }
}
