/*
 * Pages through months with a ViewPager2 backed by MonthPagerAdapter. The current page's
 * PeriodMonthFragment is looked up by the tag "f" plus the pager's current position. Through
 * DayActionListener the pages report item clicks and month-step requests back here. Filter maps
 * from HistoryViewModel's live data are copied into the adapter. A long click or the
 * multiselection menu starts an action mode in which clicks toggle items' selected flags, and the
 * action items send the selected escala ids for the visible month to the view model.
 */
package app.fragment;

import app.calendar.MonthPagerAdapter;

import alarm.model.AlarmSettings;

import plan.viewmodel.HistoryViewModel;

import app.core.AppLog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.R;
import br.kms.plantaofacil.activity.MainActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shows months in a ViewPager2. Users without premium stay on the initial month unless they earned
 * a rewarded ad today. This reward date is kept apart from the one ReportFragment uses. While
 * selecting, an item's selected flag marks it as selected.
 */
public class PeriodsFragment extends BaseFragment implements PeriodMonthFragment.DayActionListener {

    /**
     * Middle page index. The pager opens here, and it is the only page that users without premium
     * or a reward today may stay on. onCreateView sets it to 500 again.
     */
    private int initialPage = 500;

    private ViewPager2 viewPager;
    private MonthPagerAdapter pagerAdapter;
    private PlantaoFacilApplication app;
    /**
     * Stays null until the load callback delivers an ad and is set to null again after a failed
     * load. Every dialog's yes button does nothing while it is null.
     */
    private RewardedAd rewardedAd;
    private HistoryViewModel viewModel;
    /**
     * Non-null only while the selection action mode runs. onDestroyActionMode resets it, and the
     * click handlers check it to decide whether a click selects.
     */
    private ActionMode actionMode;
    /**
     * A new callback is built each time a mode starts. Its methods look up the visible page again
     * on each call instead of keeping a reference to it.
     */
    private ActionMode.Callback createActionModeCallback() {
        return new ActionMode.Callback() {

            // Every selected flag on the visible page is reset here, so selection marks do not stay
            // behind as settings.
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                actionMode = null;
                // This lookup relies on the page fragment for the current item being tagged "f"
                // followed by that position. A page that is not created yet yields null.
                PeriodMonthFragment fragment = (PeriodMonthFragment)getChildFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
                if (fragment == null) {
                    return;
                }
                for (AlarmSettings settings : fragment.getItems()) {
                    if (settings != null) {
                        settings.setSelected(false);
                    }
                }
                fragment.refreshView();
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false when the fragment has no activity cancels starting the mode.
                if (getActivity() == null) {
                    return false;
                }
                getActivity().getMenuInflater().inflate(R.menu.actionmode_history, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Users without premium can still mark items, but every action item is refused
                // with a toast, and the mode stays open.
                if (!app.services.repository.isGoldSubscriber()) {
                    showToast(getResources().getString(R.string.premiumInfo));
                    return false;
                }
                if (item.getItemId() == R.id.menuSetReminder) {
                    applyToSelected(true);
                } else if (item.getItemId() == R.id.menuRetractReminder) {
                    applyToSelected(false);
                } else {
                    // Unknown item ids are reported as handled but leave the mode open.
                    return true;
                }
                // Finishing triggers onDestroyActionMode, which clears the selected flags after
                // the update has been requested.
                mode.finish();
                return true;
            }

            // The range spans one month from the page's calendar. A start on day 15 of one month
            // gives an end on day 15 of the next. A value of true comes from the set-reminder item
            // and false from the retract item.
            void applyToSelected(Boolean value) {
                final PeriodMonthFragment fragment = (PeriodMonthFragment)getChildFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
                if (fragment == null) {
                    return;
                }
                Calendar start = fragment.getCalendar();
                if (start == null) {
                    return;
                }

                // The clone keeps the page's own calendar unchanged when a month is added to the
                // end.
                Calendar end = (Calendar)start.clone();
                end.add(Calendar.MONTH, 1);
                // Only the escala ids of the selected items are sent.
                List<AlarmSettings> items = collectSelectedItems();
                List scaleIds = new ArrayList<>();
                for (AlarmSettings alarmSettings : items) {
                    scaleIds.add(alarmSettings.getEscalaId());
                }
                viewModel.setPagoInRange(start.getTime(), end.getTime(), value, scaleIds);
            }
        };
    }

