package nl.evnotro.hantune.scripting.jython;

import ErrorLogger.AppendToLogfile;
import HANtune.HANtune_2;

import nl.evnotro.hantune.scripting.Interpreter;
import nl.evnotro.hantune.scripting.Script;

import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

/**
 * Runs a script file with Jython on a thread of its own. After the file has run, each object of
 * the script that implements JythonEntryPoint gets the running HANtune_2.
 */
public class JythonInterpreter implements Interpreter {

    private final PythonInterpreter python = new PythonInterpreter();
    private Thread thread;

    /**
     * Runs the script's file on a new thread; the script is running until the thread ends
     */
    @Override
    public synchronized void interpret(Script script) {
        script.setRunning(true);
        thread = new Thread(() -> {
            try {
                python.execfile(script.getPath());
                // values() is a list, so an entry point may add names to the script while it runs
                for (PyObject value : python.getLocals().invoke("values").asIterable()) {
                    Object entryPoint = value.__tojava__(JythonEntryPoint.class);
                    if (entryPoint instanceof JythonEntryPoint) {
                        ((JythonEntryPoint) entryPoint).setHANtune(HANtune_2.getInstance());
                    }
                }
            } catch (Exception e) {
                AppendToLogfile.appendError(Thread.currentThread(), e);
                System.err.println("Script " + script.getName() + " failed:\n" + e);
            } finally {
                script.setRunning(false);
            }
        }, script.getName());
        thread.start();
    }

    /**
     * Interrupts the script's thread
     */
    @Override
    public synchronized void interrupt(Script script) {
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Makes a value visible to the script under its name
     */
    @Override
    public void set(String name, Object value) {
        python.set(name, value);
    }
}
