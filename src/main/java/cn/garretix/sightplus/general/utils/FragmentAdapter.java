/*
 * It does not create fragments; it serves fixed instances from the list, so pages keep their state
 * across swipes. All pager calls of one update gather into one shared transaction, opened on
 * demand and committed in finishUpdate. Off-screen pages are detached, not removed, so their
 * fragments stay in the manager.
 */
package cn.garretix.sightplus.general.utils;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a list of platform fragments. setList keeps the caller's list and addData
 * appends to it, so callers may index their own list afterwards.
 */
public class FragmentAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    /**
     * getCount tolerates a null list set through setList, but the other methods assume it is
     * non-null.
     */
    private List<Fragment> list = new ArrayList<>();
    private FragmentTransaction transaction;
    private Fragment primary;

    public FragmentAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setList(List<Fragment> list) {
        // The caller's list is kept, not copied, so later changes to it show after the next
        // notifyDataSetChanged.
        this.list = list;
        notifyDataSetChanged();
    }

    public void addData(List<Fragment> data) {
        // No notifyDataSetChanged here; the caller must call it so the pager sees the new pages.
        list.addAll(data);
    }

    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = getItem(position);
        // A fragment detached by destroyItem is still known to the manager, so it is attached
        // again instead of added twice.
        if (fragment.isAdded() || fragment.isDetached()) {
            transaction.attach(fragment);
        } else {
            // The tag joins container id and position, e.g. container 2131 and page 3 give
            // "pager:2131:3".
            transaction.add(container.getId(), fragment, "pager:" + container.getId() + ":" + position);
        }
        // Pages other than the current one start hidden from the menu and marked not visible to
        // the user.
        if (fragment != primary) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // Detaching drops the view but keeps the fragment and its state in the manager.
        transaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Only on a change of page: the old one loses menu and visible hint, the new one gains
        // them.
        if (fragment != primary) {
            if (primary != null) {
                primary.setMenuVisibility(false);
                primary.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            primary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // Commits now so the pages' views exist before the pager checks them through
            // isViewFromObject; allowing state loss keeps paging after a state save from throwing.
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches only once the fragment has created its view.
        return ((Fragment) object).getView() == view;
    }
}
