/*
 * Holds two integer codes; the shown code does not use them.
 */
package in.selriren.base.util;

public class Constants {
    public static final int SINGLE_ANSWER = 1;
    public static final int MULTIPLE_ANSWER = 2;
}
