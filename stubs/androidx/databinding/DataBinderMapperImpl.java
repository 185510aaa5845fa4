// Stand-in for the class the data binding compiler generates in a build
// (androidx.databinding.DataBinderMapperImpl): it joins the app's AppDataBinderMapper, and the
// mappers that one depends on, to DataBindingUtil.
package androidx.databinding;

import android.view.View;

import com.fennolor.art.studio.AppDataBinderMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the app's mapper first, then each mapper it lists as a dependency, and returns the first
 * binding found.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    private final List<DataBinderMapper> mappers = new ArrayList<>();

    public DataBinderMapperImpl() {
        addMapper(new AppDataBinderMapper());
    }

    private void addMapper(DataBinderMapper mapper) {
        for (DataBinderMapper known : mappers) {
            if (known.getClass() == mapper.getClass()) {
                return;
            }
        }
        mappers.add(mapper);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            addMapper(dependency);
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        for (DataBinderMapper mapper : mappers) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, view, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        for (DataBinderMapper mapper : mappers) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, views, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }
}