    /**
     * The selection is read back from the selected flags on each call instead of being kept in a
     * list, so it always matches the page's items. An empty list comes back when the page is not
     * created.
     */
    private ArrayList collectSelectedItems() {
        ArrayList<AlarmSettings> array = new ArrayList<>();
        PeriodMonthFragment fragment = (PeriodMonthFragment)getChildFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
        if (fragment == null) {
            return array;
        }
        for (AlarmSettings settings : fragment.getItems()) {
            if (settings != null && settings.getSelected()) {
                array.add(settings);
            }
        }
        return array;
    }

    private void applyFilters(Map filters) {
        // The constructor copies the map, so the adapter holds its own map rather than the object
        // delivered by the live data.
        pagerAdapter.setSettings(new HashMap(filters));
    }

    private void updateActionTitle() {
        if (actionMode != null) {
            List<AlarmSettings> selectedItems = collectSelectedItems();
            // The title is the count of flagged items on the visible page; for example, three
            // selected items show "3".
            actionMode.setTitle(String.valueOf(selectedItems.size()));
        }
    }

    /**
     * Today's date is formatted as yyyy-MM-dd in the default locale and compared with the stored
     * resume reward date. The result is true only on the same calendar day, so a reward lapses at
     * local midnight, and a null stored value gives false.
     */
    public boolean isRewardedToday() {
        String lastDate = PlantaoFacilApplication.getInstance().services.repository.getLastRewardResume();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date currentDate = new Date();
        String currentDateString = df.format(currentDate);

        return currentDateString.equals(lastDate);
    }

