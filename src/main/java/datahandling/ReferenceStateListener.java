package datahandling;

/**
 * Is told when the state of a reference, such as whether it is active, is set.
 */
public interface ReferenceStateListener {

	void stateUpdate();
}
