// Stand-in for androidx.databinding:databinding-runtime (not served by the registry): the
// component interface that generated bindings receive. Nothing in the app implements it.
package androidx.databinding;

/**
 * Marker for the optional binding component passed to generated binding classes.
 */
public interface DataBindingComponent {
}
