package peak.can.basic;

import ecu.XcpEcu;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

/**
 * Stand-in for PEAK's PCAN-Basic driver with a PCAN-USB adapter on a CAN bus, none of which can be
 * had here (the driver's JNI class loads Windows libraries). It is a test source, so that it comes
 * before the JNI class on the test and run class paths. It has one channel, which a second
 * PCANBasic cannot initialise while it is held. A written frame is received back on the channel,
 * as on a bus that repeats it, and the ECU stand-in answers it when it is on the ECU's command ID.
 * Received frames queue with the driver's timestamp, and the driver's own thread raises the
 * receive event through RcvEventDispatcher.
 */
public class PCANBasic {
    private static final long START = System.nanoTime();
    private static final LinkedBlockingQueue<Frame> received = new LinkedBlockingQueue<>();
    private static final Semaphore arrivals = new Semaphore(0);
    private static PCANBasic owner;
    private static int filterFrom;
    private static int filterTo;
    private static Thread eventThread;

    private static final class Frame {
        final int id;
        final byte type;
        final byte[] data;
        final long micros = (System.nanoTime() - START) / 1000;

        Frame(int id, byte type, byte[] data) {
            this.id = id;
            this.type = type;
            this.data = data;
        }
    }

    /**
     * Without natives there is nothing to load.
     *
     * @return true
     */
    public boolean initializeAPI() {
        return true;
    }

    /**
     * Takes the channel, unless another PCANBasic holds it
     *
     * @return PCAN_ERROR_OK, or PCAN_ERROR_HWINUSE when the channel is held
     */
    public TPCANStatus Initialize(TPCANHandle Channel, TPCANBaudrate Btr0Btr1, TPCANType HwType, int IOPort, short Interrupt) {
        synchronized (PCANBasic.class) {
            if (owner != null) {
                return TPCANStatus.PCAN_ERROR_HWINUSE;
            }
            owner = this;
            filterFrom = 0;
            filterTo = 0x1FFFFFFF;
            received.clear();
            return TPCANStatus.PCAN_ERROR_OK;
        }
    }

    /**
     * Releases the channel when this PCANBasic holds it
     *
     * @return PCAN_ERROR_OK, or PCAN_ERROR_INITIALIZE when it does not hold the channel
     */
    public TPCANStatus Uninitialize(TPCANHandle Channel) {
        synchronized (PCANBasic.class) {
            if (owner != this) {
                return TPCANStatus.PCAN_ERROR_INITIALIZE;
            }
            ResetRcvEvent(Channel);
            owner = null;
            received.clear();
            return TPCANStatus.PCAN_ERROR_OK;
        }
    }

    /**
     * Receives only the frames with an ID from FromID to ToID
     *
     * @return PCAN_ERROR_OK, or PCAN_ERROR_INITIALIZE when this PCANBasic does not hold the channel
     */
    public TPCANStatus FilterMessages(TPCANHandle Channel, int FromID, int ToID, TPCANMode Mode) {
        synchronized (PCANBasic.class) {
            if (owner != this) {
                return TPCANStatus.PCAN_ERROR_INITIALIZE;
            }
            filterFrom = FromID;
            filterTo = ToID;
            return TPCANStatus.PCAN_ERROR_OK;
        }
    }

    /**
     * Puts a frame on the bus
     *
     * @return PCAN_ERROR_OK, PCAN_ERROR_ILLPARAMVAL for more than 8 data bytes, or
     *         PCAN_ERROR_INITIALIZE when this PCANBasic does not hold the channel
     */
    public TPCANStatus Write(TPCANHandle Channel, TPCANMsg MessageBuffer) {
        if (owner != this) {
            return TPCANStatus.PCAN_ERROR_INITIALIZE;
        }
        int length = MessageBuffer.length;
        if (length < 0 || length > 8 || length > MessageBuffer.data.length) {
            return TPCANStatus.PCAN_ERROR_ILLPARAMVAL;
        }
        byte[] data = Arrays.copyOf(MessageBuffer.data, length);
        receive(new Frame(MessageBuffer.id, MessageBuffer.type, data));
        XcpEcu.receive(MessageBuffer.id, data, length,
                answer -> receive(new Frame(XcpEcu.RESPONSE_ID, TPCANMessageType.PCAN_MESSAGE_STANDARD.getValue(), answer)));
        return TPCANStatus.PCAN_ERROR_OK;
    }

