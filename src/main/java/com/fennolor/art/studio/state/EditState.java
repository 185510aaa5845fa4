/*
 * Plain holder of package-visible fields: timestamp lists, a position, a label, integer ids and a
 * list of StudioItem values.
 */
package com.fennolor.art.studio.state;

import com.fennolor.art.studio.n.StudioItem;

import java.util.ArrayList;
import java.util.List;

public class EditState {
    List<Long> timestamps = new ArrayList<>();
    long timestamp;
    int position;
    String label;
    List<Integer> ids = new ArrayList<>();
    List<StudioItem> listeners;

    public EditState() {
        new ArrayList<>();
    }
}
