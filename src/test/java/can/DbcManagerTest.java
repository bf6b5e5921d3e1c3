/*
 * Checks DbcManager's lookups across several DBCs and CanMessage's id type and sending node. The
 * helper builds messages of 8-bit signals at bit 0 and adds them to a DBC, which becomes their
 * parent.
 */
package can;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class DbcManagerTest {

	@After
	public void tearDown() {
		DbcManager.removeAllDbcs();
	}

	private static CanMessage message(DbcObject dbc, int id, String name, String... signals) {
		CanMessage message = new CanMessage(id, name, 8);
		for (String signal : signals)
			message.addSignal(new CanSignal(signal, 0, 8, 1, 0));
		dbc.addMessage(message);
		return message;
	}

	@Test
	public void lookupsAcrossDbcsFirstAddedWins() {
		DbcObject one = new DbcObject("one");
		DbcObject two = new DbcObject("two");
		CanMessage engine = message(one, 0x10, "Engine", "rpm", "torque");
		CanMessage engine2 = message(two, 0x20, "Engine", "rpm");
		CanMessage brake = message(two, 0x10, "Brake", "pressure");
		int[] updates = { 0 };
		DbcManager.addDbcContainerListener(new DbcManagerListener() {
			public void dbcUpdate() {
				updates[0]++;
			}

			public void signalUpdate() {
			}
		});
		DbcManager.addDbc(one);
		DbcManager.addDbc(two);

		// Both DBCs hold a message named Engine and one with id 0x10; each lookup is expected to
		// return the match from the DBC added first.
		assertSame(engine, DbcManager.getMessageByName("Engine"));
		assertSame(engine, DbcManager.getMessageById(0x10));
		assertSame(engine2, DbcManager.getMessageById(0x20));
		assertSame(engine.getSignalByName("rpm"), DbcManager.getSignalByName("rpm"));
		assertSame(two, DbcManager.getDbcOfMessage(brake));
		// Siblings are expected to be every message of the same DBC in order, brake itself
		// included.
		assertEquals(Arrays.asList(engine2, brake), brake.getSiblings());
		// Names come DBC by DBC and message by message, with the duplicate rpm kept.
		assertArrayEquals(new String[] { "rpm", "torque", "rpm", "pressure" }, DbcManager.getAllSignalNames());

		// Without "one", lookups fall through to "two", and torque, held only by "one", is gone.
		DbcManager.removeDbc("one");
		assertSame(engine2, DbcManager.getMessageByName("Engine"));
		assertSame(brake, DbcManager.getMessageById(0x10));
		assertNull(DbcManager.getSignalByName("torque"));
		// Two adds and one removal give three DBC updates.
		assertEquals(3, updates[0]);
	}

	@Test
	public void idTypeAndSendingNode() {
		CanMessage normal = new CanMessage(0x7FF, "Normal", 8);
		normal.setSendingNode("Vector__XXX");
		CanMessage extended = new CanMessage(0x800, "Extended", 8);
		extended.setSendingNode("ECU");
		// 0x7FF is the largest 11-bit id, so 0x800 is expected to be extended; the first node name
		// is expected to read back as empty.
		assertEquals("normal", normal.getIdType());
		assertEquals("extended", extended.getIdType());
		assertEquals("", normal.getSendingNode());
		assertEquals("ECU", extended.getSendingNode());
	}
}
