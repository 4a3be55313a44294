package cn.garretix.sightplus.general.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calletix.kendal.commonframe.base.BaseFragment;

/**
 * Fragment that loads its content when it becomes visible to the user.
 */
public abstract class LazyLoadFragment extends BaseFragment {
    protected final String logTag = "LazyLoadFragment";

    /**
     * fragment layout view
     */
    private View contentView;

    protected boolean isViewCreated = false;
    protected boolean isLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(getLayoutId(), container, false);
        isViewCreated = true;
        // setUserVisibleHint can arrive before the view exists, so the load skipped then is
        // dispatched here once the view is ready.
        dispatchLoad();
        return contentView;
    }

    /**
     * return fragment layout id
     */
    public abstract int getLayoutId();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        dispatchLoad();
    }

    /**
     * Does nothing until the view exists. onVisible fires on every visible hint, not only the
     * first. onInvisible fires only after onVisible has run for the current view.
     */
    private void dispatchLoad() {
        if (isViewCreated) {
            if (getUserVisibleHint()) {
                onVisible();
                isLoaded = true;
            } else if (isLoaded) {
                onInvisible();
            }
        }
    }

    /**
     * Called each time the fragment becomes visible after its view was created.
     */
    public abstract void onVisible();

    /**
     * Called when the fragment becomes hidden after it has been shown.
     */
    public void onInvisible() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset so a recreated view calls onVisible again and gets no onInvisible before it.
        isViewCreated = false;
        isLoaded = false;
    }

    protected View getContentView() {
        return contentView;
    }

    protected <T extends View> T findView(int resId) {
        // Before onCreateView the content view is null, so this throws.
        return getContentView().findViewById(resId);
    }

}
