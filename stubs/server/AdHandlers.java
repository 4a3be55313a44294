/*
 * Part of the stand-in back end (see StubServer): the banner ad server of the ad SDK (unnamed.AdControl): a
 * placement's ads, its images, and the ads' event reports (read back through received("/adsdk/event")). It holds
 * no ads unless a test or run adds them to Store.ads.
 */
package server;

import static server.Store.map;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AdHandlers {
    static void register(StubServer s) {
        Store st = s.store;
        // GET /adsdk/ads?appKey=&placementId=&adType= -> {"ads":[...]}
        s.route("/adsdk/ads", r -> {
            List<Map<String, Object>> ads = new ArrayList<>();
            for (Map<String, Object> ad : st.ads) {
                if (r.p("placementId").equals(String.valueOf(ad.get("placementId")))
                        && r.intParam("adType", -1) == ((Number) ad.get("adType")).intValue()) {
                    ads.add(ad);
                }
            }
            return map("ads", ads);
        });
        // GET /adsdk/event?appKey=&type=&ids=a,b
        s.route("/adsdk/event", r -> map("ok", true));
        s.route("^/adsdk/img/.+$", r -> {
            byte[] image = st.adImages.get(r.path.substring("/adsdk/img/".length()));
            return image == null ? Reply.status(404, "no image") : new Reply(200, "image/png", image);
        });
    }
}
