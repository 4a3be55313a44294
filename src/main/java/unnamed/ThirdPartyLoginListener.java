/*
 * Callback that receives the sign-in data array and the user info map from ThirdPartyLoginRequest.
 */
package unnamed;

import java.util.HashMap;

/**
 * Result of a platform sign-in: data = {platform name, openId, access token}, plus the user info
 * the platform gave.
 */
public interface ThirdPartyLoginListener {
    boolean onResult(Object[] data, HashMap<String, Object> userInfo);
}
