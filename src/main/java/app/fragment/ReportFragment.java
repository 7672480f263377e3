/*
 * Lets the user choose a start and end date in two date-picker dialogs and opens RelatorioActivity
 * with both Calendars as extras. The report button calls requestReport, which opens the report at
 * once for premium users or anyone rewarded today and otherwise offers a rewarded ad. The dismiss
 * callback attached when that ad loads then calls openReport. The reward day is kept through
 * getLastRewardReport and setLastRewardReport, separate from the resume reward date used by
 * PeriodsFragment.
 */
package app.fragment;

import app.core.AppLog;

import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.R;
import br.kms.plantaofacil.activity.RelatorioActivity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReportFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Created in setupPickers and used only to show a picked date as dd-MM-yyyy in the input
     * fields.
     */
    private SimpleDateFormat dateFormat;
    //Datenwerte, die gespeichert werden sollen
    private Calendar startDate;
    private Calendar endDate;
    //Eingabefelder auf der Oberfläche
    private EditText startDateInput;
    private EditText endDateInput;
    //Datumsauswahldialoge
    private DatePickerDialog startDatePicker;
    private DatePickerDialog endDatePicker;
    private Button reportButton;
    private RewardedAd rewardedAd;

    /**
     * This must run after the button and the two input fields are found, because it attaches
     * listeners to all three.
     */
    private void setupPickers() {
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestReport();
            }
        });

        dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        startDateInput.setOnFocusChangeListener(this);
        startDateInput.setOnClickListener(this);
        endDateInput.setOnFocusChangeListener(this);
        endDateInput.setOnClickListener(this);


        // TYPE_NULL keeps the soft keyboard closed, so the fields get their text only from the
        // pickers.
        startDateInput.setInputType(InputType.TYPE_NULL);

        //Datum-Picker für Startdatum initialisieren
        final Calendar startCal = Calendar.getInstance();
        startDatePicker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                // monthOfYear is zero-based like Calendar.MONTH, so it passes straight through.
                // Only year, month and day change, and the time of day keeps the value from
                // getInstance.
                cal.set(year, monthOfYear, dayOfMonth);
                startDateInput.setText(dateFormat.format(cal.getTime()));
                // The stored Calendar is what openReport puts into the intent.
                startDate = (Calendar) cal.clone();
            }
        }, startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH),
                startCal.get(Calendar.DAY_OF_MONTH));
        startDatePicker.setTitle(getResources().getString(R.string.generateReportTimeFrom));

        endDateInput.setInputType(InputType.TYPE_NULL);


        final Calendar endCal = Calendar.getInstance();
        // The end picker initially shows the date one month from today.
        endCal.add(Calendar.MONTH, 1);
        endDatePicker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                cal.set(year, monthOfYear, dayOfMonth);
                endDateInput.setText(dateFormat.format(cal.getTime()));
                endDate = (Calendar) cal.clone();
            }
        }, endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH),
                endCal.get(Calendar.DAY_OF_MONTH));
        endDatePicker.setTitle(getResources().getString(R.string.generateReportTimeUntil));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_relatorio, container, false);
        setHasOptionsMenu(true);

        startDateInput = view.findViewById(R.id.txtInicio);
        endDateInput = view.findViewById(R.id.txtFim);
        reportButton = view.findViewById(R.id.botaoGerar);
        setupPickers();

        // Use an activity context to get the rewarded video instance.
        AdRequest adRequest = new AdRequest.Builder().build();

        // When the ad loads, a dismiss callback is attached. When the ad closes, the field is
        // cleared and openReport runs, so the report opens after the ad whether or not a reward
        // was earned. Clearing the field means the same ad is not shown again.
        RewardedAd.load(getActivity(), getString(R.string.unitId_REWARDED_VIDEO), adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        rewardedAd = ad;
                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                rewardedAd = null;
                                openReport();
                            }
                        });

                        AppLog.logDebug("Rewarded Ad was loaded.");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        AppLog.logDebug(loadAdError.toString());
                        rewardedAd = null;
                    }
                });

        return view;
    }

    /**
     * The dates are checked in order, start first, and each missing date shows its own toast.
     */
    private void openReport() {
        if (startDate == null) {
            showToast(getString(R.string.noStartDate));
            return;
        }
        if (endDate == null) {
            showToast(getString(R.string.noEndDate));
            return;
        }
        // Neue Activity starten, um einen Bericht zu erzeugen
        Intent intent = new Intent(getContext(), RelatorioActivity.class);
        // Calendar is Serializable, so both dates travel through the Serializable form of putExtra
        // under the keys "start" and "end".
        intent.putExtra("start", startDate);
        intent.putExtra("end", endDate);
        startActivity(intent);
    }

    /**
     * Works like the check in PeriodsFragment but reads the report reward date. It is true only
     * when that date equals today's yyyy-MM-dd.
     */
    public boolean isRewardedToday() {
        String lastDate = PlantaoFacilApplication.getInstance().services.repository.getLastRewardReport();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date currentDate = new Date();
        String currentDateString = df.format(currentDate);

        return currentDateString.equals(lastDate);
    }

    @Override
    public void onClick(View v) {
        // Both a click and a focus change open the pickers. The first tap gives the field focus,
        // and later taps on a focused field arrive as clicks.
        if (v == startDateInput) {
            startDatePicker.show();
        }
        if (v == endDateInput) {
            endDatePicker.show();
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && v == startDateInput) {
            startDatePicker.show();
        }
        if (hasFocus && v == endDateInput) {
            endDatePicker.show();
        }

    }

    public void requestReport() {
        // In der Premiumversion den Bericht auch ohne Werbung generieren
        PlantaoFacilApplication app = PlantaoFacilApplication.getInstance();
        // Premium users and users rewarded today skip the ad and go straight to the date checks in
        // openReport.
        if (app.services.repository.isGoldSubscriber() || isRewardedToday()) {
            openReport();
            return;
        }
        showToast(getString(R.string.premiumInfo));
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.report))
                .setMessage(getString(R.string.rewardedAdvInfoDays))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // With no loaded ad, answering yes just closes the dialog.
                        if (rewardedAd == null) {
                            return;
                        }
                        rewardedAd.show(getActivity(), new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                Date currentDate = new Date();
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                String text = df.format(currentDate);
                                // Only today's date is recorded here, and the report itself opens
                                // from the dismiss callback once the ad closes.
                                app.services.repository.setLastRewardReport(text);
                            }
                        });
                    }})
                .setNegativeButton(R.string.no, null).show();
    }
}
