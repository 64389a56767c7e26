// Stand-in for a type of the payment SDK (SberDevices paylib, bundled by RuStore billing), which no registry serves.
package com.sdkit.paylib.paylibnative.ui.core.longpolling;

public final class a_2 {
    public final long a;
    public final long b;
    public final int c;

    public a_2(long a, long b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
