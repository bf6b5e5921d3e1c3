/*
 * Builds a CANAPI2 while capturing what it prints, then checks the listed nets and the ECU's
 * answers.
 */
package peak.canapi2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class CANAPI2Test {

    @Test
    public void listsNetsAndPrintsTheEcuAnswers() {
        PrintStream original = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        // The original stream is restored in finally so a failing constructor does not leave later
        // output going into the buffer.
        try {
            new CANAPI2();
        } finally {
            System.setOut(original);
        }
        String out = captured.toString();

        // The whole output is the assert message, so a failure shows what was printed.
        assertTrue(out, out.contains("XCP [  baudrate: 500 KBit/sec hardware: PCAN-USB 1 ]"));
        assertTrue(out, out.contains("Body [  baudrate: 125 KBit/sec hardware: PCAN-USB 2 ]"));
        assertTrue(out, out.contains("Loopback [  baudrate: 1 MBit/sec hardware: Internal ]"));
        // the ECU's two CONNECT answers
        assertEquals(out, 2, Arrays.stream(out.split("\\R")).filter(l -> l.startsWith("Message: ") && l.contains(" ff ")).count());
    }
}
