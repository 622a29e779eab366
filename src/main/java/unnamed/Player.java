/*
 * Playback controls shared by the media objects MediaCache returns.
 */
package unnamed;

public interface Player {

    long seek(long time);
    void setLoopCount(int loops);

    void close();
    void prepare();
    void unprepare();

    int getState();
    void start();
    void stop();
}
