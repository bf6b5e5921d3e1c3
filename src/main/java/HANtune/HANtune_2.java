package HANtune;

import ErrorLogger.defaultExceptionHandler;

import XCP.XCPonCANBasic;

import java.util.ArrayList;
import java.util.List;

import nl.evnotro.hantune.scripting.Script;
import nl.evnotro.hantune.scripting.jython.JythonScript;

/**
 * The program, without a window: it holds the XCP on CAN link and runs the scripts given as
 * arguments, which drive it.
 */
public class HANtune_2 {
	private static HANtune_2 instance;
	private final XCPonCANBasic xcp = new XCPonCANBasic();

	private HANtune_2() {
	}

	/**
	 * @return the running program
	 */
	public static synchronized HANtune_2 getInstance() {
		if (instance == null)
			instance = new HANtune_2();
		return instance;
	}

	/**
	 * @return the XCP on CAN link
	 */
	public XCPonCANBasic getXcp() {
		return xcp;
	}

	/**
	 * Runs each argument as a Jython script, then closes the XCP on CAN link when they have ended
	 * 
	 * @param args - paths of script files
	 */
	public static void main(String[] args) throws InterruptedException {
		Thread.setDefaultUncaughtExceptionHandler(new defaultExceptionHandler());
		HANtune_2 hantune = getInstance();
		List<Script> scripts = new ArrayList<>();
		for (String path : args) {
			Script script = new JythonScript(path);
			scripts.add(script);
			script.start();
		}
		for (Script script : scripts) {
			while (script.isRunning())
				Thread.sleep(100);
		}
		hantune.getXcp().closeConnection();
	}
}
