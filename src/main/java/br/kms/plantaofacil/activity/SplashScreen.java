package br.kms.plantaofacil.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.R;
import v1.StartupChecker;

public class SplashScreen extends AppCompatActivity implements StartupChecker.StartupCallback {

    /**
     * While this is set, goToMain does nothing, and onResume performs the skipped navigation.
     */
    boolean paused = false;

    //------------------------------------------------------------------------------------
    // Abre a MainActivity, se a activity não estiver pausada
    //------------------------------------------------------------------------------------
    @Override
    public void goToMain() {
        if (!paused) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    //------------------------------------------------------------------------------------
    // Exibe a tela com o ícone, se os dados ainda não foram salvos
    //------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        // With data already stored, neither the checker nor the fallback timer is started.
        if (hasSavedData()) {
            goToMain();
            return;
        }

        // Quando os dados ainda não estão prontos/não foram salvos ainda

        // Fallback caso o callback não seja chamado
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                goToMain();
            }
        }, 6000);

        StartupChecker.start(getApplicationContext(), this);
    }

    //------------------------------------------------------------------------------------
    // Seta a activity como pausada, evitando chamar goToMain()
    //------------------------------------------------------------------------------------
    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    //------------------------------------------------------------------------------------
    // Seta a activity como resumida, fazendo com que chame goToMain()
    //------------------------------------------------------------------------------------
    @Override
    public void onResume() {
        super.onResume();
        // The first onResume after onCreate finds paused false, so it does not navigate a second
        // time.
        if (paused) {
            paused = false;
            goToMain();
        }
    }

    //------------------------------------------------------------------------------------
    // Retorna se os dados já foram salvos
    //------------------------------------------------------------------------------------
    public boolean hasSavedData() {
        return PlantaoFacilApplication.getInstance().dataManager.storage.hasData();
    }
}