    @Override
    public void onPreviousMonth() {
        // Premium users and users rewarded today step at once without any dialog.
        if (app.services.repository.isGoldSubscriber() || isRewardedToday()) {
            pagerAdapter.previousMonth();
            return;
        }
        // Otherwise a toast and a dialog offer a rewarded ad. Only after the reward is earned is
        // today's date saved and the month stepped.
        showToast(getString(R.string.premiumInfo));
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.period))
                .setMessage(getString(R.string.rewardedAdvInfoMonths))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (rewardedAd == null) {
                            return;
                        }
                        rewardedAd.show(getActivity(), new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                Date currentDate = new Date();
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                String text = df.format(currentDate);
                                // The date is saved before stepping, so isRewardedToday returns
                                // true for the rest of the day, both here and in onPageSelected.
                                app.services.repository.setLastRewardResume(text);
                                pagerAdapter.previousMonth();
                            }
                        });
                    }})
                .setNegativeButton(R.string.no, null).show();
    }

    @Override
    public void onItemClick(AlarmSettings alarmSettings, Integer position) {
        // Clicks change the selection only while selecting, and only on an item; otherwise they
        // are ignored here.
        if (actionMode == null || alarmSettings == null) {
            return;
        }
        // After the toggle, the selection is counted again from the flags. Unselecting the last
        // item ends the mode, which runs onDestroyActionMode.
        alarmSettings.toggleSelected();
        List<AlarmSettings> selectedItems = collectSelectedItems();
        if (selectedItems.isEmpty()) {
            actionMode.finish();
        } else {
            updateActionTitle();
            PeriodMonthFragment fragment = (PeriodMonthFragment)getChildFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
            if (fragment == null) {
                return;
            }
            // Only the changed row is rebound, using the position that the page reported.
            fragment.getAdapter().notifyItemChanged(position);
        }
    }

    @Override
    public void onNextMonth() {
        // Uses the same gate and ad flow as onPreviousMonth, but steps forward.
        if (app.services.repository.isGoldSubscriber() || isRewardedToday()) {
            pagerAdapter.nextMonth();
            return;
        }
        showToast(getString(R.string.premiumInfo));
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.period))
                .setMessage(getString(R.string.rewardedAdvInfoMonths))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (rewardedAd == null) {
                            return;
                        }
                        rewardedAd.show(getActivity(), new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                Date currentDate = new Date();
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                String text = df.format(currentDate);
                                app.services.repository.setLastRewardResume(text);
                                pagerAdapter.nextMonth();
                            }
                        });
                    }})
                .setNegativeButton(R.string.no, null).show();
    }

    @Override
    public void onItemLongClick(AlarmSettings alarmSettings, Integer position) {
        // A long click during an active selection is ignored, so it does not start a second mode.
        if (actionMode != null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // The mode starts before the null check, so a long click without an item still enters
        // selection with nothing marked.
        actionMode = ((MainActivity) getActivity()).startSupportActionMode(createActionModeCallback());

        if (alarmSettings == null) {
            return;
        }

        alarmSettings.toggleSelected();

        PeriodMonthFragment fragment = (PeriodMonthFragment)getChildFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
        if (fragment == null) {
            return;
        }
        // The row is rebound before the title is updated with the new count.
        fragment.getAdapter().notifyItemChanged(position);
        updateActionTitle();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The menu is cleared before inflating, so only the schedule menu appears on this screen.
        menu.clear();
        menuInflater.inflate(R.menu.mainmenu_schedule, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.setHasOptionsMenu(true);
        initialPage = 500;
        View view = inflater.inflate(R.layout.fragment_periods, container, false);
        setHasOptionsMenu(true);

        viewPager = view.findViewById(R.id.myviewpager);
        app = PlantaoFacilApplication.getInstance();
        // The adapter starts at initialPage with an empty filter map until the live data delivers
        // filters.
        pagerAdapter = new MonthPagerAdapter(getChildFragmentManager(), getLifecycle(), initialPage, new HashMap<>());
        viewPager.setAdapter(pagerAdapter);
        // Passing false jumps to the page without a scroll animation.
        viewPager.setCurrentItem(initialPage,false);
        // Registering this fragment as the listener routes the pages' click and month-step
        // callbacks to the DayActionListener methods here.
        pagerAdapter.setListener(this);
        viewModel = new ViewModelProvider(this).get(HistoryViewModel.class);
        // Observing with the view's lifecycle owner stops delivery when the view is destroyed. It
        // also avoids stacking observers when the view is created again.
        viewModel.getLiveData().observe(getViewLifecycleOwner(), filters -> {
            applyFilters(filters);
        });

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // For users without premium and without a reward today, any page other than
                // initialPage is pushed back and an ad is offered. Earning the reward here only
                // records the date, so the user must move to another month afterwards.
                if (!app.services.repository.isGoldSubscriber() && position != initialPage && !isRewardedToday()) {
                    showToast(getString(R.string.premiumInfo));
                    // The adapter's position is reset before the pager, so both point at the same
                    // page.
                    pagerAdapter.setCurrentPosition(initialPage);
                    viewPager.setCurrentItem(initialPage);
                    new AlertDialog.Builder(getContext())
                            .setTitle(getString(R.string.period))
                            .setMessage(getString(R.string.rewardedAdvInfoMonths))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (rewardedAd == null) {
                                        return;
                                    }
                                    rewardedAd.show(getActivity(), new OnUserEarnedRewardListener() {
                                        @Override
                                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                            Date currentDate = new Date();
                                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                            String text = df.format(currentDate);
                                            app.services.repository.setLastRewardResume(text);
                                        }
                                    });
                                }})
                            .setNegativeButton(R.string.no, null).show();
                }
                // Changing month ends any running selection, and refreshAll redraws the pages
                // after the flags are cleared.
                if (actionMode != null) {
                    actionMode.finish();
                    pagerAdapter.refreshAll();
                }
            }
        });

        // Use an activity context to get the rewarded video instance.
        AdRequest adRequest = new AdRequest.Builder().build();

        // The ad loads once per view creation, and the result arrives later through the callback,
        // so rewardedAd can still be null when a dialog is answered.
        RewardedAd.load(getActivity(), getString(R.string.unitId_REWARDED_VIDEO), adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        rewardedAd = ad;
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

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int itemId = menuItem.getItemId();
        if (itemId == R.id.menuToggleHiglightMonth) {
            pagerAdapter.toggleHighlighted();
            return true;
        } else if (itemId == R.id.menuHelp) {
            // Help is shown by the visible page, and the item is reported as unhandled if that
            // page is not created.
            PeriodMonthFragment fragment = (PeriodMonthFragment)getChildFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
            if (fragment == null) {
                return false;
            }
            fragment.showHelp();
            return true;
        } else if (itemId == R.id.menuMultiselection) {
            if (getActivity() == null) {
                return false;
            }
            // Starting from the menu marks nothing, so updateActionTitle sets the title to the
            // count of items already flagged.
            actionMode = ((MainActivity) getActivity()).startSupportActionMode(createActionModeCallback());
            updateActionTitle();
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

}
