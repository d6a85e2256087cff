/*
 * Mutable pair of long start and end values; the no-argument constructor sets both to
 * Long.MIN_VALUE + 1.
 */
package app.input;

public final class TimeSpan {
    public long end;
    public long start;

    public TimeSpan(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public TimeSpan() {
        this(-9223372036854775807L, -9223372036854775807L);
    }

}
