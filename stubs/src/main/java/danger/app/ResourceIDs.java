// Stand-in for the host platform: the marker interface of the platform's resource constants.
package danger.app;

public interface ResourceIDs {
}
