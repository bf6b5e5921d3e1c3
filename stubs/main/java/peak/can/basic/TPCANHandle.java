package peak.can.basic;

/**
 * Stand-in for a type of PEAK's PCAN-Basic Java API, which no registry serves: the channels; the stand-in driver has one.
 */
public enum TPCANHandle {
    PCAN_USBBUS1
}
