// Stand-in for the host platform: a loaded sound that plays. The stand-in has no audio output
// (AudioManager.load gives none); the media player's own SimPlayable implements this.
package danger.audio;

import danger.app.Event;

public interface PlayableAudio {
    int getMillisecondLength();

    int getMillisecondPosition();

    void setMillisecondPosition(int msec);

    boolean startWithFilter(int filter);

    void pause();

    void resume();

    boolean isPaused();

    boolean isDone();

    void stopPlaying();

    void destroy();

    void setVolumeClass(int volumeClass);

    void setDoneCallbackEvent(Event done);
}
