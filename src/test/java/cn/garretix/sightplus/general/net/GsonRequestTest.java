/*
 * Checks that GsonRequest decodes a JSON body as UTF-8 when the Content-Type header names no
 * charset. It builds a NetworkResponse by hand and parses it directly.
 */
package cn.garretix.sightplus.general.net;

import static org.junit.Assert.assertEquals;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/** A JSON reply whose Content-Type names no charset is read as UTF-8. */
@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {
    static class Reply {
        String title;
    }

    @Test
    public void aReplyWithoutCharsetIsReadAsUtf8() {
        // parseNetworkResponse is called directly, so the URL is never requested and the two null
        // listeners are never used.
        GsonRequest<Reply> request = new GsonRequest<>(Request.Method.GET, "http://user.service.example/x", Reply.class,
                null, null);
        Map<String, String> headers = Collections.singletonMap("Content-Type", "application/json");
        // The title holds an accented letter and CJK characters. Decoding as ISO-8859-1, Volley's
        // default when no charset is named, would garble them and fail the comparison.
        NetworkResponse response = new NetworkResponse("{\"title\":\"Café 恐龙\"}".getBytes(StandardCharsets.UTF_8), headers);
        assertEquals("Café 恐龙", request.parseNetworkResponse(response).result.title);
    }
}
