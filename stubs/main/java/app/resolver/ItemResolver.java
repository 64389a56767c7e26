// Stand-in for a type of the bundled app SDK, which no registry serves.
package app.resolver;

public class ItemResolver {
    public final Item item;

    public ItemResolver(Item item) {
        this.item = item;
    }
}
