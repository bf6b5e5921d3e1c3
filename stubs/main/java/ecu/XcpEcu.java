package ecu;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Stand-in for the ECU on the CAN bus, an XCP slave, which cannot be had here. Both driver
 * stand-ins (PCAN-Basic and CAN-API2) hand it every frame written on their bus. It listens on
 * 0x665 and answers on 0x666 a little later, as an ECU does: CONNECT gets a positive response with
 * its communication parameters, DISCONNECT a positive response, any other command ERR_CMD_UNKNOWN.
 */
public final class XcpEcu {
    public static final int COMMAND_ID = 0x665;
    public static final int RESPONSE_ID = 0x666;
    private static final long ANSWER_DELAY_MS = 10;

    private static final ScheduledExecutorService ecu = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ECU stand-in");
        t.setDaemon(true);
        return t;
    });

    private XcpEcu() {
    }

    /**
     * Takes a frame from the bus; a command on COMMAND_ID is answered later through the bus.
     *
     * @param id     - frame ID
     * @param data   - frame data
     * @param length - number of data bytes
     * @param bus    - gets the answer's data, to be put on the bus with RESPONSE_ID
     */
    public static void receive(int id, byte[] data, int length, Consumer<byte[]> bus) {
        if (id != COMMAND_ID || length == 0) {
            return;
        }
        byte[] answer = answer(data[0] & 0xFF);
        ecu.schedule(() -> bus.accept(answer), ANSWER_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private static byte[] answer(int command) {
        switch (command) {
            case 0xFF: // CONNECT: resources, comm mode, MAX_CTO 8, MAX_DTO 8, protocol and transport layer version 1
                return new byte[] {(byte) 0xFF, 0x00, 0x00, 0x08, 0x08, 0x00, 0x01, 0x01};
            case 0xFE: // DISCONNECT
                return new byte[] {(byte) 0xFF};
            default: // ERR_CMD_UNKNOWN
                return new byte[] {(byte) 0xFE, 0x20};
        }
    }
}
