/*
 * Contract for an engine that runs or interrupts a given Script and binds named Java values for it
 * through set.
 */
package nl.evnotro.hantune.scripting;

public interface Interpreter {

    void interpret(Script script);

    void interrupt(Script script);

    void set(String name, Object value);
}
