package unnamed;

/**
 * Fields start at Java defaults: keyCode 0, flags false and heldBy null.
 */
class InputState {
    public byte keyCode;
    public boolean released;
    public boolean held;
    public boolean[] heldBy;
    public boolean pressed;
}
