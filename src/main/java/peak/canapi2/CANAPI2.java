package peak.canapi2;

import ErrorLogger.AppendToLogfile;
import ErrorLogger.defaultExceptionHandler;

import java.awt.EventQueue;

/**
 * Console test harness. Constructing it registers the receive callback and then runs
 * testConnection, returning only when the test finishes.
 */
public class CANAPI2 {
    private JNICANAPI2 p;
    private final String clientName = "HANtune";

    public CANAPI2() {
        // p is assigned only here, so the null checks in the helpers do not trigger after
        // construction.
        p = new JNICANAPI2();

        // Wired before testConnection so that frames received during the test reach
        // processRcvEvent.
        p.addListener(new JNICANAPI2.ReceiveListener() {

            @Override
            public void receivedMsg() {
                processRcvEvent();
            }
        });

        testConnection();
    }

    /**
     * Register the client with the can api2 driver. Needs to be done before any other actions are taken.
     *
     * @param clientID
     * @return int containing the error status found in JNICANAPI2. Zero id expected.
     */
    private int registerClient(byte clientID) {
        int res = 0;

        if (p != null) {
            // The name and handles are stored in p before the call; later calls such as
            // removeClient and processRcvEvent read p.hClient.
            p.lpszName = clientName;
            p.hWnd = 0;
            p.hClient = clientID;
            res = p.CAN_RegisterClient(p.lpszName, p.hWnd, p.hClient);
        }
        return res;
    }

    /**
     * Remove the client from the can api2 driver.
     *
     * @param clientID
     * @return int containing the error status found in JNICANAPI2. Zero id expected.
     */
    private int removeClient(byte clientID) {
        int res = 0;

        if (p != null) {
            p.hClient = clientID;
            res = p.CAN_RemoveClient(clientID);
        }
        return res;
    }

    /**
     * Retrieves the symbolic name of a CAN driver session. This name can be set up in the Kvaser Drivers for
     * Windows driver control panel. There is a default name on all sessions, which is shown in the CAN API for
     * Windows dialog. In any other operating system, such as Linux 2.4 / 2.6, there is no such function and the
     * returned string is always "" (empty).
     *
     * @param netID
     * @return String containing the symbolic name of a CAN driver session.
     */
    private String getNetName(byte netID) {
        int res = 0;
        String name = "";

        if (p != null) {
            p.TextBuff = "";
            res = p.CAN_GetNetName(netID, p.TextBuff);
            if (res == 0) {
                name = p.TextBuff;
            }
        }
        return name;
    }

    /**
     * Iterates over all possible netIDs and fetches their names if they have one.
     *
     * @return Array of Strings containing all symbolic names of found drivers.
     */
    private String[] getNetNames() {
        // Sized 17 so net IDs 1 to 16 index directly. Slot 0 stays null, and all slots stay null
        // when p is null.
        String[] names = new String[17];

        if (p != null) {
            for (byte i = 1; i < names.length; i++) {
                names[i] = getNetName(i);
            }
        }
        return names;
    }

    /**
     * Retrieves the nominal baudrate from the specified net. Only works if underlying driver is a
     * Kvaser Kcan driver. Otherwise returns User specific bitrate.
     *
     * @param netID
     * @return long containing the nominal baudrate. The information returned is similar
     *         to the one in the canBUSPARAM_BITRATE parameter set at channel initialization.
     *         The bitrate value is set in the upper word of the parameter.
     */
    private long getNetBaudrate(byte netID) {

        int res=0;
        long br = 0;

        if (p != null) {
            p.pBuff = 0;
            res = p.CAN_GetNetParam(netID, (short) 7, p.pBuff, (short) 0);

            // A failed query returns 0, which getBaudrateString shows as "User (0x0)".
            if (res == 0) {
                br = p.pBuff;
            }
        }
        return br;
    }

