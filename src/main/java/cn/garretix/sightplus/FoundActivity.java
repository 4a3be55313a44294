/*
 * Hosts the app's bottom-tab home. Three RadioButtons share one FoundTabClickListener, and the
 * found and me fragments live in one container under the tags FRAG_FOUND and FRAG_ME. Switching
 * hides whichever fragment the container reports and then shows or adds the wanted one. The
 * intent's "frag" extra, read in onCreate and again in onNewIntent, picks the fragment to show,
 * and a "finish" extra makes onResume close the activity. Results for some request codes are
 * forwarded to those fragments, and every AR start is handed to MainActivity with type "1" and a
 * code.
 */
package cn.garretix.sightplus;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.RadioButton;

import cn.garretix.sightplus.util.ArLog;
import cn.garretix.sightplus.util.Toaster;

import cn.garretix.sightplus.domain.found.FoundFragment;
import cn.garretix.sightplus.domain.personal.MeFragment;

import com.calletix.kendal.commonframe.base.BaseActivity;
import com.umeng.message.PushAgent;

import unnamed.FoundTabClickListener;
import unnamed.DirectRemindPositiveListener;
import unnamed.DirectRemindNegativeListener;
import unnamed.FoundInteractionListener;
import unnamed.MeInteractionListener;
import unnamed.Analytics;

