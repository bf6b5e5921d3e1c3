package util;

/**
 * Conversions between the char arrays of the XCP layer and the byte arrays of the CAN driver.
 */
public class Util {

	/**
	 * Converts chars to bytes, keeping the low 8 bits of each
	 * 
	 * @param chars - chars 0..255
	 * @return bytes
	 */
	public static byte[] charA2byteA(char[] chars) {
		byte[] bytes = new byte[chars.length];
		for (int i = 0; i < chars.length; i++) {
			bytes[i] = (byte) chars[i];
		}
		return bytes;
	}

	/**
	 * Converts the first bytes of an array to chars 0..255
	 * 
	 * @param bytes  - bytes
	 * @param length - number of bytes to convert
	 * @return chars
	 */
	public static char[] byteA2charA(byte[] bytes, int length) {
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			chars[i] = (char) (bytes[i] & 0xFF);
		}
		return chars;
	}
}
