/*
 * Lets a Jython-side object receive the running HANtune_2 application instance through one setter.
 */
package nl.evnotro.hantune.scripting.jython;

import HANtune.HANtune_2;

public interface JythonEntryPoint {

    void setHANtune(HANtune_2 hantune);
}
