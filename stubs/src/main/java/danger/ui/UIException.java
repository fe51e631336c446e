// Stand-in for the host platform: a window-system call that failed.
package danger.ui;

public class UIException extends RuntimeException {
}
