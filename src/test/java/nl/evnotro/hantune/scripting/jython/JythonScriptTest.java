/*
 * Writes small Jython scripts to temporary files and runs them through JythonScript: names set on
 * the interpreter, entry points receiving the program, logging of a failing script, stopping a
 * sleeping one, and the factory's refusal of an unknown script type.
 */
package nl.evnotro.hantune.scripting.jython;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import HANtune.HANtune_2;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.evnotro.hantune.scripting.InterpreterFactory;
import nl.evnotro.hantune.scripting.Script;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JythonScriptTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private JythonScript script(String code) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), code.getBytes());
        return new JythonScript(file.getPath());
    }

    private static void waitForEnd(Script script) throws InterruptedException {
        // Polls at most 100 times 100 ms, ten seconds, then fails if the script still runs.
        for (int i = 0; i < 100 && script.isRunning(); i++) {
            Thread.sleep(100);
        }
        assertFalse(script.isRunning());
    }

    @Test
    public void scriptSeesSetValuesAndEntryPointGetsProgram() throws Exception {
        // The script adds given while it runs; only after the file has run does the interpreter
        // find main as a JythonEntryPoint and call setHANtune, so the program comes second in the
        // list.
        JythonScript script = script("from nl.evnotro.hantune.scripting.jython import JythonEntryPoint\n"
                + "class Main(JythonEntryPoint):\n"
                + "    def setHANtune(self, hantune):\n"
                + "        result.add(hantune)\n"
                + "result.add(given)\n"
                + "main = Main()\n");
        List<Object> result = new ArrayList<>();
        // Set before start so both names exist when the file runs.
        script.getInterpreter().set("result", result);
        script.getInterpreter().set("given", "value");
        script.start();
        waitForEnd(script);
        assertEquals(Arrays.asList("value", HANtune_2.getInstance()), result);
    }

    @Test
    public void failingScriptIsLoggedAndEnds() throws Exception {
        JythonScript script = script("raise ValueError('broken script')\n");
        script.start();
        waitForEnd(script);
        // The interpreter's catch logs the exception with appendError, so the Python message is
        // expected in errorlog.txt.
        assertTrue(new String(Files.readAllBytes(Paths.get("errorlog.txt"))).contains("broken script"));
    }

    @Test
    public void stopEndsSleepingScript() throws Exception {
        JythonScript script = script("import time\ntime.sleep(60)\n");
        script.start();
        // Half a second lets the script reach its sleep; the test expects the interrupt from stop
        // to end that sleep, and the finally block to clear running.
        Thread.sleep(500);
        assertTrue(script.isRunning());
        script.stop();
        waitForEnd(script);
    }

    @Test(expected = UnsupportedOperationException.class)
    public void factoryRefusesUnknownType() {
        // Script is no concrete script type, so the factory is expected to throw.
        InterpreterFactory.getInterpreter(Script.class);
    }
}
