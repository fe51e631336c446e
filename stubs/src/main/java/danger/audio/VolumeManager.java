// Stand-in for the host platform: the volume of each volume class (kept in AudioManager).
package danger.audio;

public class VolumeManager {
    public static void setVolume(int id, int volume) {
        AudioManager.setMediaStreamVolume(id, volume);
    }
}
