package peak.can.basic;

/**
 * Stand-in for a type of PEAK's PCAN-Basic Java API, which no registry serves: the driver's receive time of a frame: milliseconds (a 32-bit counter), its overflows and microseconds.
 */
public class TPCANTimestamp {
    long millis;
    short millisOverflow;
    short micros;

    /**
     * @return milliseconds, 0 to 2^32 - 1
     */
    public long getMillis() {
        return millis;
    }

    /**
     * @return number of times the millisecond counter has wrapped
     */
    public short getMillis_overflow() {
        return millisOverflow;
    }

    /**
     * @return microseconds, 0 to 999
     */
    public short getMicros() {
        return micros;
    }
}