    /**
     * Just returns string of given baudrate.
     *
     * @param br
     * @return String of baudrate.
     */
    private String getBaudrateString(long br) {
        // Only these nine values have names; anything else is shown in hex, e.g. 300 gives "User
        // (0x12c)".
        if(br == 20) {
            return "1 MBit/sec";
        }
        else if (br == 28) {
            return "500 KBit/sec";
        }
        else if (br == 284) {
            return "250 KBit/sec";
        }
        else if (br == 796) {
            return "125 KBit/sec";
        }
        else if (br == 17199) {
            return "100 KBit/sec";
        }
        else if (br == 18223) {
            return "50 KBit/sec";
        }
        else if (br == 21295) {
            return "20 KBit/sec";
        }
        else if (br == 26415) {
            return "10 KBit/sec";
        }
        else if (br == 32639) {
            return "5 KBit/sec";
        }
        return "User (0x" + Long.toHexString(br) + ")";
    }

    /**
     * Iterates over all possible netIDs and fetches their baudrates if they have one.
     *
     * @return Array of Longs containing all baudrates of found drivers.
     */
    private long[] getNetBaudrates() {
        // Slot 0 and any net whose query fails stay 0.
        long[] br = new long[17];

        if(p != null) {
            for (byte i = 1; i < br.length; i++) {
                br[i] = getNetBaudrate(i);
            }
        }
        return br;
    }

    /**
     * Returns the hardware handle for the channel connected to the net.
     *
     * @param netID
     * @return byte specifying hardware ID.
     */
    private byte getHardwareHandleFromNet(byte netID) {
        int res = 0;
        // A failed query leaves 0, which getHardwareName reports as "Internal".
        byte hw = 0;

        if (p != null) {
            p.pBuff = 0;
            res = p.CAN_GetNetParam(netID, (short) 19, p.pBuff, (short) 0);

            if (res == 0) {
                // Keeps only the low 8 bits of the buffer.
                hw = (byte) p.pBuff;
            }
        }
        return hw;
    }

    /**
     * Returns the symbolic name associated with the hardware CAN channel.
     *
     * @param hwID
     * @return String containing the symbolic name of a CAN driver session.
     */
    private String getHardwareName(byte hwID) {
        int res = 0;
        String name = "";

        // Handle 0 is answered without asking the driver.
        if (hwID == 0) {
            return "Internal";
        }
        if (p != null) {
            p.TextBuff = "";
            res = p.CAN_GetHwName(hwID, p.TextBuff);

            if (res == 0) {
                name = p.TextBuff;
            }
        }
        return name;
    }

    /**
     * Returns the symbolic name associated with the hardware CAN channel connected to the net.
     *
     * @param netID
     * @return String containing the symbolic name of a CAN driver session.
     */
    private String getHardwareNameFromNet(byte netID) {
        return getHardwareName(getHardwareHandleFromNet(netID));
    }

    /**
     * Sets the ID filter for incoming messages, matching will include all bits set at code
     * where the corresponding bit is set at mask. An immediate clearing of the receive queue
     * is performed to ensure only the desired messages are transmitted further. Subsequent calls
     * with call fail if more than one call at a time is performed since only one definition is
     * allowed.
     *
     * A standard 11 bit CAN-ID is contained in bit 0 to 10, a extended 29 CAN-ID in bit 0 to 28.
     * an example: to accept all incoming messages whose CAN-ID begins with 11010 from a 11 bit
     * CAN tree enter code = 0x680 and mask = 0x7F8 (all bits except the last three set to 1).
     *
     * It is an error to call this function unless either CANOPEN_INCOMING or CANOPEN_BOTH is in
     * opmode in the call to canConnectToNet().
     *
     * @param code
     * @return int containing the error status found in JNICANAPI2. Zero id expected.
     */
    private int setClientFilterIncoming(int code) {
        int res = 0;

        if (p != null) {
            // Acts on whatever client and net handles p currently holds.
            p.nExtended = 0;
            p.dwAccCode = code;
            p.dwAccMask = 0;
            res = p.CAN_SetClientFilter(p.hClient, p.hNet, p.nExtended, p.dwAccCode, p.dwAccMask);
        }
        return res;
    }

