// Stand-in for a type of the bundled app SDK, which no registry serves.
package app.resolver;

import source.ItemSource;

public class Item {
    public final ItemSource source;

    public Item(ItemSource source) {
        this.source = source;
    }
}
