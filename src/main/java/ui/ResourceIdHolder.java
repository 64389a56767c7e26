/*
 * Holds a single static resource id as a non-final int.
 */
package ui;

public final class ResourceIdHolder {
    public static int id = 2131558456;

}
