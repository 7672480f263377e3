/*
 * Supplies a time-zone id and a language, both declared non-null.
 */
package app.locale;

import org.jetbrains.annotations.NotNull;

public interface LocaleSettings {
    @NotNull String getTimeZoneId();

    @NotNull String getLanguage();
}
