// Stand-in for a type of the bundled app SDK, which no registry serves.
package app.di.factory;

import app.data.DataSource;

public class DialogProvider {
    public final DataSource source;

    public DialogProvider(DataSource source) {
        this.source = source;
    }
}
