package peak.can.basic;

/**
 * Stand-in for a type of PEAK's PCAN-Basic Java API, which no registry serves: only declared, since only the driver's declarations name it.
 */
public class TPCANBitrateFD {
}
