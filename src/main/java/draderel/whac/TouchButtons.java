/*
 * Holds one on-screen touch button: its rectangle as left, top, width and height, the action code
 * it reports, and a type such as BUTTON_TYPE_GAME. All values are set in the constructor, and
 * getTouchButtonRect() returns the internal array itself, so a caller's changes alter the button.
 */
package draderel.whac;

public class TouchButtons {

    public static final byte BUTTON_TYPE_GAME = 1;
    public static final byte BUTTON_TYPE_LEFT_SOFT = 2;
    public static final byte BUTTON_TYPE_RIGHT_SOFT = 3;

    private int[] rect = new int[4];
    private byte type = 0;
    private int action;

    public TouchButtons(int left, int top, int width, int height, int action, byte buttonType) {
        rect[0] = left;
        rect[1] = top;
        rect[2] = width;
        rect[3] = height;
        Debug.println("creating button: , "+rect[0]+", "+rect[1]+", "+rect[2]+", "+rect[3]);
        this.action = action;
        type = buttonType;
    }

    public int getTouchButtonsAction() {
        return action;
    }

    public int[] getTouchButtonRect() {
        return rect;
    }

    public byte getTouchButtonType() {
        return type;
    }
}
