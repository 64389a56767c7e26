/*
 * Tracks uses of a named resource against a capacity and a remaining allowance. Each release
 * undoes one recorded use and also spends one remaining unit while any are left.
 */
package app.game;

public class Counter {

    private String name;
    private int used, capacity, remaining;

    public Counter(String name, int capacity, int remaining) {
        this.name = name;
        this.capacity = capacity;
        this.remaining = remaining;
    }

    public void recordUse() {
        ++used;
    }

    public String getName() {
        return name;
    }

    public boolean isActive() {
        // Zero remaining disables the counter. A negative remaining is never decremented, so only
        // capacity limits it.
        return used < capacity && remaining != 0;
    }

    public void release() {
        --used;
        if (remaining > 0) {
            --remaining;
        }
    }
}
