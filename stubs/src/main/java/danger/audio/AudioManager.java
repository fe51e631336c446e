// Stand-in for the host platform: the audio engine. There is no audio output: play() prints the
// sound it is given (and Meta the ring tones it rings and stops), and load() gives no playable (the media player plays through its own SimPlayable on the simulator). It keeps the
// media stream volume of each registered player and names the codecs' mime types.
package danger.audio;

import danger.app.Listener;

import java.io.File;
import java.util.ArrayList;

public class AudioManager {
    private static final ArrayList sVolumes = new ArrayList();   // of int[1], by volume class id - 1

    /** Registers a media player; returns its volume class id. */
    public static synchronized int registerMediaPlayer(Listener player, String name, Object unused) {
        sVolumes.add(new int[1]);
        return sVolumes.size();
    }

    public static synchronized void setMediaStreamVolume(int id, int volume) {
        if (id > 0 && id <= sVolumes.size()) {
            ((int[]) sVolumes.get(id - 1))[0] = volume;
        }
    }

    public static synchronized int getMediaStreamVolume(int id) {
        return id > 0 && id <= sVolumes.size() ? ((int[]) sVolumes.get(id - 1))[0] : 0;
    }

    private static final ArrayList sPlayed = new ArrayList();   // of String

    /** Plays a sound from its data: with no audio output it is printed and kept (getPlayed). */
    public static synchronized void play(byte[] data, String mimeType, String name) {
        print("playing " + name + " (" + mimeType + ", " + data.length + " bytes)");
    }

    /** A line of what the audio output plays or stops: printed and kept. */
    static synchronized void print(String line) {
        sPlayed.add(line);
        System.out.println("[audio] " + line);
    }

    /** What play() was given so far. */
    public static synchronized ArrayList getPlayed() {
        return new ArrayList(sPlayed);
    }

    /** No audio output: nothing can be loaded. */
    public static PlayableAudio load(File file, boolean stream) {
        return null;
    }

    /** The mime type of a codec type as Format.determineType gives it. */
    public static String getCodecMimeType(int type) {
        switch (type) {
            case Format.kMIDI:
                return "audio/midi";
            case Format.kWAV:
                return "audio/wav";
            case Format.kMP3:
                return "audio/mpeg";
            case Format.kAAC:
                return "audio/mp4";
            default:
                return "application/octet-stream";
        }
    }
}
