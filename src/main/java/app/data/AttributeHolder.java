/*
 * Abstract base that gives each subclass an insertion-ordered string map and an abstract type()
 * name. getAttributes returns that map itself, so callers change the holder's own map.
 */
package app.data;

import java.util.LinkedHashMap;

import java.util.Map;

public abstract class AttributeHolder {

    private final Map<String, String> attributes;

    public AttributeHolder() {
        this.attributes = new LinkedHashMap<>();
    }

    public abstract String type();

    public Map<String, String> getAttributes() {
        return attributes;
    }

}
