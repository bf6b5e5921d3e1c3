package datahandling;

/**
 * Something that the program refers to by name, such as a signal or a script.
 */
public interface Reference {

	String getName();

	/**
	 * @return name of the source that the reference comes from
	 */
	String getSource();
}
