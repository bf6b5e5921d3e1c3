package peak.canapi2;

import ecu.XcpEcu;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.ToIntFunction;

/**
 * Stand-in for PEAK's CAN-API2 driver, which cannot be had here (its DLL is Windows-only). It holds
 * only what {@code CANAPI2} uses. The nets come from {@code /canapi2-nets.txt} on the class path.
 * Clients register, connect to nets and register ID ranges; a frame written on a net is queued, with
 * a driver timestamp, for every client connected to that net that registered its ID, and on the net
 * named "XCP" it also goes to the ECU stand-in, whose answer is put on the same net. The listener
 * thread calls {@code receivedMsg()} once for each frame queued for a client registered through this
 * object. As in the driver, output parameters land in the public fields.
 */
public class JNICANAPI2 {

    /** Told of each frame queued for the client. */
    public interface ReceiveListener {
        /** A frame has been queued for the client. */
        void receivedMsg();
    }

    private static final int OK = 0;
    private static final int ILL_CLIENT = 1;
    private static final int ILL_NET = 2;
    private static final int ILL_HW = 3;
    private static final int ILL_PARAM = 4;
    private static final int QUEUE_EMPTY = 5;

    private static final short NET_BAUDRATE = 7;
    private static final short NET_HW_HANDLE = 19;
    private static final short CLIENT_QUEUE_SIZE = 12;

    private record Net(byte number, String name, long baudrate, String hardware) {
        byte hw() {
            return hardware.isEmpty() ? 0 : number;
        }
    }

    private record Frame(byte net, TCANMsg msg, TCANTimestamp time) {
    }

    private static final class Client {
        final JNICANAPI2 owner;
        final Set<Byte> nets = new HashSet<>();
        final List<int[]> ranges = new ArrayList<>(); // {net, from, to}
        final Map<Integer, int[]> filters = new HashMap<>(); // index -> {code, mask}
        final Map<Short, Integer> params = new HashMap<>();
        final ArrayDeque<Frame> queue = new ArrayDeque<>();

        Client(JNICANAPI2 owner) {
            this.owner = owner;
        }

        boolean accepts(byte net, int id) {
            if (!nets.contains(net) || ranges.stream().noneMatch(r -> r[0] == net && r[1] <= id && id <= r[2])) {
                return false;
            }
            return filters.isEmpty() || filters.values().stream().anyMatch(c -> (id & c[1]) == (c[0] & c[1]));
        }

        void clear() {
            for (int i = 0; i < queue.size(); i++) {
                owner.arrivals.tryAcquire(); // withdraws the notification of a removed frame
            }
            queue.clear();
        }
    }

    private static final long START = System.nanoTime();
    private static final Map<Byte, Net> NETS = loadNets();
    private static final Map<Byte, Client> CLIENTS = new HashMap<>();
    private static byte nextClient = 1;

    public String lpszName;
    public int hWnd;
    public byte hClient;
    public byte hNet;
    public byte hRcvNet;
    public byte hHw;
    public String TextBuff;
    public long pBuff;
    public short wParam;
    public short pwBuffLen;
    public int dwValue;
    public int nExtended;
    public int dwAccCode;
    public int dwAccMask;
    public int dwFilterIndex;
    public int dwFilterMode;

    private final List<ReceiveListener> listeners = new CopyOnWriteArrayList<>();
    private final Semaphore arrivals = new Semaphore(0);
    private volatile Thread listener;

