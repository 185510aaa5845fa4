/*
 * Read-only pair of a name and a count; it has no constructor or setters to assign them.
 */
package com.fennolor.art.studio.n;

public class CountedName {
    private String name;
    private int count;

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
