package peak.can.basic;

/**
 * Stand-in for a type of PEAK's PCAN-Basic Java API, which no registry serves: the frame types.
 */
public enum TPCANMessageType {
    PCAN_MESSAGE_STANDARD((byte) 0x00);

    private final byte value;

    TPCANMessageType(byte value) {
        this.value = value;
    }

    /**
     * @return the type's value in a frame
     */
    public byte getValue() {
        return value;
    }
}
