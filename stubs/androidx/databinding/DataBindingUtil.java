// Stand-in for androidx.databinding:databinding-runtime (not served by the registry):
// DataBindingUtil.inflate, which inflates a layout and hands it to the generated binding class.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates bound layouts. Layout files here are plain XML (the data binding compiler that would
 * tag them is not run), so the root gets the tag the compiler would give it,
 * "layout/&lt;name&gt;_0", before the mapper reads it.
 */
public class DataBindingUtil {
    private static final DataBinderMapper sMapper = new DataBinderMapperImpl();

    private DataBindingUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                        boolean attachToParent) {
        final boolean useChildren = parent != null && attachToParent;
        final int startChildren = useChildren ? parent.getChildCount() : 0;
        final View view = inflater.inflate(layoutId, parent, attachToParent);
        // Binds only the first added root, where the library binds several as one array.
        final View root = useChildren ? parent.getChildAt(startChildren) : view;
        if (root.getTag() == null) {
            root.setTag("layout/" + root.getResources().getResourceEntryName(layoutId) + "_0");
        }
        return (T) sMapper.getDataBinder(null, root, layoutId);
    }
}
