package peak.can.basic;

/**
 * Stand-in for a type of PEAK's PCAN-Basic Java API, which no registry serves: what receives the driver's receive events.
 */
public interface IRcvEventProcessor {

    /**
     * Called when frames have arrived on a channel
     *
     * @param channel - the channel
     */
    void processRcvEvent(TPCANHandle channel);
}
