package pager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * Base of the month pagers: subclasses supply each page from getItem. Item ids stay the default
 * (the position), so a page is found in the fragment manager by the tag "f" + position.
 */
public abstract class PagerBaseAdapter extends FragmentStateAdapter {

    public PagerBaseAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    public abstract Fragment getItem(int position);

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return getItem(position);
    }
}
