package peak.can.basic;

/**
 * Stand-in for a type of PEAK's PCAN-Basic Java API, which no registry serves: the bit rates of a CAN channel.
 */
public enum TPCANBaudrate {
    PCAN_BAUD_500K
}
