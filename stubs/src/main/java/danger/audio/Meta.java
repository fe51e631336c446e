// Stand-in for the host platform: the system sounds, by id. Nothing is heard; the stand-in prints
// the ring tones it rings and stops.
package danger.audio;

public class Meta {
    public static void play(int id) {
    }

    public static void playSync(int id) {
        play(id);
    }

    public static void setLoop(int id, boolean loop) {
    }

    /** Stops the sound; the ring tone ringing is printed as stopped. */
    public static void stop(int id) {
        if (id != 0 && id == sRinging) {
            sRinging = 0;
            AudioManager.print("stopped " + ToneGallery.getNameFromID(id));
        }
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

    public static int getResourceIDFromID(int id) {
        return id;
    }

    public static final int CALL_DROPPED = 0x70000010;
    public static final int CALL_ENDED = 0x70000011;

    /** Whether the sound has finished: nothing is heard, so it has. */
    public static boolean isDone(int id) {
        return true;
    }

    static int sRinging;

    /** Plays a ring tone (count times, -1 as its setting says, at a volume class): it is printed. */
    public static void play(RingToneObject tone, int count, int volume) {
        if (tone != null) {
            sRinging = tone.getID();
            AudioManager.print("ringing " + ToneGallery.getNameFromID(tone.getID()));
        }
    }
}
