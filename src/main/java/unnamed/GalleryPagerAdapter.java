/*
 * Feeds the gallery pager one new page fragment per position. Adds and removes made while the
 * pager lays out pages share one FragmentTransaction. Whichever of instantiateItem or destroyItem
 * runs first in a batch opens it. finishUpdate commits it, and the pager calls that after each
 * batch.
 */
package unnamed;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.garretix.sightplus.GalleryActivity;
import cn.garretix.sightplus.ScreenSlidePageFragment;

import java.util.ArrayList;

/**
 * The gallery's pages: one ScreenSlidePageFragment (android.app) per path, added to the pager as it
 * scrolls and removed when it leaves.
 */
public class GalleryPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private final ArrayList<String> paths;
    /**
     * Null between batches; opened by the first add or remove of a batch and reset on commit.
     */
    private FragmentTransaction transaction;

    public GalleryPagerAdapter(GalleryActivity activity, FragmentManager fragmentManager, ArrayList<String> paths) {
        this.fragmentManager = fragmentManager;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = ScreenSlidePageFragment.newInstance(position, paths.get(position));
        transaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.remove((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // Allowing state loss keeps a batch that ends after the activity saved its state from
            // throwing. executePendingTransactions then runs it at once, so the fragments' views
            // exist before isViewFromObject compares them.
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches only once its fragment has made its view, which the immediate execution
        // in finishUpdate brings about.
        return ((Fragment) object).getView() == view;
    }
}
