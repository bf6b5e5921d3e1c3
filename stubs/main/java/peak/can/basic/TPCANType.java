package peak.can.basic;

/**
 * Stand-in for a type of PEAK's PCAN-Basic Java API, which no registry serves: the hardware types of non-plug-and-play channels.
 */
public enum TPCANType {
    PCAN_TYPE_NONE
}
