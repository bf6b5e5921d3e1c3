/*
 * Checks that ScriptedSignal notifies value and state listeners and how it writes a value as bits
 * and hex.
 */
package nl.evnotro.hantune.scripting;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ScriptedSignalTest {

    @Test
    public void listenersGetValuesAndStates() {
        ScriptedSignal signal = new ScriptedSignal("speed");
        List<Object> updates = new ArrayList<>();
        signal.addListener((value, timestamp) -> updates.add(value + "@" + timestamp));
        signal.addStateListener(() -> updates.add("state " + signal.isActive()));
        signal.setValueAndTime(3.5, 1000);
        signal.setActive(false);
        signal.setValue(4);
        // setValue is expected to keep the last timestamp, 1000, and the state listener fires only
        // on setActive.
        assertEquals(Arrays.asList("3.5@1000", "state false", "4.0@1000"), updates);
    }

    @Test
    public void bitAndHexStringsTruncateToWholeNumbers() {
        ScriptedSignal signal = new ScriptedSignal("speed");
        // 5.9 is cut to 5, which is 101 in binary; −1 as 64-bit two's complement is sixteen f's.
        assertEquals("101", signal.getBitString(5.9));
        assertEquals("ffffffffffffffff", signal.getHexString(-1));
    }
}
