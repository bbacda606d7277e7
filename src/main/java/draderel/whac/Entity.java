/*
 * Provides the base game entity and a set of static fixed-point helpers. The entity part is an int
 * word of bit flags with helpers to test and change it, a position in 8.8 fixed point (pixels
 * shifted left by 8), and overridable hooks for updating, painting, sizing and suspend/resume. The
 * static part covers collision and overlap tests, line and plane intersection, an approximate
 * square root and vector length, a 128-step sine table, random ranges, colour blending and packing
 * pixel arrays into bit masks. The box and alignment methods fill one static four-int scratch
 * array, so each call overwrites the previous call's values.
 */
package draderel.whac;

import java.util.Random;

class Entity {
    static final byte TYPE_UNSPECIFIED = 0x00;


    /**
     * Bits of the state word. Several names share a value (RIGHT equals COLLIDABLE, LEFT equals
     * DRAW_FIRST, TOP equals DISMISSABLE), so the alignment methods reuse these state-bit values
     * as direction flags.
     */
    static final int INVISIBLE = 0x01;
    static final int INACTIVE = 0x02;
    static final int COLLIDABLE = 0x08;
    static final int DISMISSABLE = 0x10;
    static final int RIGHT = 0x08;
    static final int DRAW_FIRST = 0x04;
    static final int LEFT = DRAW_FIRST;
    static final int TOP = DISMISSABLE;
    static final int BOTTOM = 0x20;
    static final int KEYSET_STATE = 0x1000;
    static final int IMAGE_GRID = 0x100;
    static final int OVERLAPPING_BACKGROUND = IMAGE_GRID;
    static final int IN_GAME = 0x40;
    static final int QUEST_MODE = 0x100000;
    /**
     * Opaque white with the alpha byte set; fromIntArrToBitMaskBigger compares pixels against it
     * exactly, so a white pixel with any other alpha does not match.
     */
    public static final int DEVICE_WHITE_COLOR = 0xFFFFFFFF;
    static final int TUTORIAL_ACTIVE = 0x40000;
    public static final int scoreboardFontFactor = 100;
    
    /**
     * Created without a seed and shared by every caller of random(int, int).
     */
    static Random random = new Random();
    
    /**
     * Prints four entries, such as the {left, top, right, bottom} output of
     * getCollisionBoundaries; bx needs at least four elements.
     */
    public void DEBUG_bounds(int bx[]) {
    Debug.println((bx[0])+", "+(bx[1])+", "+(bx[2])+", "+(bx[3]));
    }
    
    public void DEBUG_var(String text,int val) {
        Debug.println(text+" : "+val);
    }
    
    public void DEBUG_boolean(String text,boolean val) {
        Debug.println(text+" : "+val);
    }
    
    /**
     * Concatenating an int[] prints the array object's default toString (type and hash), not its
     * elements; the three-argument overload prints the values.
     */
    public void DEBUG_array(String text,int[] arr) {
        Debug.println(text+" : "+arr);
    }

    /**
     * attributesName needs at least arr.length entries, or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    static void DEBUG_array(String text,int[] arr, String attributesName[]) {
        String s = text;
        // Pads the label to DEBUG_ARRAY_LENGTH (15) characters. With " : " after it, entries start
        // at column 18 and each one is padded to the next 15-character boundary past that (33, 48,
        // ...). An entry longer than its slot pushes the following ones right.
        for (; s.length() < Entity.DEBUG_ARRAY_LENGTH; s += " ");
        s += " : ";
        for (int i = 0, m = arr.length; i < m; ++i) {
            s += arr[i] ;        
            s += "(" + attributesName[i] + ")";
            // pad to the column after the name and the " : " separator
            for ( ; s.length() < Entity.DEBUG_ARRAY_ATTRIBUTE_LENGTH * (i + 1) + Entity.DEBUG_ARRAY_LENGTH + 3; s += " "); 
            if (i < m - 1) 
                s += ", ";
        }
        Debug.println(s);
    }
    
    /**
     * Hook with an empty body; subclasses supply the behaviour.
     */
    void update() {
    }

    /**
     * Converts the fixed-point position to screen pixels through Screen, then hands it to paint(g,
     * x, y), the overload that does the actual drawing.
     */
    void paint(Graphics g) {
        paint(g, Screen.toScreenPixelX(posX), Screen.toScreenPixelY(posY));
    }

    void paint(Graphics g, int x, int y) {
    }

    void paintOverlay(Graphics g) {
    }

    /**
     * These return the static defaults, so assigning defaultColor and its siblings affects every
     * entity that does not override the getters.
     */
    int getColor() {
        return defaultColor;
    }

    int getBackColor() {
        return defaultBackColor;
    }

    int getShadowColor() {
        return defaultShadowColor;
    }

    /**
     * True only when every bit of the mask is set, so is(0) is always true. Example: with state
     * 0x0A, is(0x0A) is true and is(0x0C) is false.
     */
    final boolean is(int state) {
        return (this.state & state) == state;
    }

    /**
     * Needs all of stateOn set and none of stateOff set; e.g. isOnOff(IN_GAME, PAUSE) is true for
     * state 0x40 and false for 0x440.
     */
    final boolean isOnOff(int stateOn, int stateOff) {
        return (this.state & stateOn) == stateOn && (this.state & stateOff) == 0;
    }

    /**
     * Unlike is(), one set bit of the mask is enough.
     */
    final boolean isAnyOf(int state) {
        return (this.state & state) != 0;
    }

    /**
     * Flips every bit of the mask and reports whether any of them is set afterwards; for a
     * single-bit mask this is the flag's new value.
     */
    final boolean toggle(int state) {
        this.state ^= state;
        return (this.state & state) != 0;
    }

    /**
     * Sets or clears all bits of the mask together.
     */
    final void set(int state, boolean set) {
        if (set) {
            this.state |= state;
        } else {
            this.state &= ~state;
        }
    }

    /**
     * Sets first and clears second, so a bit present in both masks ends up cleared.
     */
    final void onOff(int stateOn, int stateOff) {
        state |= stateOn;
        state &= ~stateOff;
    }

    /**
     * Replaces only the bits under mask with the source's bits. Example: state 0x0F, source state
     * 0x30 and mask 0x33 give 0x0C | 0x30 = 0x3C.
     */
    final void copyState(Entity source, int mask) {
        state &= ~mask;
        state |= source.state & mask;
    }

