// Stand-in for the host platform: a tone generator; nothing is heard.
package danger.audio;

public class Sound {
    public static void play(int sound, int volume) {
    }
}
