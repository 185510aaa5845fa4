// Stand-in for androidx.databinding:databinding-runtime (not served by the registry): the base
// class of the generated bindings in com.fennolor.art.studio.binding.
package androidx.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds a bound layout's root. mapBindings collects the layout's bound views into slots: the root
 * by its "layout/&lt;name&gt;_N" tag, other views by a "binding_N" tag or, failing that, by their
 * id in the viewsWithIds table.
 */
public abstract class ViewDataBinding {
    private static final String BINDING_TAG_PREFIX = "binding_";

    private final View mRoot;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
    }

    /**
     * Layouts included with a binding of their own; no layout of this app has one.
     */
    public static class IncludedLayouts {
    }

    protected abstract void executeBindings();

    public abstract boolean hasPendingBindings();

    public abstract void invalidateAll();

    protected void requestRebind() {
        // Runs the bindings at once; the library posts the rebind to the next frame.
        executeBindings();
    }

    /**
     * Marks the view as this binding's root; nothing here looks a binding up by its root.
     */
    protected void setRootTag(View view) {
    }

    public View getRoot() {
        return mRoot;
    }

    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
                                          IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        // includes is ignored; the library binds included layouts into their slots.
        mapBindings(root, bindings, viewsWithIds, true);
        if (numBindings > 0 && bindings[0] == null) {
            bindings[0] = root;
        }
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
        int index = -1;
        Object objTag = view.getTag();
        String tag = objTag instanceof String ? (String) objTag : null;
        if (isRoot && tag != null && tag.startsWith("layout")) {
            index = parseTagInt(tag, tag.lastIndexOf('_') + 1);
        } else if (tag != null && tag.startsWith(BINDING_TAG_PREFIX)) {
            index = parseTagInt(tag, BINDING_TAG_PREFIX.length());
        }
        if (index < 0 && viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && index < bindings.length && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds, false);
            }
        }
    }

    private static int parseTagInt(String tag, int start) {
        if (start <= 0 || start >= tag.length()) {
            return -1;
        }
        int value = 0;
        for (int i = start; i < tag.length(); i++) {
            char c = tag.charAt(i);
            if (c < '0' || c > '9') {
                return -1;
            }
            value = value * 10 + (c - '0');
        }
        return value;
    }
}
