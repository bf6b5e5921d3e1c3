/*
 * Runs XCPonCANBasic against the CAN channel: starting and refusing a second link, sending frames,
 * waiting for an XCP response, decoding frames with DBCs, closing, and timestamp arithmetic.
 * DbcManager and the CurrentConfig session are shared by every test, so each test ends by closing
 * the link and removing all DBCs.
 */
package XCP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import can.CanMessage;
import can.CanSignal;
import can.DbcManager;
import can.DbcManagerListener;
import can.DbcObject;

import datahandling.CurrentConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import peak.can.basic.TPCANTimestamp;

public class XCPonCANBasicTest {
	private final XCPonCANBasic xcp = new XCPonCANBasic();

	@After
	public void tearDown() {
		xcp.closeConnection();
		DbcManager.removeAllDbcs();
	}

	private static CanSignal addSignal(int id, CanSignal signal) {
		DbcObject dbc = new DbcObject("test");
		CanMessage message = new CanMessage(id, "Message" + id, 8);
		message.addSignal(signal);
		dbc.addMessage(message);
		DbcManager.addDbc(dbc);
		return signal;
	}

	/**
	 * Sleeps so sent frames can come back through the receive path, then waits for an empty task
	 * on the Swing event thread, so work queued there earlier has finished before the asserts.
	 */
	private static void waitForFrames() throws Exception {
		Thread.sleep(300);
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	@Test
	public void startConnectsAndHeldChannelRefusesSecondLink() {
		assertTrue(xcp.startXCP());
		XCPonCANBasic second = new XCPonCANBasic();
		assertFalse(second.startXCP());
		// The first link holds the channel, so the second start is expected to fail with that text
		// as its last error.
		assertTrue(second.getError().contains("Please close all other applications"));
		assertTrue(xcp.sendCanMessage(0x123, new byte[] { 1 }, false));
	}

	@Test
	public void commandOnXcpTxIdWaitsForTheResponse() throws Exception {
		assertTrue(xcp.startXCP());
		// The test expects a frame on the command id 0x665 to set XCP_waiting, and the reply read
		// back to clear it.
		assertTrue(xcp.sendCanMessage(0x665, new byte[] { (byte) 0xFF }, false));
		assertTrue(xcp.XCP_waiting);
		waitForFrames();
		assertFalse(xcp.XCP_waiting);
	}

	@Test
	public void sendCanMessageNeedsLinkAndAtMostEightBytes() {
		assertFalse(xcp.sendCanMessage(0x100, new byte[] { 1 }, false));
		assertTrue(xcp.startXCP());
		assertTrue(xcp.sendCanMessage(0x100, new byte[] { 1 }, false));
		// Nine data bytes exceed a CAN frame's eight; the driver's error text is expected to
		// become the last error.
		assertFalse(xcp.sendCanMessage(0x100, new byte[9], false));
		assertEquals("PCAN-USB: Invalid parameter value", xcp.getError());
	}

	@Test
	public void receivedFramesAreDecodedWithLoadedDbcs() throws Exception {
		// Start bit 4, length 12: bytes 0x30, 0x12 read little-endian give 0x1230, shifted right
		// by 4 gives 0x123, so the value is 291 × 0.5 − 10 = 135.5. Id 0x101 is in no DBC, so only
		// one signal update is expected.
		CanSignal rpm = addSignal(0x100, new CanSignal("rpm", 4, 12, 0.5, -10));
		AtomicInteger updates = new AtomicInteger();
		DbcManager.addDbcContainerListener(new DbcManagerListener() {
			public void dbcUpdate() {
			}

			public void signalUpdate() {
				updates.incrementAndGet();
			}
		});
		long start = System.nanoTime();
		assertTrue(xcp.startXCP());
		xcp.sendCanMessage(0x100, new byte[] { 0x30, 0x12 }, false);
		xcp.sendCanMessage(0x101, new byte[] { 0x30, 0x13 }, false);
		waitForFrames();
		assertEquals(0x123 * 0.5 - 10, rpm.getValue(), 0);
		// The timestamp must be above zero and below the microseconds elapsed since the test
		// began.
		assertTrue(rpm.getTimestamp() > 0 && rpm.getTimestamp() < (System.nanoTime() - start) / 1000);
		assertEquals(1, updates.get());
	}

	@Test
	public void closeSendsDisconnectStopsSessionAndFreesChannel() throws Exception {
		// The test expects closeConnection to send DISCONNECT, 0xFE, on 0x665, which this signal
		// decodes from the frame read back; it also expects the CAN data session to stop and the
		// channel to be free for another link.
		CanSignal command = addSignal(0x665, new CanSignal("command", 0, 8, 1, 0));
		assertTrue(xcp.startXCP());
		assertTrue(xcp.closeConnection());
		waitForFrames();
		assertEquals(0xFE, command.getValue(), 0);
		assertFalse(CurrentConfig.getInstance().getCan().isRunning());
		XCPonCANBasic other = new XCPonCANBasic();
		assertTrue(other.startXCP());
		other.closeConnection();
	}

	/**
	 * Fills the driver timestamp's private fields through reflection to build exact times.
	 */
	private static TPCANTimestamp timestamp(long millis, int overflow, int micros) throws Exception {
		TPCANTimestamp timestamp = new TPCANTimestamp();
		Object[][] fields = { { "millis", millis }, { "millisOverflow", (short) overflow }, { "micros", (short) micros } };
		for (Object[] field : fields) {
			Field f = TPCANTimestamp.class.getDeclaredField((String) field[0]);
			f.setAccessible(true);
			f.set(timestamp, field[1]);
		}
		return timestamp;
	}

	@Test
	public void timestampsCountOnPastTheMillisecondWrap() throws Exception {
		Method calculate = XCPonCANBasic.class.getDeclaredMethod("calculateTimeStamp", TPCANTimestamp.class);
		calculate.setAccessible(true);
		// With the offset at 0, the first frame is expected to be time zero: 0xFFFFFFFF ms and 500
		// µs give 0. The next reads 1 ms with one wrap of the 32-bit counter, so 2^32 + 1 ms,
		// which is 1 ms and 500 µs later: 1500.
		CurrentConfig.getInstance().setTimeOffset(0);
		assertEquals(0L, calculate.invoke(xcp, timestamp(0xFFFFFFFFL, 0, 500)));
		assertEquals(1500L, calculate.invoke(xcp, timestamp(1, 1, 0)));
	}
}
