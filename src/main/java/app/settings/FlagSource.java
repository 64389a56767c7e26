/*
 * Exposes enabled and debug flags plus an Options object.
 */
package app.settings;

import options.Options;

public interface FlagSource {
    boolean isEnabled();

    boolean isDebug();

    Options getOptions();
}