    private static Map<Byte, Net> loadNets() {
        Map<Byte, Net> nets = new HashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                JNICANAPI2.class.getResourceAsStream("/canapi2-nets.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null;) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split(";", -1);
                Net net = new Net(Byte.parseByte(f[0].trim()), f[1].trim(), Long.parseLong(f[2].trim()), f[3].trim());
                nets.put(net.number(), net);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return nets;
    }

    private static int withClient(byte client, ToIntFunction<Client> call) {
        synchronized (CLIENTS) {
            Client c = CLIENTS.get(client);
            return c == null ? ILL_CLIENT : call.applyAsInt(c);
        }
    }

    /**
     * Adds a listener that the listener thread tells of each frame queued for the client.
     *
     * @param l - the listener
     */
    public void addListener(ReceiveListener l) {
        listeners.add(l);
    }

    /**
     * Registers a client; its handle lands in {@code hClient}.
     *
     * @param name   - client name
     * @param wnd    - window handle (not used)
     * @param client - wanted handle, 0 for a new one
     * @return status, 0 when OK
     */
    public int CAN_RegisterClient(String name, int wnd, byte client) {
        synchronized (CLIENTS) {
            if (client == 0) {
                client = nextClient++;
            }
            CLIENTS.put(client, new Client(this));
            hClient = client;
            return OK;
        }
    }

    /**
     * Removes a client and its queued frames.
     *
     * @param client - client handle
     * @return status, 0 when OK
     */
    public int CAN_RemoveClient(byte client) {
        synchronized (CLIENTS) {
            Client c = CLIENTS.remove(client);
            if (c == null) {
                return ILL_CLIENT;
            }
            c.clear();
            return OK;
        }
    }

    /**
     * Puts the name of a net into {@code TextBuff}.
     *
     * @param net  - net number
     * @param buff - not used (the name lands in TextBuff)
     * @return status, 0 when OK
     */
    public int CAN_GetNetName(byte net, String buff) {
        Net n = NETS.get(net);
        if (n == null) {
            return ILL_NET;
        }
        TextBuff = n.name();
        return OK;
    }

    /**
     * Puts a parameter of a net into {@code pBuff}: 7 the baud-rate code, 19 the hardware handle.
     *
     * @param net   - net number
     * @param param - parameter number
     * @param buff  - not used (the value lands in pBuff)
     * @param len   - not used
     * @return status, 0 when OK
     */
    public int CAN_GetNetParam(byte net, short param, long buff, short len) {
        Net n = NETS.get(net);
        if (n == null) {
            return ILL_NET;
        }
        if (param == NET_BAUDRATE) {
            pBuff = n.baudrate();
        } else if (param == NET_HW_HANDLE) {
            pBuff = n.hw();
        } else {
            return ILL_PARAM;
        }
        return OK;
    }

    /**
     * Puts the name of a hardware into {@code TextBuff}.
     *
     * @param hw   - hardware handle
     * @param buff - not used (the name lands in TextBuff)
     * @return status, 0 when OK
     */
    public int CAN_GetHwName(byte hw, String buff) {
        for (Net n : NETS.values()) {
            if (hw != 0 && n.hw() == hw) {
                TextBuff = n.hardware();
                return OK;
            }
        }
        return ILL_HW;
    }

    /**
     * Connects a client to the net of that name; the net handle lands in {@code hNet}.
     *
     * @param client  - client handle
     * @param netName - net name
     * @param net     - not used (the handle lands in hNet)
     * @return status, 0 when OK
     */
    public int CAN_ConnectToNet(byte client, String netName, byte net) {
        return withClient(client, c -> {
            for (Net n : NETS.values()) {
                if (n.name().equals(netName)) {
                    c.nets.add(n.number());
                    hNet = n.number();
                    return OK;
                }
            }
            return ILL_NET;
        });
    }

    /**
     * Removes all frames queued for a client.
     *
     * @param client - client handle
     * @param net    - net handle (not used)
     * @return status, 0 when OK
     */
    public int CAN_RemoveAllMsgs(byte client, byte net) {
        return withClient(client, c -> {
            c.clear();
            return OK;
        });
    }

    /**
     * Sets a client parameter.
     *
     * @param client - client handle
     * @param param  - parameter number
     * @param value  - its value
     * @return status, 0 when OK
     */
    public int CAN_SetClientParam(byte client, short param, int value) {
        return withClient(client, c -> {
            c.params.put(param, value);
            return OK;
        });
    }

    /**
     * Puts a client parameter into {@code pBuff}: 12 the number of frames in the client's queue,
     * others the value set before.
     *
     * @param client - client handle
     * @param param  - parameter number
     * @param buff   - not used (the value lands in pBuff)
     * @param len    - not used
     * @return status, 0 when OK
     */
    public int CAN_GetClientParam(byte client, short param, long buff, short len) {
        return withClient(client, c -> {
            if (param == CLIENT_QUEUE_SIZE) {
                pBuff = c.queue.size();
            } else if (c.params.containsKey(param)) {
                pBuff = c.params.get(param);
            } else {
                return ILL_PARAM;
            }
            return OK;
        });
    }

    /**
     * Sets the client's only filter: IDs pass whose bits set in mask equal those of code.
     * The client's queue is cleared.
     *
     * @param client   - client handle
     * @param net      - net handle (not used)
     * @param extended - not used
     * @param code     - acceptance code
     * @param mask     - acceptance mask
     * @return status, 0 when OK
     */
    public int CAN_SetClientFilter(byte client, byte net, int extended, int code, int mask) {
        return CAN_SetClientFilterEx(client, net, 0, 0, extended, code, mask);
    }

    /**
     * Sets filter number index of the client: IDs pass that match any of its filters. The
     * client's queue is cleared.
     *
     * @param client   - client handle
     * @param net      - net handle (not used)
     * @param index    - filter index
     * @param mode     - not used
     * @param extended - not used
     * @param code     - acceptance code
     * @param mask     - acceptance mask
     * @return status, 0 when OK
     */
    public int CAN_SetClientFilterEx(byte client, byte net, int index, int mode, int extended, int code, int mask) {
        return withClient(client, c -> {
            c.filters.put(index, new int[] {code, mask});
            c.clear();
            return OK;
        });
    }

    /**
     * Registers the IDs from.ID .. to.ID for the client on a net it is connected to.
     *
     * @param client - client handle
     * @param net    - net handle
     * @param from   - frame with the first ID
     * @param to     - frame with the last ID
     * @return status, 0 when OK
     */
    public int CAN_RegisterMsg(byte client, byte net, TCANMsg from, TCANMsg to) {
        return withClient(client, c -> {
            if (!c.nets.contains(net)) {
                return ILL_NET;
            }
            c.ranges.add(new int[] {net, from.ID, to.ID});
            return OK;
        });
    }

    /**
     * Puts a frame on a net that the client is connected to.
     *
     * @param client - client handle
     * @param net    - net handle
     * @param msg    - the frame
     * @param time   - not used (the frame goes out at once)
     * @return status, 0 when OK
     */
    public int CAN_Write(byte client, byte net, TCANMsg msg, TCANTimestamp time) {
        int res = withClient(client, c -> c.nets.contains(net) ? OK : ILL_NET);
        if (res == OK) {
            transmit(NETS.get(net), msg.ID, msg.MSGTYPE, msg.DATA, msg.LEN);
        }
        return res;
    }

    private static void transmit(Net net, int id, byte type, byte[] data, int length) {
        TCANMsg m = new TCANMsg();
        m.ID = id;
        m.MSGTYPE = type;
        m.LEN = (byte) length;
        System.arraycopy(data, 0, m.DATA, 0, length);
        synchronized (CLIENTS) {
            for (Client c : CLIENTS.values()) {
                if (c.accepts(net.number(), id)) {
                    c.queue.add(new Frame(net.number(), m, now()));
                    c.owner.arrivals.release();
                }
            }
        }
        if (net.name().equals("XCP")) {
            XcpEcu.receive(id, m.DATA, length,
                    answer -> transmit(net, XcpEcu.RESPONSE_ID, (byte) 0, answer, answer.length));
        }
    }

    /**
     * Takes the client's oldest queued frame into msg and time; its net lands in {@code hRcvNet}.
     *
     * @param client - client handle
     * @param msg    - gets the frame
     * @param net    - not used (the net lands in hRcvNet)
     * @param time   - gets the frame's timestamp
     * @return status, 0 when OK
     */
    public int CAN_Read(byte client, TCANMsg msg, byte net, TCANTimestamp time) {
        return withClient(client, c -> {
            Frame f = c.queue.poll();
            if (f == null) {
                return QUEUE_EMPTY;
            }
            msg.ID = f.msg().ID;
            msg.MSGTYPE = f.msg().MSGTYPE;
            msg.LEN = f.msg().LEN;
            System.arraycopy(f.msg().DATA, 0, msg.DATA, 0, 8);
            time.MILLIS = f.time().MILLIS;
            time.MILLIS_OVERFLOW = f.time().MILLIS_OVERFLOW;
            time.MICROS = f.time().MICROS;
            hRcvNet = f.net();
            return OK;
        });
    }

    /**
     * Fills time with the driver time.
     *
     * @param time - gets the driver time
     * @return status, 0 when OK
     */
    public int CAN_GetSystemTime(TCANTimestamp time) {
        TCANTimestamp t = now();
        time.MILLIS = t.MILLIS;
        time.MILLIS_OVERFLOW = t.MILLIS_OVERFLOW;
        time.MICROS = t.MICROS;
        return OK;
    }

    private static TCANTimestamp now() {
        long micros = (System.nanoTime() - START) / 1000;
        long millis = micros / 1000;
        TCANTimestamp t = new TCANTimestamp();
        t.MILLIS = millis & 0xFFFFFFFFL;
        t.MILLIS_OVERFLOW = (int) (millis >>> 32);
        t.MICROS = (int) (micros % 1000);
        return t;
    }

    /**
     * Starts the daemon thread that calls {@code receivedMsg()} on the listeners once for each frame
     * queued for a client registered through this object.
     *
     * @return status, 0 when OK
     */
    public int CAN_StartListener() {
        if (listener == null) {
            Thread t = new Thread(this::listen, "CAN-API2 listener");
            t.setDaemon(true);
            listener = t;
            t.start();
        }
        return OK;
    }

    private void listen() {
        try {
            while (listener == Thread.currentThread()) {
                if (arrivals.tryAcquire(10, TimeUnit.MILLISECONDS)) {
                    for (ReceiveListener l : listeners) {
                        l.receivedMsg();
                    }
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Stops the listener thread.
     *
     * @return status, 0 when OK
     */
    public int CAN_StopListener() {
        listener = null;
        return OK;
    }

    /**
     * Gives a short text for a status.
     *
     * @param status - status of a call
     * @return its text
     */
    public String outErrorMessage(int status) {
        switch (status) {
            case OK:
                return "OK";
            case ILL_CLIENT:
                return "Unknown client";
            case ILL_NET:
                return "Unknown net";
            case ILL_HW:
                return "Unknown hardware";
            case ILL_PARAM:
                return "Unknown parameter";
            case QUEUE_EMPTY:
                return "Receive queue empty";
            default:
                return "Unknown status " + status;
        }
    }
}
