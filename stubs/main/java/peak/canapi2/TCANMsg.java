package peak.canapi2;

/**
 * Stand-in for the CAN frame of PEAK's CAN-API2 driver, which cannot be had here: an ID, a message
 * type, a length and up to 8 data bytes.
 */
public class TCANMsg {
    public int ID;
    public byte MSGTYPE;
    public byte LEN;
    public byte[] DATA = new byte[8];
}
