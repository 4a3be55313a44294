/*
 * Holds the upload credentials read from a response. The getters return the raw fields, and
 * toString prints key and assetUrl but leaves out token.
 */
package cn.garretix.sightplus.ResponseModel;

/**
 * Upload credentials: the object key (no extension), the Qiniu upload token and the public base
 * URL of the stored files.
 */
public class Token {
    private String key;
    private String token;
    private String assetUrl;

    public String getKey() { return key; }
    public String getToken() { return token; }
    public String getAssetUrl() { return assetUrl; }

    @Override
    public String toString() {
        return "Token{key=" + key + ", assetUrl=" + assetUrl + "}";
    }
}
