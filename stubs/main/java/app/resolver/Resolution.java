// Stand-in for a type of the bundled app SDK, which no registry serves.
package app.resolver;

import query.Query;

public class Resolution {
    public final ItemResolver resolver;
    public final Query query;

    public Resolution(ItemResolver resolver, Query query) {
        this.resolver = resolver;
        this.query = query;
    }
}
