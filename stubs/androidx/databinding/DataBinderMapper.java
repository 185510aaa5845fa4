// Stand-in for androidx.databinding:databinding-runtime (not served by the registry): the base
// of the generated layout-id to binding-class mappers (AppDataBinderMapper).
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Turns an inflated layout into its binding. A mapper returns null for a layout it does not own;
 * the mappers listed by collectDependencies() are asked next.
 */
public abstract class DataBinderMapper {

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId);

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
