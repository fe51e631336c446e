// Stand-in for the host platform: the marker interface of the system bitmap ids.
package danger.internal;

public interface BitmapIDs {
}
