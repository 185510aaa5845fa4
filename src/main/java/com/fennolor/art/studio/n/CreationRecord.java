/*
 * Groups one saved creation: a title, a timestamp, an index, lists of ids, orientations and paths,
 * and a StudioItem list that is set separately. The three lists start empty and are returned
 * directly, so callers and same-package code fill them in place. Items stays null until setItems
 * is called.
 */
package com.fennolor.art.studio.n;

import java.util.ArrayList;
import java.util.List;

public class CreationRecord {

    String title;
    long timestamp;
    List<Long> ids = new ArrayList<>();
    List<Integer> orientations = new ArrayList<>();
    List<String> paths = new ArrayList<>();
    private List<StudioItem> items;
    int index;

    public List<StudioItem> getItems() {
        return items;
    }

    public int getIndex() {
        return index;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<Long> getIds() {
        return ids;
    }

    public List<String> getPaths() {
        return paths;
    }

    public String getTitle() {
        return title;
    }

    public List<Integer> getOrientations() {
        return orientations;
    }

    public void setItems(List<StudioItem> items) {
        this.items = items;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
