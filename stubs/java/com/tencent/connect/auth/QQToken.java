// Stand-in for the QQ SDK's QQToken: the openid and access token of the signed-in QQ
// user, with the moment the token expires. Written from the app's callers (LoginActivity passes
// it from Tencent.getQQToken to UserInfo).
package com.tencent.connect.auth;

public class QQToken {

    private String openId;
    private String accessToken;
    private long expiresAtMillis;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * @param expiresIn seconds from now, as a decimal string; anything else makes the token expired
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn == null ? "" : expiresIn.trim());
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        this.expiresAtMillis = System.currentTimeMillis() + seconds * 1000L;
    }

    public boolean isSessionValid() {
        return accessToken != null && accessToken.length() > 0 && openId != null && openId.length() > 0
                && System.currentTimeMillis() < expiresAtMillis;
    }
}
