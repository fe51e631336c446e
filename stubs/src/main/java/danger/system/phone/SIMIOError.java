// Stand-in for the host platform: the SIM refused a file access; sw1 is its first status word.
package danger.system.phone;

public class SIMIOError extends Exception {
    public int sw1;

    public SIMIOError(int sw1, int sw2) {
        super("SIM I/O error " + Integer.toHexString(sw1) + " " + Integer.toHexString(sw2));
        this.sw1 = sw1;
    }
}
