/*
 * Keeps the host activity fullscreen for this fragment's lifetime. onCreate hides the system bars
 * and, above API 10, installs a decor-view listener that hides them again whenever the fullscreen
 * flag is cleared. onDestroy removes that listener and restores the bars, and run() re-hides them
 * when posted through the handler.
 */
package com.calletix.kendal.commonframe.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

/**
 * 全屏Fragment基类
 */
public class FullscreenFragment extends Fragment implements Runnable {

	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hideSystemUi();
		// The visibility listener exists only above GINGERBREAD_MR1; older devices rely on the
		// window FLAG_FULLSCREEN set in applyFullscreen.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			registerUiVisibilityListener();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The listener is cleared first so that restoring the bars does not trigger a re-hide.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			unregisterUiVisibilityListener();
		}

		exitFullscreen(getActivity());
	}

	public static boolean isImmersiveSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	@Override
	public void onStop() {
		// Drops any pending re-hide posted for this runnable so it cannot run after the fragment
		// stops.
		handler.removeCallbacks(this);
		super.onStop();
	}

	@Override
	public void run() {
		hideSystemUi();
	}

	public void hideSystemUi() {
		applyFullscreen(getActivity());
	}

	public void applyFullscreen(Activity activity) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
			// From KitKat (API 19) the navigation bar is also hidden in sticky immersive mode; on
			// API 16, for example, only the two fullscreen flags are set.
			if (isImmersiveSupported()) {
				flag |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			}
			activity.getWindow().getDecorView().setSystemUiVisibility(flag);
		} else {
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public void exitFullscreen(Activity activity) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		} else {
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void registerUiVisibilityListener() {
		getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
				new View.OnSystemUiVisibilityChangeListener() {
					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						// A 0 fullscreen bit means the status bar was revealed, so the bars are
						// hidden again.
						if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
							hideSystemUi();
						}
					}
				});
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void unregisterUiVisibilityListener() {
		getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
	}

}
