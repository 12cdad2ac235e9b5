/*
 * Null-tolerant string tests; here only the blank check.
 */
package valdetor.util;

public class NString {

    // True for null and for a string of only white space
    public static boolean blank(String str)
    {
        return str == null || str.isBlank();
    }
}
