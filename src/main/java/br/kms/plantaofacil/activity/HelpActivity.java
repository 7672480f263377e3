/*
 * Shows the help layout under the shared toolbar, with the action bar's up arrow enabled for
 * navigating back.
 */
package br.kms.plantaofacil.activity;

import android.os.Bundle;

import br.kms.plantaofacil.R;

/**
 * Displays the help page via {@link R.layout#app_help}.
 */
public class HelpActivity extends BaseDriveActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_help);
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
