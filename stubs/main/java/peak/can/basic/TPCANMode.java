package peak.can.basic;

/**
 * Stand-in for a type of PEAK's PCAN-Basic Java API, which no registry serves: the filter modes.
 */
public enum TPCANMode {
    PCAN_MODE_EXTENDED
}