    /**
     * Sets the ID filter for incoming messages, matching will include all bits set at code
     * where the corresponding bit is set at mask. An immediate clearing of the receive queue
     * is performed to ensure only the desired messages are transmitted further. Subsequent calls
     * with call fail if more than one call at a time is performed since only one definition is
     * allowed.
     *
     * A standard 11 bit CAN-ID is contained in bit 0 to 10, a extended 29 CAN-ID in bit 0 to 28.
     * an example: to accept all incoming messages whose CAN-ID begins with 11010 from a 11 bit
     * CAN tree enter code = 0x680 and mask = 0x7F8 (all bits except the last three set to 1).
     *
     * It is an error to call this function unless either CANOPEN_INCOMING or CANOPEN_BOTH is in
     * opmode in the call to canConnectToNet().
     *
     * clientMsgFilterIncomingEx works exactly like canClientMsgFilterIncoming, but contains
     * a filter index (ie. more than one filter is allowed).
     *
     * @param code
     * @return int containing the error status found in JNICANAPI2. Zero id expected.
     */
    private int setClientFilterIncomingEx(int code) {
        int res = 0;

        if (p != null) {
            p.dwFilterIndex = 0;
            p.dwFilterMode = 0;
            p.nExtended = 0;
            p.dwAccCode = code;
            p.dwAccMask = 0;
            res = p.CAN_SetClientFilterEx(p.hClient, p.hNet, p.dwFilterIndex, p.dwFilterMode, p.nExtended, p.dwAccCode, p.dwAccMask);
        }
        return res;
    }

    /**
     * Returns various parameters for the client side.
     *
     * @param param
     * @return long value of returned attribute.
     */
    private long getClientParam(short param) {

        int res = 0;
        long buff = 0;

        if (p!=null) {
            p.wParam = param;
            p.pwBuffLen = 0;
            res = p.CAN_GetClientParam(p.hClient, p.wParam, p.pBuff, p.pwBuffLen);

            // A failed query also returns 0, so a real 0 cannot be told apart from an error.
            if (res == 0) {
                buff = p.pBuff;
            }
        }
        return buff;
    }

    /**
     * Sets various parameters for the client side.
     *
     * @param param
     * @param value
     * @return int containing the error status found in JNICANAPI2. Zero id expected.
     */
    private int setClientParam(short param, int value) {
        int res = 0;

        if (p != null) {
            p.wParam = param;
            p.dwValue = value;
            res = p.CAN_SetClientParam(p.hClient, p.wParam, p.dwValue);
        }
        return res;
    }

    public void processRcvEvent() {

        long queue_size = getClientParam((short) 12);
        System.out.println("processRcvEvent fired in CANAPI2: " + queue_size);

        TCANTimestamp rcv_time = new TCANTimestamp();
        TCANMsg rcv_msg = new TCANMsg();

        // Zeroing first makes a failed read print 0 bytes.
        rcv_msg.ID = 0;
        rcv_msg.MSGTYPE = 0;
        rcv_msg.LEN = 0;
        rcv_msg.DATA[0] = 0;
        rcv_msg.DATA[1] = 0;
        rcv_msg.DATA[2] = 0;
        rcv_msg.DATA[3] = 0;
        rcv_msg.DATA[4] = 0;
        rcv_msg.DATA[5] = 0;
        rcv_msg.DATA[6] = 0;
        rcv_msg.DATA[7] = 0;

        // Each event reads only one message from the client queue.
        int res = p.CAN_Read(p.hClient, rcv_msg, p.hRcvNet, rcv_time);

        // Masking with 0xff prints bytes unsigned: (byte)0xFF prints "ff" rather than "ffffffff".
        // Only the first two data bytes are shown.
        System.out.println("Message: " + p.outErrorMessage(res) + " "  + Integer.toHexString(rcv_msg.DATA[0] & 0xff) + " "  + Integer.toHexString(rcv_msg.DATA[1] & 0xff));

        try {
            // Pauses 1 ms after every received event.
            Thread.sleep(1);
        } catch(Exception e) {
            AppendToLogfile.appendError(Thread.currentThread(), e);
        }
    }

