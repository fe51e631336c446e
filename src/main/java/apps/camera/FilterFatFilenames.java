package apps.camera;

import danger.util.BitUtils;
import danger.util.TextInputFilter;

//--------------------------------------------------------------------------
/** A Filter that won't let you input invalid FAT filename characters. */

public class FilterFatFilenames extends TextInputFilter {
	/**
	 * An invalid character becomes 0, which drops it. Other characters pass to the next filter in
	 * the chain.
	 */
	public char			processChar(char ch) {
							if (BitUtils.get(sInvalidChars, ch))
								return 0;
							return (mNext == null) ? ch : mNext.processChar(ch);
						}

	public String		processString(String string) {
							int len = string.length();
							char[] chars = new char[len];
							string.getChars(0, len, chars, 0);
							int consumed = 0;
							int i = 0;

							// Kept characters are copied forward in place and i counts them, so
							// "a:b" becomes "ab".
							for (; consumed < len; consumed++) {
								if (!BitUtils.get(sInvalidChars, chars[consumed]))
									chars[i++] = chars[consumed];
							}

							string = new String(chars, 0, i);
							if (mNext != null) string = mNext.processString(string);
							return string;
						}

	static byte[]		sInvalidChars;

	static			{	sInvalidChars = BitUtils.newBitVector(256);
						// Bad Win32 characters
						for (char i = 0; i <= 0x1F; ++i)
							BitUtils.set(sInvalidChars, i, true);
						// Control characters 0x00 to 0x1F and these nine printable characters are
						// marked invalid.
						String invalid = "<>:\"/\\|*?";
						for (int i = invalid.length() - 1; i >= 0; --i)
							BitUtils.set(sInvalidChars, invalid.charAt(i), true);
					}
}
