/*
 * Stand-in for the Facebook SDK's AppInviteContent (Facebook app invite, a plain stand-in).
 */
package com.facebook.share.model;

public final class AppInviteContent {
    /**
     * Only this joined text is kept; the Facebook SDK's class offers getApplinkUrl and
     * getPreviewImageUrl instead.
     */
    private final String text;

    private AppInviteContent(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    public static class Builder {
        private String applinkUrl;
        private String previewImageUrl;

        public Builder setApplinkUrl(String applinkUrl) {
            this.applinkUrl = applinkUrl;
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            this.previewImageUrl = previewImageUrl;
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent("invite " + applinkUrl + " | " + previewImageUrl);
        }
    }
}
