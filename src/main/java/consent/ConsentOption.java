/*
 * Maps each of the two consent choices to a fixed string, which getValue returns.
 */
package consent;

import org.jetbrains.annotations.NotNull;

public enum ConsentOption {
    OPT_IN("opted_in"),
    OPT_OUT("opted_out");

    @NotNull
    private final String value;

    ConsentOption(String str) {
        this.value = str;
    }

    @NotNull
    public final String getValue() {
        return this.value;
    }
}
