/*
 * Holds one listed file's name, absolute path and selection flag; name and path default to empty
 * strings.
 */
package com.calvelia.slowmotionvideomaker.activity.folder.model;

public class VideoItem {
    public boolean selected;
    public String name = "";
    public String path = "";

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }
}
