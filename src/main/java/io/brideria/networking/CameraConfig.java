package io.brideria.networking;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One saved IP camera: a display name and its stream URL, stored as {"name": ..., "url": ...}.
 */
public class CameraConfig {
    private final String name;
    private final String url;

    @JsonCreator
    public CameraConfig(@JsonProperty("name") String name, @JsonProperty("url") String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() { return name; }
    public String getUrl() { return url; }
}
