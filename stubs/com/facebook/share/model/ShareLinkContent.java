/*
 * Stand-in for the Facebook SDK's ShareLinkContent (Facebook share, a plain stand-in).
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    /**
     * Only this joined text is kept; the Facebook SDK's class keeps each field behind getters like
     * getContentUrl.
     */
    private final String text;

    private ShareLinkContent(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    public static class Builder {
        private String title;
        private String description;
        private Uri contentUrl;
        private Uri imageUrl;

        public Builder setContentTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent("link " + title + " | " + description + " | " + contentUrl + " | " + imageUrl);
        }
    }
}
