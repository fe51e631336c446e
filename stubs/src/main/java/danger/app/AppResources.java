// Stand-in for the host platform: the marker interface of an app's resource constants.
package danger.app;

public interface AppResources {
}
