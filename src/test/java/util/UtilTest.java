/*
 * Checks that the conversions keep 0x80 to 0xFF, negative as bytes, and that byteA2charA converts
 * only the first length bytes.
 */
package util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class UtilTest {

	@Test
	public void conversionsKeepBytesAbove0x7FAndTakeOnlyLength() {
		char[] chars = { 0x00, 0x7F, 0x80, 0xFF };
		byte[] bytes = Util.charA2byteA(chars);
		assertArrayEquals(new byte[] { 0, 0x7F, (byte) 0x80, (byte) 0xFF }, bytes);
		assertArrayEquals(chars, Util.byteA2charA(bytes, 4));
		assertArrayEquals(new char[] { 0x00, 0x7F }, Util.byteA2charA(bytes, 2));
	}
}
