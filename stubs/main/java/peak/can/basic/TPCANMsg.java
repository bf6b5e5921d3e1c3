package peak.can.basic;

/**
 * Stand-in for a type of PEAK's PCAN-Basic Java API, which no registry serves: a CAN frame.
 */
public class TPCANMsg {
    int id;
    byte type;
    byte length;
    byte[] data = new byte[8];

    /**
     * An empty frame, to be filled by Read
     */
    public TPCANMsg() {
    }

    /**
     * @param id     - frame ID
     * @param type   - frame type
     * @param length - number of data bytes (DLC)
     * @param data   - data bytes
     */
    public TPCANMsg(int id, byte type, byte length, byte[] data) {
        this.id = id;
        this.type = type;
        this.length = length;
        this.data = data;
    }

    /**
     * @return frame ID
     */
    public int getID() {
        return id;
    }

    /**
     * @return number of data bytes (DLC)
     */
    public byte getLength() {
        return length;
    }

    /**
     * @return data bytes
     */
    public byte[] getData() {
        return data;
    }
}
