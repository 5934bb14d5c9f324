/*
 * Wraps an int bit mask and tests that every requested bit is set.
 */
package app.license;

public class FlagSet {

    private int flags;

    public FlagSet(int flags) {
        this.flags = flags;
    }

    public boolean containsFlags(int flag) {
        return (flags & flag) == flag;
    }
}
