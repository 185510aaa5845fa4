/*
 * Carries either a name or an int array, each set by its own constructor, so the other getter
 * returns null.
 */
package com.fennolor.art.studio.n;

public class NamedValues {
    private String name;
    private int[] values;

    public NamedValues(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int[] getValues() {
        return values;
    }

    public NamedValues(int[] values) {
        this.values = values;
    }
}
