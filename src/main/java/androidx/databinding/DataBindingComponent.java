package androidx.databinding;

/**
 * The component that the data binding compiler generates per app; this app has no instance
 * binding adapters, so it is empty.
 */
public interface DataBindingComponent {
}
