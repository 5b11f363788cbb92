/*
 * Holds the fields of one user. The four-argument constructor fills everything but the access
 * token, which must be set afterwards. There are no getters, so within this class toString is the
 * only place the values are read back.
 */
package com.tortetix.gamesdk.common.bean;

/**
 * A game user: game token, open id, Facebook name, avatar and id.
 */
public class GomoUser {
    private String accessToken;
    private String openId;
    private String name;
    private String avatarUrl;
    private String facebookId;

    public GomoUser() {
    }

    public GomoUser(String openId, String name, String avatarUrl, String facebookId) {
        this.openId = openId;
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.facebookId = facebookId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    @Override
    public String toString() {
        // The access token is printed last and reads "null" until setAccessToken has been called.
        return "GomoUser{openId=" + openId + ", name=" + name + ", avatarUrl=" + avatarUrl + ", facebookId="
                + facebookId + ", accessToken=" + accessToken + "}";
    }
}
