/*
 * Tests BannerAd against the stub ad server. The banner fetches ads with its app key, shows those
 * whose image downloads in a ViewPager, and reports events to the server as a type plus
 * comma-joined ad ids. The test class is itself the banner's listener and records each callback by
 * name in heard. events() rebuilds the reports from the requests the server received. Fetches,
 * downloads and reports finish off the main thread, so each step waits with StubServerRule.await
 * before asserting.
 */
package com.dorlavan.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorlavan.adsdk.adentity.PlatformAdInfo;
import com.dorlavan.adsdk.ui.ADView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Req;
import server.Store;
import server.StubServerRule;
import unnamed.AdBrowserActivity;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest implements BannerAd.BannerAdListener {
    private static final String IMG = "http://ad.dorlavan.example/adsdk/img/";

    @Rule
    public StubServerRule server = new StubServerRule();

    private final List<String> heard = new ArrayList<>();

    @Override public void onAdvertisementDataDidLoadSuccess() { heard.add("loaded"); }
    @Override public void onAdvertisementDataDidLoadFailure() { heard.add("failed"); }
    @Override public void onAdvertisementViewDidShow() { heard.add("shown"); }
    @Override public void onAdvertisementViewDidClick() { heard.add("clicked"); }
    @Override public void onAdvertisementViewWillStartNewIntent() { heard.add("leaving"); }

    /**
     * Ads differ only in id and image file. Each landing page is built from the id, so the page
     * that gets opened reveals which ad was clicked.
     */
    private static Map<String, Object> ad(String id, String image) {
        return Store.map("id", id, "placementId", "3", "adType", 3, "adTitle", "Ad " + id,
                "adImgUrl", IMG + image, "adUrl", "http://www.arguide.example/promo/" + id + ".html");
    }

    /**
     * Each report request becomes type:ids, built from its type and ids parameters, in the order
     * the server received them.
     */
    private List<String> events() {
        List<String> events = new ArrayList<>();
        for (Req r : server.received("/adsdk/event")) {
            events.add(r.p("type") + ":" + r.p("ids"));
        }
        return events;
    }

    /**
     * Nothing else is called after setContentView, so attaching the banner is what sets off its
     * load in these tests.
     */
    private BannerAd showBanner(Activity activity) {
        BannerAd banner = new BannerAd(activity, "demo-key");
        banner.setAdListener(this);
        activity.setContentView(banner);
        return banner;
    }

    @Test
    public void serverAdsArePagedReportedAndOpenTheirPageOnClick() throws Exception {
        // Real PNG files from the app's resources serve as the ad images.
        server.store.adImages.put("a.png", Files.readAllBytes(Paths.get("src/main/res/drawable/bg_scan.png")));
        server.store.adImages.put("b.png", Files.readAllBytes(Paths.get("src/main/res/drawable/bg_webpage.png")));
        server.store.ads.add(ad("a1", "a.png"));
        server.store.ads.add(ad("b2", "b.png"));
        // c3's image is not in the store. The page count of 2 below shows an ad whose image fails
        // is dropped.
        server.store.ads.add(ad("c3", "gone.png"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAd banner = showBanner(activity);
        StubServerRule.await(() -> heard.contains("shown"));

        assertEquals("demo-key", server.received("/adsdk/ads").get(0).p("appKey"));
        ViewPager pager = (ViewPager) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        // This clicks the pager's first child after moving to page 1. Which ad that child holds is
        // not fixed, so the clicked id is read back from the third report rather than assumed.
        pager.getChildAt(0).performClick();
        // Five callbacks: load, the first page shown, page 1 shown after the move, then the click
        // and the notice that a new activity is starting.
        StubServerRule.await(() -> heard.size() == 5);
        assertEquals(List.of("loaded", "shown", "shown", "clicked", "leaving"), heard);
        Intent page = shadowOf(activity).getNextStartedActivity();
        String id = events().get(2).substring(2);
        // The first report names both shown ads, the second only b2 after the page change, and the
        // third the clicked ad.
        assertEquals(List.of("2:a1,b2", "2:b2", "3:" + id), events());
        assertEquals("http://www.arguide.example/promo/" + id + ".html", page.getStringExtra("url"));

        // Starts the ad browser with the very intent the banner fired, to check that it loads that
        // URL.
        AdBrowserActivity browser = Robolectric.buildActivity(AdBrowserActivity.class, page).setup().get();
        ADView adView = (ADView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        WebView webView = adView.getWebView();
        assertEquals(page.getStringExtra("url"), shadowOf(webView).getLastLoadedUrl());
        ViewGroup buttons = (ViewGroup) adView.getChildAt(2);
        // The fifth control in the ADView's third child must finish the browser.
        buttons.getChildAt(4).performClick();
        assertTrue(browser.isFinishing());

        // Replacing the content detaches the banner, which must send a fourth report naming a1 and
        // b2.
        activity.setContentView(new View(activity));
        StubServerRule.await(() -> events().size() == 4);
        assertEquals("4:a1,b2", events().get(3));
    }

    @Test
    public void noAdsIsAFailedLoadAndShowsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAd banner = showBanner(activity);
        StubServerRule.await(() -> !heard.isEmpty());

        assertEquals(List.of("failed"), heard);
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void adImagesAreDownloadedOnceAndKeptInTheCache() throws Exception {
        server.store.adImages.put("a.png", Files.readAllBytes(Paths.get("src/main/res/drawable/bg_scan.png")));
        PlatformAdInfo first = new PlatformAdInfo(new JSONObject(ad("a1", "a.png")));
        PlatformAdInfo again = new PlatformAdInfo(new JSONObject(ad("a1", "a.png")));
        PlatformAdInfo missing = new PlatformAdInfo(new JSONObject(ad("c3", "gone.png")));
        String folder = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        List<Integer> done = new ArrayList<>();
        // Records only each download's tag. The folder is the app's cache directory, shared by all
        // three downloads.
        PlatformAdInfo.DownloadCallback callback = (tag, info, arg) -> done.add(tag);

        first.downloadImgWithUrlTag(1, folder, callback, null);
        StubServerRule.await(() -> done.size() == 1);
        // Started only after the first finished, so this checks reuse of the cached file rather
        // than two downloads running at once. The server sees a.png once, and both report the same
        // path.
        again.downloadImgWithUrlTag(2, folder, callback, null);
        // The missing image still calls back, bringing done to 3, while its path stays blank.
        missing.downloadImgWithUrlTag(3, folder, callback, null);
        StubServerRule.await(() -> done.size() == 3);

        assertEquals(1, server.received("/adsdk/img/a.png").size());
        assertEquals(first.getAdImgPath(), again.getAdImgPath());
        assertTrue(Files.exists(Paths.get(first.getAdImgPath())));
        assertEquals("", missing.getAdImgPath());
    }

    @Test
    public void aBannerWithoutListenerShowsItsAdAndIsReleasedWhileInTheLayout() throws Exception {
        server.store.adImages.put("a.png", Files.readAllBytes(Paths.get("src/main/res/drawable/bg_scan.png")));
        server.store.ads.add(ad("a1", "a.png"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAd banner = new BannerAd(activity, "demo-key");
        activity.setContentView(banner);
        // With no listener, progress is judged by the server's reports: one report and one child
        // view mean the ad is showing.
        StubServerRule.await(() -> events().size() == 1);
        assertEquals(1, banner.getChildCount());

        // destroy comes before removal. The 300 ms idle then confirms that detaching sent no
        // further report, unlike the first test, where removal alone sent one.
        banner.destroy();
        activity.setContentView(new View(activity));
        StubServerRule.idleFor(300);
        assertEquals(List.of("2:a1"), events());
    }

    @Test
    public void aBannerPutBackBeforeItsReloadEndsLoadsOnce() throws Exception {
        server.store.adImages.put("a.png", Files.readAllBytes(Paths.get("src/main/res/drawable/bg_scan.png")));
        server.store.ads.add(ad("a1", "a.png"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAd banner = showBanner(activity);
        StubServerRule.await(() -> heard.contains("shown"));

        activity.setContentView(new View(activity));
        // Removing and at once re-adding the banner leads to a second fetch. The extra second of
        // idling checks that no third fetch follows.
        activity.setContentView(banner);
        StubServerRule.await(() -> server.received("/adsdk/ads").size() == 2);
        StubServerRule.idleFor(1000);
        assertEquals(2, server.received("/adsdk/ads").size());
    }
}
