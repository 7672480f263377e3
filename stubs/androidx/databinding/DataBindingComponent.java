package androidx.databinding;

/**
 * Stand-in for the androidx.databinding runtime's DataBindingComponent (the runtime is not
 * served). No binding adapters are used, so it has no members.
 */
public interface DataBindingComponent {
}
