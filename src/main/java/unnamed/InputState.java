package unnamed;

/**
 * Fields start at Java defaults: kind 0, flags false and buttons null.
 */
class InputState {
    public byte kind;
    public boolean released;
    public boolean held;
    public boolean[] buttons;
    public boolean pressed;
}
