// Stand-in for the host platform: 16.16 fixed-point numbers in ints.
package danger.util;

public class Fixed {
    public static int fromInt(int i) {
        return i << 16;
    }

    public static int toInt(int f) {
        return f >> 16;
    }

    public static int divide(int a, int b) {
        return (int) (((long) a << 16) / b);
    }

    public static int multiply(int a, int b) {
        return (int) (((long) a * b) >> 16);
    }
}
