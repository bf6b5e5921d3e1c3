package peak.can.basic;

/**
 * Stand-in for a type of PEAK's PCAN-Basic Java API, which no registry serves: hands the driver's receive events, raised on the driver's thread, to one listener.
 */
public class RcvEventDispatcher {
    private static IRcvEventProcessor listener;

    /**
     * Sets the one listener of the receive events
     *
     * @param processor - the listener
     */
    public static void setListener(IRcvEventProcessor processor) {
        listener = processor;
    }

    /**
     * Called by the driver when frames have arrived on a channel
     *
     * @param channel - the channel
     */
    public static void dispatchRcvEvent(TPCANHandle channel) {
        if (listener != null) {
            listener.processRcvEvent(channel);
        }
    }
}