public class FoundActivity extends BaseActivity implements
        FoundInteractionListener, MeInteractionListener {

    private RadioButton foundTab;
    private RadioButton secondTab;
    private RadioButton meTab;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. Because it starts at
     * 0, the first press always shows the toast.
     */
    private long lastBackPressTime = 0;
    private View.OnClickListener tabListener = new FoundTabClickListener(this);

    /**
     * The "directRe" counter is read with 0 as its default. Only at exactly 5 is the rate dialog
     * shown and the count raised to 6; after that the outer check fails, so this method shows the
     * dialog at most once. A count below 5 is written back unchanged.
     */
    private void checkDirectRemind() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        int count = sharedPreferences.getInt("directRe", 0);
        if (count <= 5) {
            if (count == 5) {
                showRateDialog();
                count ++;
            }

            sharedPreferences.edit().putInt("directRe", count).apply();
        }
    }

    private void showRateDialog() {
        // The ContextThemeWrapper applies AppCompatAlertDialogStyle. Both buttons get listeners
        // that hold this activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppCompatAlertDialogStyle));
        builder.setMessage(R.string.direct_remind_content);
        builder.setPositiveButton(R.string.direct_remind_positive, new DirectRemindPositiveListener(this));
        builder.setNegativeButton(R.string.cancel, new DirectRemindNegativeListener(this));
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes go to the fragment tagged FRAG_ME, which does not exist if the me tab was
        // never opened.
        if (requestCode == 201 || requestCode == 300) {
            // The Me tab starts its home page and settings through this activity; its header answers.
            Fragment me = getFragmentManager().findFragmentByTag("FRAG_ME");
            if (me != null) {
                me.onActivityResult(requestCode, resultCode, data);
            }
        }

        // A 207 result is expected to carry "id" and "up" extras. The found fragment is told to
        // update only when it exists and is visible; a null id is ignored.
        if (requestCode == 207) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String id = bundle.getString("id");
                    boolean reloadComments = bundle.getBoolean("up");

                    FragmentManager fm = getFragmentManager();
                    Fragment fragment = fm.findFragmentByTag("FRAG_FOUND");
                    if (id != null && fragment != null && fragment.isVisible()) {
                        ((FoundFragment) fragment).onUpdate(id, reloadComments);
                    }
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Fragments on the back stack are popped first, so the exit logic below runs only when the
        // stack is empty.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            return;
        }
        // Exiting needs two presses within 2000 ms. A press at t shows the toast and records t. A
        // second press at t+1500 exits, because 1500 is not above 2000. A press at t+2500 only
        // shows the toast again and restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toaster.showToast(FoundActivity.this, R.string.press_again_exit);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            Intent mainIntent = new Intent(FoundActivity.this, MainActivity.class);
            mainIntent.putExtra("finish", "true");
            startActivity(mainIntent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(getApplicationContext()).onAppStart();

        Bundle extras = getIntent().getExtras();

        ArLog.d("FoundActivity", " FoundActivity: onCreate");

        setContentView(R.layout.fragment_found_activity);

        foundTab = (RadioButton) findViewById(R.id.rb_found);
        secondTab = (RadioButton) findViewById(R.id.rb_second);
        meTab = (RadioButton) findViewById(R.id.rb_me);

        foundTab.setOnClickListener(tabListener);
        secondTab.setOnClickListener(tabListener);
        meTab.setOnClickListener(tabListener);

        // Runs on every creation, including when the activity is recreated.
        checkDirectRemind();

        if (extras != null) {
            String fragmentName = extras.getString("frag");

            // With frag="me", the Me fragment is shown or created and the method returns before
            // the default found setup at the end. If the container already holds a MeFragment,
            // nothing changes and even the tab check is skipped.
            if (fragmentName != null && fragmentName.equals("me")) {
                FragmentManager fm = getFragmentManager();
                Fragment fragment = fm.findFragmentByTag("FRAG_ME");
                FragmentTransaction ft = fm.beginTransaction();
                Fragment target = fm.findFragmentById(R.id.fragment_container);
                if (fragment != null) {
                    // 判断当前没有在显示fragment
                    if (target instanceof MeFragment) {
                        // 当前FragmentMe处于显示状态
                        ArLog.d("FoundActivity", "MeFragment should be visible");
                        return;
                    } else {
                        if (target != null) {
                            ft.hide(target).show(fragment).commit();
                        } else {
                            ft.show(fragment).commit();
                        }
                    }

                } else {
                    // Both parameters are null. Adding the fragment under FRAG_ME lets later tag
                    // lookups, including onActivityResult, find it.
                    MeFragment meFragment = MeFragment.newInstance(null, null);
                    if (target != null) {
                        ft.hide(target).add(R.id.fragment_container, meFragment, "FRAG_ME").show(meFragment).commit();
                    } else {
                        ft.add(R.id.fragment_container, meFragment, "FRAG_ME").show(meFragment).commit();
                    }
                }
                meTab.setChecked(true);


                return;
            } else if (fragmentName != null && fragmentName.equals("found")) {
                FragmentManager fm = getFragmentManager();
                Fragment fragment = fm.findFragmentByTag("FRAG_FOUND");
                FragmentTransaction ft = fm.beginTransaction();
                Fragment target = fm.findFragmentById(R.id.fragment_container);
                if (fragment != null) {
                    if (target instanceof FoundFragment) {
                        ArLog.d("FoundActivity", "found should be visible");
                        return;
                    } else {
                        if (target != null) {
                            ft.hide(target).show(fragment).commit();
                        } else {
                            ft.show(fragment).commit();
                        }
                    }
                } else {

                    FoundFragment foundFragment = FoundFragment.newInstance(null, null);
                    if (target != null) {
                        ft.hide(target).add(R.id.fragment_container, foundFragment, "FRAG_FOUND").show(foundFragment).commit();
                    } else {
                        ft.add(R.id.fragment_container, foundFragment, "FRAG_FOUND").show(foundFragment).commit();
                    }
                }
                foundTab.setChecked(true);
                return;
            }
        }
        // Default path: the found tab is checked first, then the found fragment is shown or added
        // as in the branch above, with no early return because nothing follows.
        foundTab.setChecked(true);

        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentByTag("FRAG_FOUND");
        FragmentTransaction ft = fm.beginTransaction();
        Fragment target = fm.findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            if (target instanceof FoundFragment) {
                ArLog.d("FoundActivity", "found should be visible");
            } else {
                if (target != null) {
                    ft.hide(target).show(fragment).commit();
                } else {
                    ft.show(fragment).commit();
                }
            }
        } else {

            FoundFragment foundFragment = FoundFragment.newInstance(null, null);
            if (target != null) {
                ft.hide(target).add(R.id.fragment_container, foundFragment, "FRAG_FOUND").show(foundFragment).commit();
            } else {
                ft.add(R.id.fragment_container, foundFragment, "FRAG_FOUND").show(foundFragment).commit();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The analytics event is sent before super.onDestroy runs.
        Analytics.onEvent(this, "closeApp", "click");
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        ArLog.d("FoundActivity", " FoundActivity: onNewIntent");

        Bundle extras = intent.getExtras();

        // setIntent replaces what getIntent returns. onResume, which runs after onNewIntent,
        // therefore checks this intent's "finish" extra and not the one that created the activity.
        setIntent(intent);

        if (extras != null) {
            String fragmentName = extras.getString("frag");

            // Unlike onCreate, this me branch has no already-showing check. It always hides the
            // container's fragment and shows or adds FRAG_ME.
            if (fragmentName != null && fragmentName.equals("me")) {
                FragmentManager fm = getFragmentManager();
                Fragment fragment = fm.findFragmentByTag("FRAG_ME");
                FragmentTransaction ft = fm.beginTransaction();
                Fragment target = fm.findFragmentById(R.id.fragment_container);
                if (fragment != null) {

                    if (target != null) {
                        ft.hide(target).show(fragment).commit();
                    } else {
                        ft.show(fragment).commit();
                    }

                } else {
                    MeFragment meFragment = MeFragment.newInstance(null, null);
                    if (target != null) {
                        ft.hide(target).add(R.id.fragment_container, meFragment, "FRAG_ME").show(meFragment).commit();
                    } else {
                        ft.add(R.id.fragment_container, meFragment, "FRAG_ME").show(meFragment).commit();
                    }
                }
                meTab.setChecked(true);




            } else if (fragmentName != null && fragmentName.equals("found")) {
                FragmentManager fm = getFragmentManager();
                Fragment fragment = fm.findFragmentByTag("FRAG_FOUND");
                FragmentTransaction ft = fm.beginTransaction();
                Fragment target = fm.findFragmentById(R.id.fragment_container);
                // Here the found branch also requires the container's fragment to be visible
                // before it skips the transaction, and it checks the found tab in both outcomes.
                if (fragment != null) {
                    // 判断当前没有在显示fragment
                    if (target instanceof FoundFragment && target.isVisible()) {
                        // 当前FoundFragment处于显示状态
                        ArLog.d("FoundActivity", "found should be visible");
                        foundTab.setChecked(true);
                        return;
                    } else {
                        if (target != null) {
                            ft.hide(target).show(fragment).commit();
                        } else {
                            ft.show(fragment).commit();
                        }
                    }
                } else {
                    FoundFragment foundFragment = FoundFragment.newInstance(null, null);
                    if (target != null) {
                        ft.hide(target).add(R.id.fragment_container, foundFragment, "FRAG_FOUND").show(foundFragment).commit();
                    } else {
                        ft.add(R.id.fragment_container, foundFragment, "FRAG_FOUND").show(foundFragment).commit();
                    }
                }
                foundTab.setChecked(true);


            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs after onCreate and after onNewIntent. A "finish" extra equal to "true" closes
        // the activity as soon as it resumes.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            String doFinish = extras.getString("finish");
            if (doFinish != null && doFinish.equals("true")) {
                finish();
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }


    /** The home screen has no title bar; overlays that close leave the bottom bar showing again. */
    @Override
    protected void initView() {
        super.initView();
        baseHelper().setTitleBarVisible(false);
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Only an empty back stack brings the bar back; popping one of several entries
                // leaves it hidden.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    setBottomBarVisible(true);
                }
            }
        });
    }

    public void setBottomBarVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden bar also gives up its layout space.
        findViewById(R.id.home_bottom_bar).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setHomeVisible(boolean visible) {
        findViewById(R.id.home_content).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void onSearchAttached() {
        setBottomBarVisible(false);
    }

    public void prepareShowDetail() {
        setBottomBarVisible(false);
    }

    /**
     * Both flags feed one dot: it shows while either is true and hides only when both are false.
     */
    private boolean settingNotice;
    private boolean messageNotice;

    public void setSettingNoticeVisible(boolean visible) {
        settingNotice = visible;
        // For example, settingNotice true and messageNotice false shows the dot. A later
        // setSettingNoticeVisible(false) hides it, because messageNotice is also false.
        findViewById(R.id.me_notice_dot).setVisibility(settingNotice || messageNotice ? View.VISIBLE : View.GONE);
    }

    public void setMessageNoticeVisible(boolean visible) {
        messageNotice = visible;
        findViewById(R.id.me_notice_dot).setVisibility(settingNotice || messageNotice ? View.VISIBLE : View.GONE);
    }

    /** The AR plays in MainActivity, the Unity host: it is handed the code with type "1". */
    public void startArByCode(String code) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("type", "1");
        intent.putExtra("code", code);
        startActivity(intent);
    }

    /**
     * playByCode, playAr, openShow and showFragment all reduce to startArByCode. Only the code
     * reaches MainActivity; ieId, tag, mode and show are ignored.
     */
    public void playByCode(String code) {
        startArByCode(code);
    }

    public void playAr(String code) {
        startArByCode(code);
    }

    public void openShow(String code, String ieId) {
        startArByCode(code);
    }

    /** Code entry ("main_input") with a code typed elsewhere plays that code. */
    public void showFragment(String tag, int mode, boolean show, String code) {
        startArByCode(code);
    }

    /*
     * The newer AR screens (domain/ar, fragment/Scene*) ask their home for these. This home has no
     * scan page of its own: its middle tab opens MainActivity, the Unity host, so it is never in
     * the scene-entry scan mode (2).
     */
    public final ArView arView = new ArView();

    public static class ArView {
        public void pauseAR() {
            // Delegates to a static call, so it does not depend on this activity's state.
            cn.garretix.sightplus.unity.UnityReceiver.pausePreview();
        }
    }

    public RadioButton getHomeTab() {
        return foundTab;
    }

    public void switchTab(RadioButton tab) {
        // performClick runs the shared tab listener, so a programmatic switch takes the same path
        // as a user's tap.
        tab.performClick();
    }

    /** 0 found, 1 the AR tab, 2 me: the order of the bottom bar. */
    public void setTab(int index) {
        // Any index other than 0 or 1 selects me, for example 2 or 7.
        switchTab(index == 0 ? foundTab : index == 1 ? secondTab : meTab);
    }

    public int getCurrentPage() {
        // secondTab is tested before meTab. When neither is checked the result is 0, the found
        // page.
        return secondTab.isChecked() ? 1 : meTab.isChecked() ? 2 : 0;
    }

    public int getScanMode() {
        return 0;
    }

    /**
     * Undoes the hiding done by onSearchAttached and prepareShowDetail.
     */
    public void onArClosed() {
        setBottomBarVisible(true);
    }
}