    void suspend() {
    }
    
    void resume() {
    }
    
    /**
     * Clears every flag; the position is left as it is.
     */
    void reset() {
        state = 0;
    }
    
    /**
     * The base version ignores the option type and value, and only forwards advanceProgress to
     * Screen.
     */
    void optionChanged(int optionsType, int option, int advanceProgress) {
        Screen.advanceProgress(advanceProgress);
    }

    /**
     * Halves the width by shifting; e.g. left 1024 with width 768 (3 pixels) gives a centre of
     * 1024 + 384 = 1408.
     */
    int getCenterX() {
        return getLeft() + (getWidth() >> 1);
    }

    int getCenterY() {
        return getTop() + (getHeight() >> 1);
    }

    /**
     * The base entity reports a size of zero, so getWidth and getHeight are 0 and
     * getRight/getBottom equal the position unless a subclass overrides these.
     */
    int getPixelWidth() {
        return 0;
    }

    int getPixelHeight() {
        return 0;
    }

    /**
     * Converts the pixel size into the same 8.8 units as posX and posY; e.g. 10 pixels become
     * 2560.
     */
    int getHeight() {
        return scaleFromPixel(getPixelHeight());
    }

    int getWidth() {
        return scaleFromPixel(getPixelWidth());
    }

    int getLeft() {
        return posX;
    }

    int getTop() {
        return posY;
    }

    int getRight() {
        return posX + getWidth();
    }

    int getBottom() {
        return posY + getHeight();
    }

