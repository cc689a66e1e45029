// Stand-in for the Weibo SDK's access token: the token of a Weibo sign-in with the moment it
// expires. Written from the app's caller (weibo.AccessTokenKeeper, which BeautyApplication asks
// isSessionValid).
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {

    private final String token;
    private final long expiresTime;

    /**
     * @param expiresTime expiry as milliseconds since the epoch
     */
    public Oauth2AccessToken(String token, long expiresTime) {
        // This takes an absolute expiry in milliseconds; the Weibo SDK's constructor takes the
        // seconds left, as a string.
        this.token = token;
        this.expiresTime = expiresTime;
    }

    public boolean isSessionValid() {
        return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
    }
}