    private static void receive(Frame frame) {
        synchronized (PCANBasic.class) {
            if (owner == null || frame.id < filterFrom || frame.id > filterTo) {
                return;
            }
            received.add(frame);
        }
        arrivals.release();
    }

    /**
     * Takes the oldest received frame and its receive time
     *
     * @return PCAN_ERROR_OK, PCAN_ERROR_QRCVEMPTY when no frame is queued, or PCAN_ERROR_INITIALIZE
     *         when this PCANBasic does not hold the channel
     */
    public TPCANStatus Read(TPCANHandle Channel, TPCANMsg MessageBuffer, TPCANTimestamp TimestampBuffer) {
        if (owner != this) {
            return TPCANStatus.PCAN_ERROR_INITIALIZE;
        }
        Frame frame = received.poll();
        if (frame == null) {
            return TPCANStatus.PCAN_ERROR_QRCVEMPTY;
        }
        MessageBuffer.id = frame.id;
        MessageBuffer.type = frame.type;
        MessageBuffer.length = (byte) frame.data.length;
        MessageBuffer.data = Arrays.copyOf(frame.data, 8);
        long millis = frame.micros / 1000;
        TimestampBuffer.millis = millis & 0xFFFFFFFFL;
        TimestampBuffer.millisOverflow = (short) (millis >>> 32);
        TimestampBuffer.micros = (short) (frame.micros % 1000);
        return TPCANStatus.PCAN_ERROR_OK;
    }

    /**
     * Starts the driver's thread, which raises a receive event when frames have arrived
     *
     * @return PCAN_ERROR_OK, or PCAN_ERROR_INITIALIZE when this PCANBasic does not hold the channel
     */
    public TPCANStatus SetRcvEvent(TPCANHandle event) {
        synchronized (PCANBasic.class) {
            if (owner != this) {
                return TPCANStatus.PCAN_ERROR_INITIALIZE;
            }
            arrivals.drainPermits();
            eventThread = new Thread(() -> {
                try {
                    while (true) {
                        arrivals.acquire();
                        arrivals.drainPermits();
                        RcvEventDispatcher.dispatchRcvEvent(event);
                    }
                } catch (InterruptedException e) {
                    // ResetRcvEvent ends the thread
                }
            }, "PCAN-Basic receive event");
            eventThread.setDaemon(true);
            eventThread.start();
            return TPCANStatus.PCAN_ERROR_OK;
        }
    }

    /**
     * Stops the driver's receive event thread
     *
     * @return PCAN_ERROR_OK, or PCAN_ERROR_INITIALIZE when this PCANBasic does not hold the channel
     */
    public TPCANStatus ResetRcvEvent(TPCANHandle event) {
        Thread stopped;
        synchronized (PCANBasic.class) {
            if (owner != this) {
                return TPCANStatus.PCAN_ERROR_INITIALIZE;
            }
            stopped = eventThread;
            eventThread = null;
        }
        if (stopped != null) {
            stopped.interrupt();
            try {
                // an event being handled ends before the channel can be released
                if (stopped != Thread.currentThread()) {
                    stopped.join();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return TPCANStatus.PCAN_ERROR_OK;
    }

    /**
     * Gives the text of a status
     *
     * @return PCAN_ERROR_OK
     */
    public TPCANStatus GetErrorText(TPCANStatus Error, short Language, StringBuffer Buffer) {
        Buffer.append(Error.text);
        return TPCANStatus.PCAN_ERROR_OK;
    }
}
