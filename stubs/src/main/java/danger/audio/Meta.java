// Stand-in for the host platform: the system sounds, by id. Nothing is heard.
package danger.audio;

public class Meta {
    public static void play(int id) {
    }

    public static void playSync(int id) {
        play(id);
    }

    public static void setLoop(int id, boolean loop) {
    }

    public static void stop(int id) {
    }

    public static void muteID(int id) {
    }

    public static void unmuteID(int id) {
    }

    /** Sound ids of the platform's own sounds have the top nibble 7. */
    public static boolean isMetaID(int id) {
        return (id & 0xf0000000) == 0x70000000;
    }

    public static int getIDFromResourceID(int id) {
        return id;
    }

    public static final int CALL_DROPPED = 0x70000010;
    public static final int CALL_ENDED = 0x70000011;

    /** Whether the sound has finished: nothing is heard, so it has. */
    public static boolean isDone(int id) {
        return true;
    }

    /** Plays a ring tone (count times, -1 as its setting says, at a volume class). */
    public static void play(RingToneObject tone, int count, int volume) {
    }
}
