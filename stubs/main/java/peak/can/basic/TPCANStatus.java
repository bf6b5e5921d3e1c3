package peak.can.basic;

/**
 * Stand-in for a type of PEAK's PCAN-Basic Java API, which no registry serves: the status of a driver call; each has the text that GetErrorText gives.
 */
public enum TPCANStatus {
    PCAN_ERROR_OK("No error"),
    PCAN_ERROR_QRCVEMPTY("The receive queue is empty"),
    PCAN_ERROR_ILLPARAMVAL("Invalid parameter value"),
    PCAN_ERROR_INITIALIZE("The channel is not initialized"),
    PCAN_ERROR_HWINUSE("The hardware is already in use by another application");

    final String text;

    TPCANStatus(String text) {
        this.text = text;
    }
}
