/*
 * Maps each supported Script class to a supplier, so callers get an Interpreter matching the
 * script type. JythonScript is the only registered type. Lookup uses the exact class object, so a
 * subclass of JythonScript is rejected.
 */
package nl.evnotro.hantune.scripting;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import nl.evnotro.hantune.scripting.jython.JythonInterpreter;
import nl.evnotro.hantune.scripting.jython.JythonScript;

public class InterpreterFactory {

    private static final Map<Class<? extends Script>, Supplier<Interpreter>> factoryMap;

    static {
        factoryMap = new HashMap<>();
        factoryMap.put(JythonScript.class, JythonInterpreter::new);
    }

    public static Interpreter getInterpreter(Class<? extends Script> type) {
        // An unregistered type throws rather than returning null, so callers never receive a
        // missing interpreter.
        if (!factoryMap.containsKey(type)) {
            throw new UnsupportedOperationException("Factory has no interpreter for type: " + type);
        }
        // Each call runs the supplier, which builds a new interpreter, so no instance is shared
        // between callers.
        return factoryMap.get(type).get();
    }
}
