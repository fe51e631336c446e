// Stand-in for the host platform: the SIM refused a file access; sw1/sw2 are its status words.
package danger.system.phone;

public class SIMIOError extends Exception {
    public int sw1;
    public int sw2;

    public SIMIOError(int sw1, int sw2) {
        super("SIM I/O error " + Integer.toHexString(sw1) + " " + Integer.toHexString(sw2));
        this.sw1 = sw1;
        this.sw2 = sw2;
    }
}
