// Stand-in for the host platform: the device's storage. Its one removable volume, the memory
// card, is the real folder card/ under the device folder (danger.root); the card is in while
// that folder exists and was not taken out. The host's console puts it in and takes it out
// (inject card mount / unmount, see Host), which is kept for a restart; storage listeners hear
// of it as event -120 with what -3 (mounted) or -4 (removed) and the card's path as argument,
// and of the card lent to a computer over USB as -5 (on, then removed) and -6 (off, then
// mounted). Taking the card out keeps its files.
package danger.storage;

import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.system.KeptValues;

import java.io.File;

public class StorageManager {
    private static MountPoint sCard;

    /** The card, whether it is in or not. */
    static synchronized MountPoint card() {
        if (sCard == null) {
            sCard = new MountPoint(new File(KeptValues.root(), "card").getAbsolutePath(), "card", true);
        }
        return sCard;
    }

    /** Read afresh each time, so a device folder emptied under a running host is seen. */
    static KeptValues state() {
        return new KeptValues("storage");
    }

    public static boolean isCardMounted() {
        return new File(card().getPath()).isDirectory() && !"out".equals(state().get("card"));
    }

    /** Registers the listener for event -120; a card already in is reported to it as mounted. */
    public static void registerStorageDeviceListener(Listener listener) {
        Application.registerForEvent(listener, -120);
        if (isCardMounted()) {
            listener.sendEvent(new Event(listener, -120, -3, 0, card().getPath()));
        }
    }

    public static MountPoint findMountByPath(String path) {
        if (path == null || !isCardMounted()) {
            return null;
        }
        String card = card().getPath();
        String abs = new File(path).getAbsolutePath();
        return abs.equals(card) || abs.startsWith(card + File.separator) ? card() : null;
    }

    public static MountPointList getRemovableMounts() {
        MountPointList list = new MountPointList();
        if (isCardMounted()) {
            list.add(card());
        }
        return list;
    }

    public static void setSafeMode(boolean safe) {
    }

    // --- the host's part ---

    /** Puts the card in (makes its folder) and tells the storage listeners. */
    public static String mountCard() {
        new File(card().getPath()).mkdirs();
        state().put("card", "in");
        Application.broadcastHostEvent(new Event(null, -120, -3, 0, card().getPath()));
        return card().getPath();
    }

    /**
     * The card is lent to a computer over USB (on: event -120 what -5), which takes it from the
     * device (unmounted), or given back (-6) and mounted again.
     */
    public static void setUSBMode(boolean on) {
        Application.broadcastHostEvent(new Event(null, -120, on ? -5 : -6, 0, card().getPath()));
        if (on) {
            unmountCard();
        } else {
            mountCard();
        }
    }

    /** Takes the card out and tells the storage listeners; its files stay for the next mount. */
    public static String unmountCard() {
        state().put("card", "out");
        Application.broadcastHostEvent(new Event(null, -120, -4, 0, card().getPath()));
        return card().getPath();
    }
}