    /**
     * Takes fixed-point coordinates; both align methods end here, so an override sees every
     * alignment.
     */
    void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }


    /**
     * Read by getCollisionBoundaries as {x, y, width, height} in pixels, relative to the position.
     */
    short[] getCollisionRect() {
        return Screen.NULL_RECT;
    }

    void updateDrawOrder() {
    }
    static final int BOMB_BLAST = 0x200;

    /**
     * The base version yields only two values: 0 when DRAW_FIRST is set, otherwise
     * Integer.MAX_VALUE.
     */
    int getDrawOrder() {
        return is(DRAW_FIRST) ? 0 : Integer.MAX_VALUE;
    }

    /**
     * Produces an absolute fixed-point {left, top, right, bottom} box at (x, y). Example: x 2560
     * and rect {2, 3, 4, 5} give left 2560 + 512 = 3072 and right 3072 + 1024 = 4096.
     */
    void getCollisionBoundaries(int x, int y, int[] out) {
        short[] r = getCollisionRect();
        out[0] = x + scaleFromPixel(r[0]);
        out[1] = y + scaleFromPixel(r[1]);
        out[2] = out[0] + scaleFromPixel(r[2]);
        out[3] = out[1] + scaleFromPixel(r[3]);
    }

    /**
     * Takes pixel coordinates, converts them to fixed point for getCollisionBoundaries, and
     * converts the box back to pixels for drawRect.
     */
    void drawCollisionBoundaries(Graphics g, int x, int y) {
        int[] p = new int[4];
        getCollisionBoundaries(scaleFromPixel(x), scaleFromPixel(y), p);
        // A box whose left lies past its right (negative width) is drawn from its right edge, so
        // drawRect gets a positive width.
        if (p[0] > p[2])
            g.drawRect(scaleToPixel(p[2]), scaleToPixel(p[1]), scaleToPixel(p[0] - p[2]), scaleToPixel(p[3] - p[1]));
        else
            g.drawRect(scaleToPixel(p[0]), scaleToPixel(p[1]), scaleToPixel(p[2] - p[0]), scaleToPixel(p[3] - p[1]));
    }

    /**
     * boundaries must be a fixed-point {left, top, right, bottom} box; edges that only touch do
     * not count, because isIntersecting compares strictly.
     */
    boolean checkCollision(int[] boundaries) {
        getCollisionBoundaries(posX, posY, tempV);
        return isIntersecting(tempV, boundaries);
    }

    /**
     * Returns a new array holding the overlap. When the boxes do not overlap, left ≥ right or top
     * ≥ bottom, so callers must check this before using it as a size.
     */
    int[] getIntersectionArea(int[] references) {
        getCollisionBoundaries(posX, posY, tempV);
        return new int[]{
            Math.max(tempV[0], references[0]),
            Math.max(tempV[1], references[1]),
            Math.min(tempV[2], references[2]),
            Math.min(tempV[3], references[3])
        };
    }

    /**
     * Moves the entity so the chosen anchor of its box lands on (x, y). On each axis HCENTER wins
     * over RIGHT, which wins over LEFT (VCENTER over BOTTOM over TOP). An axis with none of its
     * flags takes the given coordinate directly as the new position.
     */
    void align(int x, int y, int alignment, boolean usingCollisionRect) {
        if (usingCollisionRect)
            getCollisionBoundaries(posX, posY, tempV);
        else {
            tempV[0] = posX;
            tempV[1] = posY;
            tempV[2] = getRight();
            tempV[3] = getBottom();
        }

        if ((alignment & (HCENTER | RIGHT | LEFT)) != 0) {
            // Turns tempV into the box's offset from posX and its width. Example: posX 100 and box
            // 100..140 with HCENTER give width 40 and offset 20, so a target x of 200 becomes 180.
            tempV[2] -= tempV[0];
            tempV[0] -= posX;
            int offset = (alignment & HCENTER) != 0 ? tempV[0] + (tempV[2] / 2) : (alignment & RIGHT) != 0 ? tempV[0] + tempV[2] : tempV[0];
            x -= offset;
        }

        if ((alignment & (VCENTER | TOP | BOTTOM)) != 0) {
            // The same conversion vertically: tempV[1] becomes the offset from posY and tempV[3]
            // the height.
            tempV[3] -= tempV[1];
            tempV[1] -= posY;
            int offset = (alignment & VCENTER) != 0 ? tempV[1] + (tempV[3] / 2) : (alignment & BOTTOM) != 0 ? tempV[1] + tempV[3] : tempV[1];
            y -= offset;
        }

        setPosition(x, y);
    }

    /**
     * Picks a point on alignTo's box with alignToArea (centre, right/bottom edge or left/top
     * edge), then aligns this entity's own anchor to it. An axis with no flag in alignToArea uses
     * 0.
     */
    void align(Entity alignTo, int alignment, int alignToArea, boolean usingCollisionRect, boolean usingToCollisionRect) {
        if (usingToCollisionRect)
            alignTo.getCollisionBoundaries(alignTo.posX, alignTo.posY, tempV);
        else {
            tempV[0] = alignTo.posX;
            tempV[1] = alignTo.posY;
            tempV[2] = alignTo.getRight();
            tempV[3] = alignTo.getBottom();
        }
        // x and y are taken out of tempV before the call below, which refills tempV from this
        // entity's own box.
        int x = 0, y = 0;
        if ((alignToArea & (HCENTER | RIGHT | LEFT)) != 0)
            x = (alignToArea & HCENTER) != 0 ? ((tempV[0] + tempV[2]) / 2) : (alignToArea & RIGHT) != 0 ? tempV[2] : tempV[0];
        if ((alignToArea & (VCENTER | TOP | BOTTOM)) != 0)
            y = (alignToArea & VCENTER) != 0 ? ((tempV[1] + tempV[3]) / 2) : (alignToArea & BOTTOM) != 0 ? tempV[3] : tempV[1];
        align(x, y, alignment, usingCollisionRect);
    }

    /**
     * Signed distance from (x, y) to the infinite line through the two points; the sign tells the
     * side. The divisor is fpSqrtFast's 8.8 root shifted back to an integer length, so the result
     * is approximate. Equal endpoints make the divisor 0, and the division throws
     * ArithmeticException.
     */
    static final int pointToLineDistance(int x, int y, int x1, int y1, int x2, int y2) {
        // (-(y - y1)*(x2 - x1) + (x - x1)*(y2 - y1))
        // d = -------------------------------------
        // sqrt((x2 - x1)^2 + (y2 - y1)^2)
        long a = y2 - y1;
        long b = x2 - x1;
        return (int) (((x - x1) * a - (y - y1) * b) / (fpSqrtFast((b * b) + (a * a)) >> 8));
    }

    /**
     * Cross product of two 8.8 vectors in long, shifted back to 8.8; e.g. (256, 0) and (0, 256)
     * give 65536 >> 8 = 256, i.e. 1.0.
     */
    static final int perpProduct(int x1, int y1, int x2, int y2) {
        return (int) (((long) x1 * y2 - (long) x2 * y1) >> 8);
    }

    /**
     * 256 units make one pixel; the arithmetic shift rounds toward negative infinity, so 255
     * becomes 0 and -1 stays -1.
     */
    static final int scaleToPixel(int value) {
        return value >> 8;
    }

    static final int scaleFromPixel(int value) {
        return value << 8;
    }

    /**
     * Truncates the 8-bit fraction to two decimals and zero-pads a single digit. Example: 384
     * gives 1 and (128 × 100) >> 8 = 50, so "1.50"; 0x103 gives "1.01".
     */
    static final String fpToString(int fp) {
        int hundredths = ((fp & 0xFF) * 100) >> 8;
        return (fp >> 8) + "." + (hundredths < 10 ? "0" : "") + hundredths;
    }

    /**
     * Further state bits for different kinds of entity; values such as 0x010000 and 0x0800 carry
     * several names, so a name only has meaning for the object whose state word is tested.
     */
    static final int MAXIMIZED_WIDTH = 0x020000;
    static final int NO_SCROLLING = 0x040000;
    static final int OUTRO_ANIMATION = 0x040000;
    static final int INTRO_ANIMATION = 0x020000;
    static final int NO_ANIMATION = 0x020000;
    static final int HIDDEN_FIGURE_LEVEL = 0x010000;
    static final int LOOP_CONTENT = 0x010000;
    static final int DONT_CENTER_CONTENTS = 0x010000;
    
    static final int STEP_FRAME = 0x0800;
    static final int NO_BACKGROUND = 0x0800;
    static final int COMPACT = 0x0800;
    
    static final int NO_BARS = 0x1000;
    static final int UNLIMITED_BALLS = 0x1000;
    
    static final int PICKUP = 0x0200;
    static final int ALIGN_RIGHT = 0x0200;
    static final int IGNORE_KEYS = 0x0100;

    static final int ALIGN_CENTER = 0x0400;
    static final int PAUSE = 0x0400;
    
    /**
     * These equal the INVISIBLE and INACTIVE bits; align reads them as centring flags, alongside
     * LEFT, RIGHT, TOP and BOTTOM.
     */
    static final int HCENTER = 0x0001;
    static final int VCENTER = 0x0002;


    static final int MENU = 0x8000;
    static final int MARQUEE = 0x8000;
    static final int BOSS_LEVEL = 0x8000;
    
    static final int COMPOSITE_INLINE = 0x10000;
    
    static final int CLR_BACK = 32;

    
    static final int RESOURCES_LOADED = 0x0080;
    static final int SKIP_INTRO = 0x0080;
    static final int WRAP_SELECTION = 0x0080;
    static final int VALIGN_CENTER = 0x0080;
    static final int READY = 0x0040;
    static final int IN_BACKGROUND = 0x0040;
    static final int ANIMATION_COMPLETE = 0x0040;
    static final int ANIMATION_LOOPED = 0x0080;
    static final int AIM_ACTIVE = 0x2000;
    static final int SELECTED = 0x4000;
    static final int CHEATING = 0x4000;
    static final int ALWAYS_SELECT = 0x2000;
    static final int SELECTABLE = 0x2000;
    static final int VALIGN_BOTTOM = 0x0100;
    static final int LEAVE_UNUSED_COMMANDS = 0x00080000;
    static final int CAN_SCROLL = 0x00080000;
    static final int ENTER_PAUSE = 0x00080000;
    static final int REVERSE_ARROWS = 0x00040000;
    static final int COMPLETING_LEVEL = 0x00020000;
    static final int CENTER_SELECTED = 0x00100000;
    static final int STORED_OPTION = 0x00200000;
    static final int END_DIALOG = 0x00200000;
    static final int GAME_COMPLETED = 0x00200000;
    static final int DIMENSIONS_INITIALIZED = 0x00400000;
    static final int GAME_OVER = 0x00400000;
    
    static final int QUOTED = 0x00800000;
    static final int SEQUENCE_COMPLETED = 0x00800000;
    static final int HAS_NEXT = 0x00800000;
    static final int HAS_PREVIOUS = 0x01000000;
    static final int MINIGAME_ACTIVE = 0x01000000;
    static final int GOD_MODE = 0x02000000;
    static final int NO_KEY_REPEAT = 0x02000000;
    static final int SEMI_TRANSPARENT_BACKGROUND = 0x04000000;
    static final int UNTRIMMED_TEXT = 0x08000000;
    static final int UNWRAPPED_TEXT = 0x10000000;


    /**
     * Static and shared by every entity; it stays null until something assigns it.
     */
    static Game game = null;
    
    /**
     * Bit-flag word read and written by is, set, toggle and the related methods; reset clears it.
     */
    int state = 0;
    /**
     * Top-left position in 8.8 fixed point (pixels << 8), used by getLeft/getTop and the collision
     * methods.
     */
    int posX = 0;
    int posY = 0;
    boolean debugDrawOutline = true;
    /**
     * One scratch box for all entities; checkCollision, getIntersectionArea and both align methods
     * overwrite it, so calls must not interleave, for example across threads.
     */
    private static int tempV[] = new int[4];
    /**
     * Maps degrees to 128 table steps per turn with truncating division, then wraps with % 128;
     * e.g. 90 degrees gives index 32, while 5 degrees gives 640 / 360 = 1.
     */
    public static int sin(int x) {
        return sinus[Math.abs((x * 128 / 360) % 128)];
    }
    /**
     * Adds 32 steps, a quarter of the turn, to the sine index, so cos(0) reads index 32.
     */
    public static int cos(int x) {
        return sinus[Math.abs(((x * 128 / 360) + 32) % 128)];
    }
    
    /**
     * Takes {x, y, width, height} shorts and is true only for an overlap of positive area;
     * rectangles that share just an edge do not intersect.
     */
    static final boolean areRectsIntersecting(short[] rectangle1, short[] rectangle2) {
        return !(rectangle1[0] >= rectangle2[0] + rectangle2[2]) && !(rectangle1[0] + rectangle1[2] <= rectangle2[0]) && !(rectangle1[1] >= rectangle2[1] + rectangle2[3]) && !(rectangle1[1] + rectangle1[3] <= rectangle2[1]);
    }

    /**
     * plane holds two corners {x1, y1, z1, x2, y2, z2}; it is reordered in the caller's array so
     * that plane[2] is the larger z. The equal coordinate picks the case: x is tested first, then
     * y, then z, and none equal throws IllegalArgumentException. The y and z cases reuse the
     * x-aligned test with coordinate roles swapped, then swap the result back to {x, y, z}.
     */
    static final boolean axisAlignedPlaneLineIntersection(int x1, int y1, int z1, int x2, int y2, int z2, int height, int plane[], int intersection[]) {
        if (plane[2] < plane[5]) {
            int temp = plane[2];
            plane[2] = plane[5];
            plane[5] = temp;
        }
        if (plane[0] == plane[3]) {
            // over x = plane[0]
            // (z = plane[2]-height && y = plane[1]->plane[4] && x = plane[3]-plane[0])
            return xAlignedPlaneLineIntersection(x1, y1, z1, x2, y2, z2, plane[0], plane[1], plane[2] - height, plane[4], plane[5], intersection);
        } else if (plane[1] == plane[4]) { // over y == plane[1]
            // Here and in the x case the z band passed is plane[2] - height to plane[5]; the z
            // case gets no height.
            if (xAlignedPlaneLineIntersection(y1, x1, z1, y2, x2, z2, plane[1], plane[0], plane[2] - height, plane[3], plane[5], intersection)) {
                int temp = intersection[0];
                intersection[0] = intersection[1];
                intersection[1] = temp;
                return true;
            }
        } else if (plane[2] == plane[5]) { // over z = plane[2]
            if (xAlignedPlaneLineIntersection(z1, y1, x1, z2, y2, x2, plane[2], plane[1], plane[0], plane[4], plane[3], intersection)) {
                int temp = intersection[0];
                intersection[0] = intersection[2];
                intersection[2] = temp;
                return true;
            }
        } else {
            throw new IllegalArgumentException();
        }
        return false;
    }

    /**
     * Equal bounds return that bound without drawing from the generator; otherwise range() folds a
     * random int into the inclusive range.
     */
    static final int random(int range1, int range2) {
        return range1 == range2 ? range1 : range(random.nextInt(), range1, range2);
    }

    /**
     * Accepts the bounds in either order and is inclusive at both ends. Example: range(17, 7, 3)
     * swaps to 3..7, span 5, 17 % 5 = 2, result 5.
     */
    static final int range(int value, int range1, int range2) {
        if (range2 < range1) {
            int temp = range2;
            range2 = range1;
            range1 = temp;
        }
        return (value < 0 ? -value : value) % (range2 + 1 - range1) + range1;
    }

    /**
     * If min exceeds max, values below min give min and all others give max.
     */
    static final int limit(int value, int min, int max) {
        return value < min ? min : value > max ? max : value;
    }

    /**
     * Multiplies in long by an 8.8 factor: 256 keeps the vector, 128 halves it and 512 doubles it;
     * the shift rounds toward negative infinity.
     */
    static final void scaleVector(int v[], int factor) {
        v[0] = (int) (((long) v[0] * (long) factor) >> 8);
        v[1] = (int) (((long) v[1] * (long) factor) >> 8);
        v[2] = (int) (((long) v[2] * (long) factor) >> 8);
    }

    static final void scaleVector2D(int v[], int factor) {
        v[0] = (int) (((long) v[0] * (long) factor) >> 8);
        v[1] = (int) (((long) v[1] * (long) factor) >> 8);
    }

    /**
     * Compares squares, which drops the side sign, and the division truncates first. Example: line
     * (0,0)-(10,0) and point (5,3): the numerator is -30, squared 900, divided by 100 gives 9, so
     * maxDistance 3 passes. Equal endpoints make a + b zero, and the division throws
     * ArithmeticException.
     */
    static final boolean checkPointToLineDistance(int x, int y, int x1, int y1, int x2, int y2, long maxDistance) {
        // Distance = ((x - x1)(y2 - y1) - (y - y1)(x2 - x1)) / sqrt((x2 - x1)^2 + (y2 - y1)^2)
        // Using square values instead, since it's quicker
        long a = y2 - y1;
        long b = x2 - x1;
        long distance = ((x - x1) * a - (y - y1) * b);
        distance *= distance;
        a *= a;
        b *= b;	
        distance /= (a + b);
        return distance <= (maxDistance * maxDistance) ;
    
    }

    /**
     * Squares and sums in long, so any coordinate differences that fit in an int compare without
     * overflow.
     */
    static final boolean checkRange(int x1, int y1, int z1, int x2, int y2, int z2, int range) {
        int dX = x1 - x2;
        int dY = y1 - y2;
        int dZ = z1 - z2;
        long distance = (long) dX * dX + (long) dY * dY + (long) dZ * dZ;
        return distance <= ((long) range * range);
    }

    /**
     * Result is in 8.8; e.g. (256, 0)·(128, 128) = 32768 >> 8 = 128, i.e. 0.5.
     */
    static final int dotProduct(int x1, int y1, int x2, int y2) {
        return (int) ((((long) x1 * x2) + ((long) y1 * y2)) >> 8);
    }

    /**
     * Boxes are {left, top, right, bottom}; boxes that only touch return false.
     */
    static final boolean isIntersecting(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2) {
        return left1 < right2 && right1 > left2 && top1 < bottom2 && bottom1 > top2;
    }

    static final boolean isIntersecting(int r1[], int r2[]) {
        return r1[0] < r2[2] && r1[2] > r2[0] && r1[1] < r2[3] && r1[3] > r2[1];
    }

    /**
     * Returns the first overlapping index at or after firstIndex, or -1, so a caller can resume at
     * the result + 1 to find further hits.
     */
    static final int isIntersecting(int left1, int top1, int right1, int bottom1, int[][] rects, int firstIndex) {
        for (int i = firstIndex; i < rects.length; ++i)
            if (Entity.isIntersecting(left1, top1, right1, bottom1, rects[i][0], rects[i][1], rects[i][2], rects[i][3]))
                return i;
        return -1;
    }

    static final boolean xAlignedLineWithLineIntersection(int x1, int y1, int x2, int y2, int line, int[] intersection) {
        if (x1 == x2) {
            return false;
        } else {
            long aX = ((long) (y2 - y1) << 16) / ((long) (x2 - x1));
            int y = (int) ((aX * (line - x1)) >> 16) + y1;
            intersection[0] = line;
            intersection[1] = y;
            return true;
        }
    }

    /**
     * Also rejects a y outside the band between minY and maxY; the band includes its ends and
     * works whichever bound is larger.
     */
    static final boolean xAlignedLineSegmentWithLineIntersection(int x1, int y1, int x2, int y2, int line, int minY, int maxY, int[] intersection) {
        if (x1 == x2) {
            return false;
        } else {
            long aX = ((long) (y2 - y1) << 16) / ((long) (x2 - x1));
            int y = (int) ((aX * (line - x1)) >> 16) + y1;
            if (
            		(y < minY && y < maxY) || 
            		(y > minY && y > maxY)) 
            	return false;
            intersection[0] = line;
            intersection[1] = y;
            return true;
        }
    }

    /**
     * Also requires line to lie between x1 and x2 inclusive, so the crossing is on the segment
     * rather than its extension.
     */
    static final boolean xAlignedLineSegmentWithLineSegmentIntersection(int x1, int y1, int x2, int y2, int line, int minY, int maxY, int[] intersection) {
        return ((line < x1 && line < x2) || (line > x1 && line > x2)) ? false : xAlignedLineSegmentWithLineIntersection(x1, y1, x2, y2, line, minY, maxY, intersection);
    }

    /**
     * Tests the segment in two projections: x-z against the z band, then x-y against the y band.
     * The first test's second output is z, so it is moved to intersection[2] before the second
     * test overwrites [0] and [1]; on success the array is {x, y, z}.
     */
    static final boolean xAlignedPlaneLineIntersection(int x1, int y1, int z1, int x2, int y2, int z2, int x, int minY, int minZ, int maxY, int maxZ, int[] intersection) {
        if (xAlignedLineSegmentWithLineSegmentIntersection(x1, z1, x2, z2, x, minZ, maxZ, intersection)) {
            intersection[2] = intersection[1];
            return xAlignedLineSegmentWithLineSegmentIntersection(x1, y1, x2, y2, x, minY, maxY, intersection);
        }
        return false;
    }

    /**
     * Solves both segment parameters in 16.16; each must lie in [0, 0x10000] (0 to 1 inclusive),
     * so endpoints count as hits. A zero denominator (parallel or collinear segments) returns
     * false.
     */
    static final boolean lineIntersection(
    		int x1, int y1, int x2, int y2, int 
    		x3, int y3, int x4, int y4, 
    		int[] intersection) {
        long dx = x2 - x1;
        long dy = y2 - y1;
        long d2x = x4 - x3;
        long d2y = y4 - y3;
        long xb = x1 - x3;
        long yb = y1 - y3;

        long denominator = d2y * dx - d2x * dy;

        if (denominator != 0) {
            long numeratorA = d2x * yb;
            long numeratorA2 = d2y * xb;
            numeratorA -= numeratorA2;
            numeratorA <<= 16;

            long a = numeratorA / denominator;
            if (a < 0 || a > 0x10000) {
                return false;
            }

            numeratorA = yb * dx;
            numeratorA2 = xb * dy;
            numeratorA -= numeratorA2;
            numeratorA <<= 16;

            long b = numeratorA / denominator;
            if (b < 0 || b > 0x10000) {
                return false;
            }

            // The point is taken on the first segment at parameter a. Example: (0,0)-(10,10)
            // against (0,10)-(10,0): the denominator is -200 and both numerators are -100 << 16,
            // so a = b = 32768 and the result is (5, 5).
            dx *= a;
            dx >>= 16;
            intersection[0] = (int) (x1 + dx);

            intersection[1] = (int) (((dy * a) >> 16) + y1);
            return true;
        }

        return false;
    }

    /**
     * Newton's method on x << 16 gives the root in 8.8 fixed point. It starts at x / 2 and runs at
     * most five steps, so accuracy depends on how close that start is. Example: 65536 reaches
     * 65536 (256.0) in four steps. 0 returns 0 without iterating.
     */
    static final long fpSqrtFast(long x) {
        long y = x >> 1;
        for (int i = 0; i < 5 && y != 0; ++i, y = (((x << 16) / y) + y) >> 1);
        return y;
    }

    /**
     * Shifts the 8.8 root to an integer length; the x << 16 inside fpSqrtFast needs the sum of
     * squares to stay below 2^47.
     */
    static final long getVectorLength(long x, long y, long z) {
        return fpSqrtFast((x * x) + (y * y) + (z * z)) >> 8;
    }

    static final long getVectorLength(long x, long y) {
        return fpSqrtFast((x * x) + (y * y)) >> 8;
    }

    /**
     * Measures the current length with the approximate getVectorLength, then rescales the vector.
     */
    static final void setVectorLength(int v[], int newLength) {
        long currentLength = getVectorLength(v[0], v[1], v[2]);
        setVectorLength(v, (int) currentLength, newLength);
    }

    static final void setVectorLength2D(int v[], int newLength) {
        long currentLength = getVectorLength(v[0], v[1], 0);
        setVectorLength2D(v, (int) currentLength, newLength);
    }

    /**
     * Multiplies before dividing, in long, to keep precision; a zero currentLength zeroes the
     * vector instead of dividing. Example: {3, 4, 0} with length 5 set to 10 becomes {6, 8, 0}.
     */
    static final void setVectorLength(int v[], int currentLength, int newLength) {
        if (currentLength != 0) {
            v[0] = (int) ((v[0] * (long) newLength) / (long) currentLength);
            v[1] = (int) ((v[1] * (long) newLength) / (long) currentLength);
            v[2] = (int) ((v[2] * (long) newLength) / (long) currentLength);
        } else {
            v[0] = 0;
            v[1] = 0;
            v[2] = 0;
        }
    }

    /**
     * Leaves v[2] alone, so two-element arrays work.
     */
    static final void setVectorLength2D(int v[], int currentLength, int newLength) {
        if (currentLength != 0) {
            v[0] = (int) ((v[0] * (long) newLength) / (long) currentLength);
            v[1] = (int) ((v[1] * (long) newLength) / (long) currentLength);
        } else {
            v[0] = 0;
            v[1] = 0;
        }
    }
    
    /**
     * @param source Source color
     * @param dest Destination color
     * @param factor Blending factor (1 -> 256 = 8-bit fixed point)
     * @return Blended color
     */
    static int blendColors(int source, int dest, int factor) {
        // Each channel is source × factor + dest × (256 − factor), shifted right by 8; alpha is
        // not carried, so the top byte is 0. Example: 0xFF0000 over 0x0000FF at 128 gives
        // 0x7F007F.
        int sourceFactor = factor;
        int destFactor = 256 - sourceFactor;
        int result = (((source >>> 16) & 0xFF) * sourceFactor + ((dest >>> 16) & 0xFF) * destFactor) >>> 8;
        result <<= 8;
        result |= (((source >>> 8) & 0xFF) * sourceFactor + ((dest >>> 8) & 0xFF) * destFactor) >>> 8;
        result <<= 8;
        result |= ((source & 0xFF) * sourceFactor + (dest & 0xFF) * destFactor) >>> 8;
        return result;
    }

    /**
     * Moves factor/256 of the way from fromColor to toColor. A factor ≤ 0 or ≥ 256 returns the
     * matching input unchanged, alpha included, while blended results have no alpha.
     */
    static int scaleColor(int fromColor, int toColor, int factor) {
        int result = fromColor;
        if (factor > 0) {
            if (factor >= 256) {
                result = toColor;
            } else {
                // Extract RGB components of source and destination color
                int fr = (fromColor & 0xFF0000) >>> 16;
                int fg = (fromColor & 0x00FF00) >>> 8;
                int fb = (fromColor & 0x0000FF);
                int tr = (toColor & 0xFF0000) >>> 16;
                int tg = (toColor & 0x00FF00) >>> 8;
                int tb = (toColor & 0x0000FF);
                // Calculate difference between the two colors
                int dr = tr - fr;
                int dg = tg - fg;
                int db = tb - fb;
                // Scale the color components
                dr = ((dr * factor) >>> 8) + fr;
                dg = ((dg * factor) >>> 8) + fg;
                db = ((db * factor) >>> 8) + fb;
                // Truncate possible overflow of any of the color components
                dr &= 0xFF;
                dg &= 0xFF;
                db &= 0xFF;
                // Create new color
                result = dr;
                result <<= 8;
                result |= dg;
                result <<= 8;
                result |= db;
            }
        }
        return result;
    }
    
    /**
     * Coefficients of the curve computed as ((-42·v³) >> 16 + (64·v²) >> 8) / resMaxF.
     */
    private static final int resAF = -42;
    private static final int resBF = 64;
    /**
     * Starts at 256 so the static block below can evaluate the curve at 256; that block replaces
     * it with the result, 22.
     */
    private static int resMaxF = 256;
    /**
     * 256 stands for 1.0: the numerator is −10752 + 16384 = 5632, and 5632 / 22 = 256. vl * vl is
     * computed in int, so inputs beyond about ±46340 overflow before widening.
     */
    static int getRestitutedValue(int vl) {
        long t =vl*vl;
        // Cubic Bézier Curve
        long v = ((resAF*vl*t)>>16) + ((resBF*t)>>8);
        return (int)(v/resMaxF);
    }
    
    /**
     * Applies the same curve twice, the second time to the first result; squaring in long lifts
     * the int-square limit of the single version.
     */
    static int getRestitutedValue2(long val) {
        long t = val*val;
        // Cubic Bézier Curve
        long l = ((resAF*val*t) >> 16) + ((resBF*t)>>8);
        l/=resMaxF;
        t=l*l;
        l = ((resAF*l*t) >> 16) + ((resBF*t)>>8);
        return (int)(l/resMaxF);
    }
    static {
        // Static initializers run in textual order, so resMaxF already holds 256 here; above that
        // field it would still be 0 and the division would throw.
        resMaxF = getRestitutedValue(256);
    }

    /**
     * [0] + [4] is taken as the centre and [4] as the half extent, likewise [1] and [5]
     * vertically. rect1 is shifted by (x, y) first. The boxes overlap when both centre distances
     * are within the summed half extents, touching included.
     */
    public static boolean intersectingRect(int[] rect1, int x, int y, int[] rect2 )
    {
        boolean out = false;
        // check first condition x-pos
        int toCheck = rect1[ 0 ];
        toCheck += rect1[ 4 ];
        toCheck += x;
        int center = rect2[ 0 ];
        center += rect2[ 4 ];
        int res = center-toCheck;
        int dx = rect1[ 4 ] + rect2[ 4 ];
        if((res>=-dx && res<=dx)){
            // check first condition y-pos
            toCheck = rect1[ 1 ];
            toCheck += rect1[ 5 ];
            toCheck += y;
            center = rect2[ 1 ];
            center += rect2[ 5 ];

            res = center-toCheck;
            int dy = rect1[ 5 ] + rect2[ 5 ];
            if(res>=-dy && res<=dy){
                out = true;
            }
        }
        return out;
    }

    /**
     * Touching counts; the squares are int, so coordinate differences and the radius sum must stay
     * below about 46340.
     */
    public static boolean intersectingSpheres(int x1,int y1,int r1,int x2,int y2,int r2){

        int dRadius = r1+r2;

        int x = x2-x1;
        int y = y2-y1;
        int d = (x*x)+(y*y);

        if(d<=(dRadius*dRadius)){
            return true;
        }else{
            return false;
        }

    }
    
    /**
     * Uses {x, y, width, height}; points on all four edges count as inside.
     */
    public static boolean rectContaining (int[]rect,int testX, int testY){
        if(testX>=rect[0] && testX<=rect[0]+rect[2] && testY>=rect[1] && testY <=rect[1]+rect[3]){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Grows the hit area by 5 on the left and top and by 9 on the right and bottom when small
     * buttons are used.
     */
    public static boolean rectButtonContaining (int[]rect,int testX, int testY){
        if (Screen.useSmallButtons) // make touch area selection larger for small buttons
        {
            int padX = 5;
            int padY = 5;
            if(testX>=rect[0]-padX && testX<=rect[0]+rect[2]+9 && testY>=rect[1]-padY && testY <=rect[1]+rect[3]+9){
                return true;
            }else{
                return false;
            }
        }
        else
        {
            return rectContaining(rect, testX, testY);
        }
    }

    // Not implemented: the distance is never computed and -1 is always returned
    static int euklidicDistance(int fromX, int fromY, int toX, int toY) {
        int distX = fromX - toX;
        int distY = fromY - toY;
        if (Math.abs(distX) > scaleFromPixel(10) || Math.abs(distY) > scaleFromPixel(10)) {
            scaleToPixel(distX);
            scaleToPixel(distY);
        }
        return -1;
    }

    static final int DEBUG_ARRAY_ATTRIBUTE_LENGTH = 15;
    
    /**
     * 128 steps per turn, read by sin and cos; index 64 is not assigned in the static block and
     * keeps Java's default 0.
     */
    public final static int[] sinus = new int[128];
    static final int DEBUG_ARRAY_LENGTH = 15;
    static final int DEBUG_NAME_LENGTH = 15;
    static int defaultColor = 0x00FFFFFF;
    static int defaultBackColor = 0x00000000;
    static int defaultShadowColor = 0x00000000;
    /**
     * Selectors for getColorComponent; any other value makes it return -1.
     */
    private static final int COLOR_COMPONENT_R = 0;
    private static final int COLOR_COMPONENT_G = 1;
    private static final int COLOR_COMPONENT_B = 2;

	static
	{
		sinus[0] = 0;
		sinus[1] = 12;
		sinus[2] = 25;
		sinus[3] = 37;
		sinus[4] = 50;
		sinus[5] = 62;
		sinus[6] = 74;
		sinus[7] = 86;
		sinus[8] = 98;
		sinus[9] = 109;
		sinus[10] = 121;
		sinus[11] = 132;
		sinus[12] = 142;
		sinus[13] = 153;
		sinus[14] = 163;
		sinus[15] = 172;
		sinus[16] = 181;
		sinus[17] = 190;
		sinus[18] = 198;
		sinus[19] = 206;
		sinus[20] = 213;
		sinus[21] = 220;
		sinus[22] = 226;
		sinus[23] = 232;
		sinus[24] = 237;
		sinus[25] = 241;
		sinus[26] = 245;
		sinus[27] = 249;
		sinus[28] = 252;
		sinus[29] = 254;
		sinus[30] = 255;
		sinus[31] = 256;
		sinus[32] = 256;
		sinus[33] = 256;
		sinus[34] = 255;
		sinus[35] = 254;
		sinus[36] = 252;
		sinus[37] = 249;
		sinus[38] = 245;
		sinus[39] = 241;
		sinus[40] = 237;
		sinus[41] = 232;
		sinus[42] = 226;
		sinus[43] = 220;
		sinus[44] = 213;
		sinus[45] = 206;
		sinus[46] = 198;
		sinus[47] = 190;
		sinus[48] = 181;
		sinus[49] = 172;
		sinus[50] = 163;
		sinus[51] = 153;
		sinus[52] = 142;
		sinus[53] = 132;
		sinus[54] = 121;
		sinus[55] = 109;
		sinus[56] = 98;
		sinus[57] = 86;
		sinus[58] = 74;
		sinus[59] = 62;
		sinus[60] = 50;
		sinus[61] = 37;
		sinus[62] = 25;
		sinus[63] = 12;
		sinus[65] = -12;
		sinus[66] = -25;
		sinus[67] = -37;
		sinus[68] = -50;
		sinus[69] = -62;
		sinus[70] = -74;
		sinus[71] = -86;
		sinus[72] = -98;
		sinus[73] = -109;
		sinus[74] = -121;
		sinus[75] = -132;
		sinus[76] = -142;
		sinus[77] = -153;
		sinus[78] = -163;
		sinus[79] = -172;
		sinus[80] = -181;
		sinus[81] = -190;
		sinus[82] = -198;
		sinus[83] = -206;
		sinus[84] = -213;
		sinus[85] = -220;
		sinus[86] = -226;
		sinus[87] = -232;
		sinus[88] = -237;
		sinus[89] = -241;
		sinus[90] = -245;
		sinus[91] = -249;
		sinus[92] = -252;
		sinus[93] = -254;
		sinus[94] = -255;
		sinus[95] = -256;
		sinus[96] = -256;
		sinus[97] = -256;
		sinus[98] = -255;
		sinus[99] = -254;
		sinus[100] = -252;
		sinus[101] = -249;
		sinus[102] = -245;
		sinus[103] = -241;
		sinus[104] = -237;
		sinus[105] = -232;
		sinus[106] = -226;
		sinus[107] = -220;
		sinus[108] = -213;
		sinus[109] = -206;
		sinus[110] = -198;
		sinus[111] = -190;
		sinus[112] = -181;
		sinus[113] = -172;
		sinus[114] = -163;
		sinus[115] = -153;
		sinus[116] = -142;
		sinus[117] = -132;
		sinus[118] = -121;
		sinus[119] = -109;
		sinus[120] = -98;
		sinus[121] = -86;
		sinus[122] = -74;
		sinus[123] = -62;
		sinus[124] = -50;
		sinus[125] = -37;
		sinus[126] = -25;
		sinus[127] = -12;
	}
    
    /**
     * Converts array of integers to series of bits stored as a byte array.
     * For convenience gives 1 byte of extra space at the end of byte array
     * @param src input array to convert
     * @return resulting byte array of 1s and 0s
     */
    static byte[] fromIntArrToBitMask(int src[]){
        // Bits are packed least significant first within each byte, and src.length / 8 + 1 always
        // leaves at least one spare byte. Example: 16 entries give 3 bytes, and a non-zero src[9]
        // sets 0x02 in byte 1.
        byte tmp[] = new byte[src.length/8+1];
        for (int i = 0; i < src.length; i++){
            // i/8  retrieves the byte index
            // i%8  retrieves the bit index for byte 
            if(src[i]!=0){
                tmp[i/8]|=1<<(i%8);
            }
        }
        return tmp;
    }
    /**
     * Converts the pixels of a sprite frame to series of bits stored as a byte array.
     * For convenience gives 1 byte of extra space at the end of byte array
     * @param src sprite to convert
     * @param frame frame of the sprite
     * @return resulting byte array of 1s and 0s
     */
    static byte[] fromIntArrToBitMask(SpriteResource src, int frame){
        // Size comes from the frame's bounding rectangle; rows are read one at a time, and each
        // pixel lands at row × width + column, the same bit order as the array version.
        int width = src.getImageBoundingRect(frame)[2];// get frame
        int height = src.getImageBoundingRect(frame)[3];// get frame
        int length = width*height;
        byte tmp[] = new byte[length/8+1];
        int[] tmpSrcArray;
        
        for (int i = 0; i < height; i++){
            tmpSrcArray = src.getPixels(frame,0,i,width,1,null,0,width);
            for (int j =0;j<width;j++){
                if(tmpSrcArray[j]!=0){
                    // mark this bit as 1 in resulting array
                    int pixelPosInArr = i*width+j;
                    tmp[pixelPosInArr/8]|=1<<(pixelPosInArr%8);
                }
            }
        }
        return tmp;
    }
    
    /**
     * Nearest-neighbour resampling of row-major images: each target pixel takes source (xx × x /
     * x2, yy × y / y2), truncated. Example: width 4 to 2 samples source columns 0 and 2.
     */
    private static int[] rescaleArray(int[] ini,int x,int y,int x2,int y2){
        int out[] = new int[x2*y2];
        int dx,dy;
        for(int yy=0;yy<y2;++yy){
            dy=(yy*y)/y2;
            for(int xx=0;xx<x2;++xx){
                dx=(xx*x)/x2;      
                out[(x2*yy)+xx]=ini[(x*dy)+dx];
            }
        }
        return out;
    }
    
    /**
     * Converts array of integers to series of bits stored as a byte array,
     * setting a bit only for pixels that are exactly 0xFFFFFFFF.
     * For convenience gives 1 byte of extra space at the end of byte array
     * @param src input array to convert
     * @param width width of the source image (unused)
     * @param height height of the source image (unused)
     * @return resulting byte array of 1s and 0s
     */
    static byte[] fromIntArrToBitMaskBigger(int src[],int width,int height)
    {
        byte tmp[] = new byte[src.length/8+1];
        for (int i = 0; i < src.length; i++){
            // i/8  retrieves the byte index
            // i%8  retrieves the bit index for byte 
            if(src[i]==DEVICE_WHITE_COLOR)
            {
                tmp[i/8]|=1<<(i%8);
            }
        }
        return tmp;
    }
    
    /**
     * percent runs from 0 to 100. The step ((dest − source) << 8) / 100 is multiplied by percent,
     * added to the source in 8-bit fixed point and clamped to 0..255; the result has no alpha.
     * Example: red 0 to 255 at 50 gives 652 × 50 = 32600, >> 8 = 127.
     */
    public static int getSemiColor(int sourceColor, int destColor, int percent)
    {
        int sourceColorR = getColorComponent(sourceColor, COLOR_COMPONENT_R);
        int sourceColorG = getColorComponent(sourceColor, COLOR_COMPONENT_G);
        int sourceColorB = getColorComponent(sourceColor, COLOR_COMPONENT_B);
        int destColorR = getColorComponent(destColor, COLOR_COMPONENT_R);
        int destColorG = getColorComponent(destColor, COLOR_COMPONENT_G);
        int destColorB = getColorComponent(destColor, COLOR_COMPONENT_B);
        int colorSliceR = (((destColorR - sourceColorR) << 8) / 100) * percent;
        int colorSliceG = (((destColorG - sourceColorG) << 8) / 100) * percent;
        int colorSliceB = (((destColorB - sourceColorB) << 8) / 100) * percent;
        int resultColorR = ((sourceColorR << 8) + colorSliceR) >> 8;
        int resultColorG = ((sourceColorG << 8) + colorSliceG) >> 8;
        int resultColorB = ((sourceColorB << 8) + colorSliceB) >> 8;
        resultColorR = (resultColorR > 255) ? 255 : resultColorR;
        resultColorG = (resultColorG > 255) ? 255 : resultColorG;
        resultColorB = (resultColorB > 255) ? 255 : resultColorB;
        resultColorR = (resultColorR < 0) ? 0 : resultColorR;
        resultColorG = (resultColorG < 0) ? 0 : resultColorG;
        resultColorB = (resultColorB < 0) ? 0 : resultColorB;

        int result = resultColorR << 16;
        result = (result + (resultColorG << 8));
        result = result + resultColorB;

        return result;
    }

    /**
     * Returns 0..255 for R, G or B, ignoring the alpha byte.
     */
    protected static final int getColorComponent(int color, int component)
    {
        int returnValue = -1;
        if (component == COLOR_COMPONENT_R)
        {
            returnValue = (color & 0x00FF0000) >> 16;
        }
        else if (component == COLOR_COMPONENT_G)
        {
            returnValue = (color & 0x0000FF00) >> 8;
        }
        else if (component == COLOR_COMPONENT_B)
        {
            returnValue = color & 0x000000FF;
        }
        return returnValue;
    }
}
