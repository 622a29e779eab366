/*
 * Declares operations for a bounded value, a rectangle, indexed selection and readiness, and
 * shutdown.
 */
package unnamed;

public interface Engine {
    int getValue();

    void setValue(int value);

    void setRange(int min, int max);

    void setRect(int x, int y, int width, int height);

    void select(int index);

    boolean isReady(int index);

    void shutdown();
}