    /**
     * Registers the client, lists the available nets and exchanges test messages on the "XCP" net.
     */
    public void testConnection() {
        try {
            // Client ID 0 is requested; later calls use whatever p.hClient then holds.
            int res = registerClient((byte)0);
            System.out.println("Register client: " + p.outErrorMessage(res));

            // Uses the same net range, 1 to 16, as getNetNames.
            for (byte i = 1; i < 17; i++) {
                String name = getNetName(i);
                if (!name.equals("")) {
                    System.out.print(name + " [ ");
                    System.out.print(" baudrate: " + getBaudrateString(getNetBaudrate(i)));
                    System.out.print(" hardware: " + getHardwareNameFromNet(i) + " ]\n");
                }

                // Checked for every net, independent of the listing above. Each net named "XCP"
                // adds about 7.2 s: two writes 100 ms apart plus a 7000 ms wait.
                if(name.equals("XCP")) {
                    res = p.CAN_ConnectToNet(p.hClient, name, p.hNet);
                    System.out.println("Connection: " + p.outErrorMessage(res) + " " + p.hNet);

                    // Clears queued messages before registering and sending.
                    p.CAN_RemoveAllMsgs(p.hClient, p.hNet);

                    setClientParam((short) 56, 1);

                    TCANMsg msg1 = new TCANMsg();
                    msg1.ID = 0x666;
                    msg1.MSGTYPE = 0x00;
                    TCANMsg msg2 = new TCANMsg();
                    msg2.ID = 0x666;
                    msg2.MSGTYPE = 0x00;
                    res = p.CAN_RegisterMsg(p.hClient, p.hNet, msg1, msg2);
                    System.out.println("RegisterMsg: " + p.outErrorMessage(res));

                    res = p.CAN_StartListener();
                    System.out.println("Start listener: " + p.outErrorMessage(res));

                    // The timestamp is fetched once, and the same object is passed to both writes.
                    TCANTimestamp SendTime = new TCANTimestamp();
                    res = p.CAN_GetSystemTime(SendTime);
                    TCANMsg MsgBuff = new TCANMsg();
                    // Sends two frames with ID 0x665, length 2 and data FF 00.
                    for(int k = 0; k < 2; k++) {
                        MsgBuff.ID = 0x665;
                        MsgBuff.MSGTYPE = 0x00;
                        MsgBuff.LEN = 2;
                        MsgBuff.DATA[0] = (byte)0xFF;
                        MsgBuff.DATA[1] = (byte)0x00;
                        res = p.CAN_Write(p.hClient, p.hNet, MsgBuff, SendTime);
                        System.out.println("Send message: " + p.outErrorMessage(res) + " [ hClient: " + p.hClient + " hNet: " + p.hNet + " MILLIS:  "  + SendTime.MILLIS + " MILLIS_OVERFLOW:  " + SendTime.MILLIS_OVERFLOW + " MICROS:  " + SendTime.MICROS + " hHw: " + p.hHw + " ]");
                        Thread.sleep(100);
                    }

                    // Keeps the listener running so incoming frames are handled by processRcvEvent
                    // before it is stopped.
                    Thread.sleep(7000);

                    res = p.CAN_StopListener();
                    System.out.println("Stop listener: " + p.outErrorMessage(res));
                }
            }
            // Reached only when nothing above throws; an exception, including an interrupted
            // sleep, skips client removal.
            removeClient(p.hClient);
        } catch (Exception e) {
            AppendToLogfile.appendError(Thread.currentThread(), e);
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        // The constructor runs the whole test on the event dispatch thread, so its sleeps block
        // that thread.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Set on the event dispatch thread before the constructor runs.
                Thread.currentThread().setUncaughtExceptionHandler(new defaultExceptionHandler());
                new CANAPI2();
            }
        });
    }
}
