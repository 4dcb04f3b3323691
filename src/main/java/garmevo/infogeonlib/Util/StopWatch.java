package garmevo.infogeonlib.Util;

/**
 * Measures the time it has been running, in whole seconds, leaving out the time it was paused.
 */
public class StopWatch {

    private long startTime = 0;
    private long pausedTime = 0;
    private long pauseStart = 0;
    private boolean paused = false;

    public void start() {
        startTime = System.currentTimeMillis();
        pausedTime = 0;
        paused = false;
    }

    public void pause() {
        if (!paused) {
            pauseStart = System.currentTimeMillis();
            paused = true;
        }
    }

    public void resume() {
        if (paused) {
            pausedTime = pausedTime + (System.currentTimeMillis() - pauseStart);
            paused = false;
        }
    }

    public long getTimeDifference() {
        long now = paused ? pauseStart : System.currentTimeMillis();
        return (now - startTime - pausedTime) / 1000L;
    }
}
