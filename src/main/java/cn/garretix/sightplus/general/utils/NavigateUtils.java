/*
 * Each route builds the target's fragment arguments or intent extras and then either adds a
 * fragment or starts an activity. Most targets are named by string and prefixed with PACKAGE, so a
 * moved or renamed class is caught only when the route runs. Argument and extra keys must match
 * what each target reads; nothing here checks them. Routes that report back start the activity for
 * a result with the caller's request code.
 */
package cn.garretix.sightplus.general.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.UI.Me.ConfirmPhoneActivity;
import cn.garretix.sightplus.domain.found.ShowDetailFragment;
import cn.garretix.sightplus.domain.found.ShowListModel;

/**
 * The routes between the content screens: a fragment is added over the home screen in
 * R.id.fragContainer under its tag (back closes it), a screen of its own is started as an
 * activity.
 */
public class NavigateUtils {

    /**
     * Class names given to the helpers are relative to this, e.g. "UI.Me.LoginActivity" becomes
     * the full class name.
     */
    private static final String PACKAGE = "cn.garretix.sightplus.";

    /** Adds the named fragment with its arguments on top, under tag, on the back stack. */
    static void addFragment(Activity activity, Fragment fragment, String tag) {
        // The tag names both the fragment and its back stack entry, so one back press pops this
        // add; allowing state loss keeps a route taken after the activity saved its state from
        // throwing.
        activity.getFragmentManager().beginTransaction()
                .add(R.id.fragContainer, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /**
     * Fragment.instantiate builds the class by name and sets args; an unknown name throws at run
     * time, and null args leave the fragment without arguments.
     */
    private static void addFragment(Activity activity, String className, Bundle args, String tag) {
        addFragment(activity, Fragment.instantiate(activity, PACKAGE + className, args), tag);
    }

    public static void navigateToShowDetail(Activity activity, String source, int position,
                                            List<ShowListModel.ResultEntity.ItemsEntity> items,
                                            ShowDetailFragment.PageScrollListener listener, String fromType) {
        // Built through newInstance with the item list and listener objects rather than by class
        // name.
        addFragment(activity, ShowDetailFragment.newInstance(source, position, items, listener, fromType), "show_detail");
    }

    public static void navigateToShowActive(Activity activity, String id, String type) {
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("type", type);
        // Keys "id" and "type" must match what the target fragment reads.
        addFragment(activity, "domain.showactive.ShowActiveFragment", args, "show_active");
    }

    public static void navigateToRelateShowFragment(Activity activity, String ieId, String title, String type) {
        Bundle args = new Bundle();
        args.putString("ieId", ieId);
        args.putString("title", title);
        args.putString("type", type);
        addFragment(activity, "domain.found.RelateShowFragment", args, "show_active_related");
    }

    public static void navigateToSearchFragment(Activity activity, String from) {
        Bundle args = new Bundle();
        args.putString("search_from", from);
        // The tag is "main_input", not the class name, so a lookup of this fragment must use that
        // tag.
        addFragment(activity, "domain.search.SearchFragment", args, "main_input");
    }

    public static void navigateToFoundDetail(Activity activity, String id, String albumName) {
        Bundle args = new Bundle();
        // The same id goes under both "param1" and "id", and albumName under "param2".
        args.putString("param1", id);
        args.putString("id", id);
        args.putString("param2", albumName);
        addFragment(activity, "domain.play.FoundDetailFragment", args, "found_detail");
    }

    /** Opens the login screen; the caller gets requestCode back in onActivityResult. */
    public static void navigateToLogin(Activity activity, int requestCode) {
        Intent intent = new Intent().setClassName(activity, PACKAGE + "UI.Me.LoginActivity");
        // register_or_login is always 1 on this route.
        intent.putExtra("register_or_login", 1);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Sign-up: the SMS code was sent to phone; the code screen counts down from 60 s. */
    public static void navigateToConfirmPhone(Activity activity, String phone, String password, String area, int requestCode) {
        // Passes -1 where the other sign-up route passes the seconds still left.
        activity.startActivityForResult(ConfirmPhoneActivity.signUpIntent(activity, phone, password, area, -1), requestCode);
    }

    /** Sign-up while the code sent to phone is still valid: no new SMS, the countdown goes on. */
    public static void navigateToComfirmCodeWithoutSms(Activity activity, String phone, String password, String area,
                                                       int requestCode, int remainSeconds) {
        // remainSeconds is forwarded unchanged to the code screen.
        activity.startActivityForResult(ConfirmPhoneActivity.signUpIntent(activity, phone, password, area, remainSeconds), requestCode);
    }

    /** SMS login (type "4"). */
    public static void navigateToConfirmPhone(Activity activity, String type, int requestCode) {
        activity.startActivityForResult(ConfirmPhoneActivity.typeIntent(activity, type), requestCode);
    }

    /** Forgotten password (type "TYPE_FROM_FORGET_PASS"). */
    public static void navigateToCheckPhone(Activity activity, String type, int requestCode) {
        // Builds the same intent as the SMS login route; only the type string the caller passes
        // tells the two flows apart.
        activity.startActivityForResult(ConfirmPhoneActivity.typeIntent(activity, type), requestCode);
    }

    /** My home page; RESULT_OK back refreshes the Me header. */
    public static void navigateToPersonMain(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent().setClassName(activity, PACKAGE + "UI.Me.PersonMainActivity"), requestCode);
    }

    public static void navigateToOtherPersonMain(Activity activity, String userId, String nickName, String signature, String avatar) {
        // All four extras are stored as given, null values included.
        Intent intent = new Intent().setClassName(activity, PACKAGE + "domain.play.OtherPersonMainActivity");
        intent.putExtra("userId", userId);
        intent.putExtra("nickName", nickName);
        intent.putExtra("signature", signature);
        intent.putExtra("avatar", avatar);
        activity.startActivity(intent);
    }

    public static void navigateToProfileActivity(Activity activity) {
        activity.startActivity(new Intent().setClassName(activity, PACKAGE + "UI.Me.ProfileActivity"));
    }

    public static void navigateToMyPraise(Activity activity) {
        // No arguments, so the fragment's getArguments returns null.
        addFragment(activity, "domain.mypraise.MyPraiseFragment", null, "my_praise");
    }

    /** The captures gallery, opened from the Me tab: back returns here, not to the camera. */
    public static void navigateToLocalGallery(Activity activity) {
        // The extra "gallery" = "me" tells the gallery screen where it was opened from.
        activity.startActivity(new Intent().setClassName(activity, PACKAGE + "GalleryActivity").putExtra("gallery", "me"));
    }

    /** All results of one group of a search (type 1 AR items, 2 shows). */
    public static void navigateToSearchMoreFragment(Activity activity, String keyword, int type) {
        Bundle args = new Bundle();
        args.putString("search_value", keyword);
        // search_type is stored as an int, unlike the string arguments of the other routes.
        args.putInt("search_type", type);
        addFragment(activity, "domain.search.SearchMoreFragment", args, "more_search");
    }

    /** Shows a picture or plays a video (".mp4") of the user's in the device's viewer. */
    public static void navigateToMediaViewActivity(Activity activity, String url, String action) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(android.net.Uri.parse(url), url.endsWith(".mp4") ? "video/*" : "image/*");
        intent.putExtra("action", action);
        // With no installed app that handles this data and type, startActivity throws
        // ActivityNotFoundException; the same holds below.
        activity.startActivity(intent);
    }

    /** Settings; a logout comes back with extra "reason" = "logout". */
    public static void navigateToSettingActivity(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent().setClassName(activity, PACKAGE + "UI.Me.SettingsActivity"), requestCode);
    }

    public static void navigateToWebViewActivity(Activity activity, String url) {
        // Extras "link" and "arname"; arname is always empty on this route.
        Intent intent = new Intent().setClassName(activity, PACKAGE + "util.ViewWebViewActivity");
        intent.putExtra("link", url);
        intent.putExtra("arname", "");
        activity.startActivity(intent);
    }

    /** Plays a video in the device's video player. */
    public static void navigateMediaPlayActivity(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        activity.startActivity(intent);
    }
}
