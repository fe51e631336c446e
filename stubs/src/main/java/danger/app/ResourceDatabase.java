// Stand-in for the host platform: an app's resources. It reads the app's one plain definition
// file, apps/<app>/resources.xml on the class path, and builds what the app asks for by number:
// strings, ints, string arrays, bitmaps (blank placeholders of the given size), menus (an item
// may start disabled="true"), screens, dialogs, alerts and splash screens with their child views.
// Views are made through the given Factory (else by class name), get their attributes through
// View.setResourceAttribute, and onDecoded() is called on the finished window. A string that is
// not defined comes back as a short token naming its id.
package danger.app;

import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.DialogWindow;
import danger.ui.Factory;
import danger.ui.ListView;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;
import danger.ui.SplashScreen;
import danger.ui.View;
import danger.ui.Window;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;

public class ResourceDatabase {
    private static final HashMap sLoaded = new HashMap();   // path -> ResourceDatabase
    private static ResourceDatabase sSystem;

    private final String mPath;
    private final HashMap mById = new HashMap();   // "kind:id" -> Element
    private final HashMap mBitmaps = new HashMap();
    private Application mApplication;

    private ResourceDatabase(String path) {
        mPath = path;
        InputStream in = ResourceDatabase.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            return;
        }
        try {
            javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
            Element root = f.newDocumentBuilder().parse(in).getDocumentElement();
            NodeList nodes = root.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                if (nodes.item(i) instanceof Element) {
                    Element e = (Element) nodes.item(i);
                    mById.put(kind(e.getTagName()) + ":" + e.getAttribute("id"), e);
                }
            }
            in.close();
        } catch (Exception e) {
            throw new RuntimeException("bad resource file " + path, e);
        }
    }

    private static String kind(String tag) {
        return tag.equals("splash") ? "screen" : tag;
    }

    /** The resources of the app whose class is given: apps/<app>/resources.xml. */
    static synchronized ResourceDatabase forClass(Class c, Application app) {
        String name = c.getName();
        String path = name.substring(0, name.lastIndexOf('.')).replace('.', '/') + "/resources.xml";
        ResourceDatabase db = (ResourceDatabase) sLoaded.get(path);
        if (db == null) {
            db = new ResourceDatabase(path);
            sLoaded.put(path, db);
        }
        if (db.mApplication == null || db.mApplication.getBundle().getApplication() != db.mApplication) {
            db.mApplication = app;   // the app started again after it quit owns the windows now
        }
        return db;
    }

    /** The platform's own resources (danger/resources.xml), shared by every app. */
    public static synchronized ResourceDatabase getSystemResources() {
        if (sSystem == null) {
            sSystem = new ResourceDatabase("danger/resources.xml");
        }
        return sSystem;
    }

    private Element find(String kind, int id) {
        return (Element) mById.get(kind + ":" + id);
    }

    private Element need(String kind, int id) {
        Element e = find(kind, id);
        if (e == null) {
            throw new IllegalArgumentException(kind + " " + id + " is not defined in " + mPath);
        }
        return e;
    }

    // --- plain values ---

    public String getString(int id) {
        Element e = find("string", id);
        return e == null ? "str" + id : e.getTextContent();
    }

    public int getInt(int id) {
        Element e = find("int", id);
        return e == null ? 0 : Integer.parseInt(e.getTextContent().trim());
    }

    public String[] getStringArray(int id) {
        NodeList items = need("strings", id).getElementsByTagName("item");
        String[] out = new String[items.getLength()];
        for (int i = 0; i < out.length; i++) {
            out[i] = items.item(i).getTextContent();
        }
        return out;
    }

    /** A bitmap: the size the definition gives, else a small blank placeholder. */
    public synchronized Bitmap getBitmap(int id) {
        Bitmap b = (Bitmap) mBitmaps.get(Integer.valueOf(id));
        if (b == null) {
            Element e = find("bitmap", id);
            b = e == null ? new Bitmap(16, 16) : new Bitmap(intAttr(e, "width", 16), intAttr(e, "height", 16));
            b.setResourceId(id);
            mBitmaps.put(Integer.valueOf(id), b);
        }
        return b;
    }

    // --- menus ---

    public Menu getMenu(int id) {
        Element e = need("menu", id);
        Menu menu = new Menu(e.getAttribute("title"));
        fillMenu(menu, e);
        return menu;
    }

    /** Adds the items of menu id to the given menu. */
    public void addToMenu(Menu menu, int id) {
        fillMenu(menu, need("menu", id));
    }

    private void fillMenu(Menu menu, Element e) {
        NodeList nodes = e.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (!(nodes.item(i) instanceof Element)) {
                continue;
            }
            Element c = (Element) nodes.item(i);
            if (c.getTagName().equals("divider")) {
                menu.addDivider();
            } else if (c.getTagName().equals("menu")) {
                Menu sub = new Menu(c.getAttribute("title"));
                fillMenu(sub, c);
                MenuItem item = menu.addSubMenu(sub);
                item.setId(intAttr(c, "id", 0));
            } else if (c.getTagName().equals("item")) {
                menu.addItem(menuItem(c));
            }
        }
    }

    private MenuItem menuItem(Element c) {
        String shortcut = c.getAttribute("shortcut");
        MenuItem item = new MenuItem(c.getAttribute("title"), intAttr(c, "id", 0), 0, null, null);
        item.setId(intAttr(c, "id", 0));
        if (shortcut.length() > 0) {
            item.setShortcut(shortcut.charAt(0));
        }
        if (c.hasAttribute("event")) {
            item.setEvent(new Event(null, intAttr(c, "event", 0), intAttr(c, "what", 0),
                    intAttr(c, "data", 0), null));
        }
        if (Boolean.parseBoolean(c.getAttribute("disabled"))) {
            item.disable();
        }
        return item;
    }

    // --- windows ---

    public ScreenWindow getScreen(int id) {
        return getScreen(id, null, null);
    }

    public ScreenWindow getScreen(int id, Listener listener, Factory factory) {
        return (ScreenWindow) build(need("screen", id), listener, factory, ScreenWindow.class);
    }

    public SplashScreen getSplashScreen(int id) {
        return getSplashScreen(id, null);
    }

    public SplashScreen getSplashScreen(int id, Factory factory) {
        return (SplashScreen) build(need("screen", id), null, factory, SplashScreen.class);
    }

    public DialogWindow getDialog(int id) {
        return getDialog(id, null);
    }

    public DialogWindow getDialog(int id, Listener listener) {
        return getDialog(id, listener, null);
    }

    public DialogWindow getDialog(int id, Listener listener, Factory factory) {
        return (DialogWindow) build(need("dialog", id), listener, factory, DialogWindow.class);
    }

    public AlertWindow getAlert(int id, Listener listener) {
        return getAlert(id, listener, null);
    }

    public AlertWindow getAlert(int id, Listener listener, Factory factory) {
        return (AlertWindow) build(need("alert", id), listener, factory, AlertWindow.class);
    }

    /**
     * Adds the children of container resource id (a screen or dialog) to the container; returns
     * the first of them (null when it has none).
     */
    public View addToContainerFromContainerResource(Container container, int id, Listener listener, Factory factory) {
        Element e = find("screen", id);
        if (e == null) {
            e = need("dialog", id);
        }
        int first = container.getChildCount();
        addChildren(container, e, listener, factory);
        return container.getChildCount() > first ? container.getChildAt(first) : null;
    }

    private View build(Element e, Listener listener, Factory factory, Class base) {
        View v = create(e.getAttribute("class"), factory, base);
        if (v instanceof Window) {
            ((Window) v).setApplication(mApplication != null ? mApplication : Application.getCurrentApp());
            ((Window) v).setResourceListener(listener);
        }
        applyAttributes(v, e, listener);
        if (v instanceof Container) {
            addChildren((Container) v, e, listener, factory);
        }
        v.onDecoded();
        return v;
    }

    private void addChildren(Container parent, Element e, Listener listener, Factory factory) {
        NodeList nodes = e.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (!(nodes.item(i) instanceof Element)) {
                continue;
            }
            Element c = (Element) nodes.item(i);
            if (c.getTagName().equals("menu")) {
                Menu menu = new Menu(c.getAttribute("title"));
                fillMenu(menu, c);
                if (parent instanceof Window) {
                    ((Window) parent).setActionMenu(menu);
                }
                continue;
            }
            View child = create(c.getAttribute("class"), factory, c.getTagName().equals("button")
                    ? danger.ui.Button.class : View.class);
            parent.addChild(child);
            applyAttributes(child, c, listener);
            if (child instanceof Container) {
                addChildren((Container) child, c, listener, factory);
            } else if (child instanceof ListView) {
                NodeList items = c.getElementsByTagName("item");
                for (int j = 0; j < items.getLength(); j++) {
                    ((ListView) child).addItem(menuItem((Element) items.item(j)));
                }
            }
            child.onDecoded();
        }
    }

    private void applyAttributes(View v, Element e, Listener listener) {
        org.w3c.dom.NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Node a = attrs.item(i);
            if (!a.getNodeName().equals("class")) {
                v.setResourceAttribute(a.getNodeName(), a.getNodeValue(), this);
            }
        }
        if (e.hasAttribute("event")) {
            Listener target = listener;
            v.setEvent(new Event(target, intAttr(e, "event", 0), intAttr(e, "what", 0), intAttr(e, "data", 0), null));
        }
        if (e.hasAttribute("menu")) {
            Menu menu = getMenu(intAttr(e, "menu", 0));
            if (v instanceof Window) {
                ((Window) v).setActionMenu(menu);
            }
        }
    }

    private View create(String className, Factory factory, Class base) {
        if (className == null || className.length() == 0) {
            className = base.getName();
        }
        if (factory != null) {
            return factory.createView(className);
        }
        return Factory.createByName(className);
    }

    static int intAttr(Element e, String name, int dflt) {
        String s = e.getAttribute(name);
        return s.length() == 0 ? dflt : Integer.parseInt(s.trim());
    }

    // --- platform resources the apps read through here ---

    /** A system bitmap array; with no art, ten blank placeholders. */
    public static Bitmap[] getSysBitmapArray(int id) {
        Bitmap[] out = new Bitmap[10];
        for (int i = 0; i < out.length; i++) {
            out[i] = getSystemResources().getBitmap(id);
        }
        return out;
    }

    public View addToContainerFromContainerResource(Container container, int id, Listener listener) {
        return addToContainerFromContainerResource(container, id, listener, null);
    }

    public Bitmap[] getBitmapArray(int id) {
        return getSysBitmapArray(id);
    }
}
