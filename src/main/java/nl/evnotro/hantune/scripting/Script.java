/*
 * Describes a runnable script identified by a file path. It carries running and run-on-startup
 * flags and gives access to the Interpreter that executes it. As a Reference, it can be
 * transferred using DATA_FLAVOR.
 */
package nl.evnotro.hantune.scripting;

import datahandling.Reference;

import java.awt.datatransfer.DataFlavor;

public interface Script extends Reference {

    DataFlavor DATA_FLAVOR = new DataFlavor(Script.class, "Script");
    /**
     * Source label that ScriptedSignal reports from getSource.
     */
    String SOURCE = "Scripts";

    void start();

    void stop();

    String getPath();

    void setPath(String path);

    Interpreter getInterpreter();

    boolean isRunning();

    void setRunning(boolean running);

    boolean isRunOnStartup();

    void setRunOnStartup(boolean runOnStartup);
}
