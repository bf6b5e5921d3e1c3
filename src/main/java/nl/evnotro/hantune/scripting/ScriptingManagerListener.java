package nl.evnotro.hantune.scripting;

/**
 * Com to UI interface, allows the manager to notify changes to the UI and force
 * an update.
 */
public interface ScriptingManagerListener {

    /**
     * Called without arguments; implementers must read the scripted signal state themselves.
     */
    void scriptedSignalUpdate();
}
