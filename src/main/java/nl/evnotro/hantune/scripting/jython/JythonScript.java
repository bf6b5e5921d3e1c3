/*
 * Pairs a script file's path with the interpreter that InterpreterFactory gives for
 * JythonScript.class, and hands start and stop to it. isRunning reports the flag set through
 * setRunning; JythonInterpreter sets it when the run begins and clears it when the script's thread
 * ends, and callers poll it to wait for the end.
 */
package nl.evnotro.hantune.scripting.jython;

import java.io.File;

import nl.evnotro.hantune.scripting.Interpreter;
import nl.evnotro.hantune.scripting.InterpreterFactory;
import nl.evnotro.hantune.scripting.Script;

/**
 * A Jython script file, run by its own interpreter.
 */
public class JythonScript implements Script {

    private String name;
    private String path;
    /**
     * Volatile because the script's thread writes it while another thread, such as the program's
     * main loop, polls it.
     */
    private volatile boolean running = false;
    private boolean runOnStartup = false;
    /**
     * Fixed when the script is built, so values given to getInterpreter().set before start reach
     * the interpreter that runs the file.
     */
    private final Interpreter interpreter = InterpreterFactory.getInterpreter(JythonScript.class);

    /**
     * @param path - path of the script file; its file name is the script's name
     */
    public JythonScript(String path) {
        setPath(path);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getSource() {
        return Script.SOURCE;
    }

    /**
     * Runs the script on its interpreter's thread
     */
    @Override
    public void start() {
        interpreter.interpret(this);
    }

    /**
     * Interrupts the running script
     */
    @Override
    public void stop() {
        // Only interrupts; with JythonInterpreter the running flag turns false once the thread's
        // finally block runs.
        interpreter.interrupt(this);
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
        // The name is the last part of the path, so "scripts/run.py" gives "run.py";
        // JythonInterpreter also uses it as the thread's name.
        this.name = new File(path).getName();
    }

    @Override
    public Interpreter getInterpreter() {
        return interpreter;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public boolean isRunOnStartup() {
        return runOnStartup;
    }

    @Override
    public void setRunOnStartup(boolean runOnStartup) {
        this.runOnStartup = runOnStartup;
    }

    @Override
    public String toString() {
        return getName();
    }
}
