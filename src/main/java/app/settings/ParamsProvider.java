/*
 * Supplies parameters as a map from String names to values.
 */
package app.settings;

import java.util.Map;

public interface ParamsProvider {
    Map<String, Object> getParams();
}
