// Stand-in for the host platform: makes the views a resource names. The default makes them by
// class name; an app's own Factory may make its custom views instead.
package danger.ui;

public class Factory {
    public View createView(String className) {
        return createByName(className);
    }

    public static View createByName(String className) {
        try {
            java.lang.reflect.Constructor c = Class.forName(className).getDeclaredConstructor();
            c.setAccessible(true);
            return (View) c.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("cannot make view " + className, e);
        }
    }
}
