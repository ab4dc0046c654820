/*
 * Serializable holder for two image address strings, url and thumbnaiUrl, read and written through
 * plain getters and setters with no checks.
 */
package com.velnorel.base.model;

import java.io.Serializable;

public class ImageModel implements Serializable {

    /**
     * A fixed version id keeps serialized copies readable after compatible changes.
     */
    private static final long serialVersionUID = 40970072692822791L;

    private String url;
    private String thumbnaiUrl;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnaiUrl() {
        return thumbnaiUrl;
    }

    public void setThumbnaiUrl(String thumbnaiUrl) {
        this.thumbnaiUrl = thumbnaiUrl;
    }
}
