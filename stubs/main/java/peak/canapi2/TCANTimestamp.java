package peak.canapi2;

/**
 * Stand-in for the timestamp of PEAK's CAN-API2 driver, which cannot be had here. The driver time in
 * microseconds is (MILLIS + MILLIS_OVERFLOW * 2^32) * 1000 + MICROS.
 */
public class TCANTimestamp {
    /** Milliseconds, 0 .. 2^32 - 1. */
    public long MILLIS;
    /** Number of times MILLIS wrapped around. */
    public int MILLIS_OVERFLOW;
    /** Microseconds within the millisecond, 0 .. 999. */
    public int MICROS;
}
