package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments, one page each (guide and walkthrough pagers). It removes the pages it
 * leaves, so a new adapter on the same pager (the walkthrough's next section) shows its own pages.
 */
public class FragmentListAdapter extends FragmentStatePagerAdapter {
    private final List<? extends Fragment> fragments;

    public FragmentListAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
