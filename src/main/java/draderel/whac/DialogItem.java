/*
 * Describes one dialog element and lays it out, updates it each frame and paints it. The element
 * is one of: spacer, stored option, key option, text, character, entity, image, bouncing arrow,
 * menu button, or a composite of child items. A typed init method fills type, typeInt, typeObject
 * and selection, whose meaning depends on the type. initDimensions must then measure the item
 * before paint relies on width and height. Composites recurse through their children in
 * initDimensions, update, select, optionChanged and paint. update reads the screen's clicked keys
 * to end the dialog with a command, step a stored option, capture a key, or move an inline
 * composite's selection, whose scroll offset eases through the animation array.
 */
package draderel.whac;

class DialogItem extends Entity {
    /**
     * For option items this is the option index used with Storage and compared in optionChanged;
     * spacer and arrow items set it to 0.
     */
    int id;
    
    /**
     * Meaning depends on type: option value for OPTION and KEY_OPTION, sprite frame for IMAGE,
     * selected child index for COMPOSITE (-1 when no child is selectable), packed size, interval,
     * position and direction for ARROW, and 0 for the rest.
     */
    int selection;
    /**
     * Measured by initDimensions including padding, arrows and quotes; width is clamped to the
     * allowed width when MARQUEE is set.
     */
    private int width, height;
    
    /**
     * Commands handed to Dialog.endDialog; -1 means none, and update checks for -1 before ending
     * the dialog.
     */
    private int leftCmd = -1, touchCmd = -1, rightCmd = -1;
    /**
     * Key bit mask; when any of its bits is among the clicked keys, update ends the dialog with
     * command -2. A value of 0 disables it.
     */
    private int shortcut = 0;
    /**
     * Padding in pixels, narrowed to byte, so values outside -128..127 wrap when stored.
     */
    private byte spaceLeft = 0, spaceAbove = 0, spaceRight = 0, spaceBelow = 0;
    
    /**
     * Holds the width limit from initDimensions, except under MARQUEE, where it holds the natural
     * width and width holds the limit; selectInlineItem picks whichever field currently has the
     * limit.
     */
    private int maxWidth = 0;
    
    /**
     * Slot indices into the animation array.
     */
    private static final int TRANSITION = 3;
    private static final int DESTINATION = 1;
    private static final int ORIGIN = 2;
    private static final int POSITION = 0;
    /**
     * Indexed by POSITION, DESTINATION, ORIGIN and TRANSITION. Only initCompositeItem allocates
     * it, when CAN_SCROLL is set. selectInlineItem and paint index it whenever that flag is set,
     * so any item with that flag must have this array.
     */
    private int[] animation = null;
    
    private int type;
    /**
     * Type codes kept in type; each one picks a branch in initDimensions, update and paint.
     */
    private static final int SPACER = 0;
    private static final int OPTION = 1;
    private static final int KEY_OPTION = 8;
    private static final int STRING = 3;
    private static final int STRING_OBJ = 2;
    private static final int CHAR = 9;
    private static final int ENTITY = 6;
    private static final int COMPOSITE = 7;
    private static final int ARROW = 10;
    private static final int IMAGE = 11;
    private static final int MENU_BUTTON = 12;
    
    /**
     * Per-type integer: string id for OPTION, KEY_OPTION and STRING, character for CHAR, text
     * index for STRING_OBJ, arrow type for ARROW, minimum width for MENU_BUTTON.
     */
    private int typeInt;

    /**
     * Per-type object: option value array, Text, Entity, SpriteResource or the child DialogItem
     * array; null for CHAR, STRING, ARROW and SPACER.
     */
    private Object typeObject;
    
    DialogItem() {
    }
    
    /**
     * Sets only the padding; an init method still has to choose the type.
     */
    DialogItem(int above, int bottom, int left, int right) {
        setFormat(above, bottom, left, right);
    }
    
    /**
     * Equal padding on all four sides.
     */
    DialogItem(int spacerDimension) {
        this(spacerDimension, spacerDimension, spacerDimension, spacerDimension);
    }

    /**
     * The first option value decides the type, so optVals needs at least one element; -102 there
     * makes a KEY_OPTION. Only the touch command is set, leaving left and right at -1, so confirm
     * and back keys do not end the dialog from this item through update.
     */
    private void initOptionItem(int id, int strId, int[] optVals, int opVal, int menuFlags, int maxWidth) {
        reset();
        set(menuFlags | ALIGN_CENTER, true);
        typeObject = optVals;
        typeInt = strId;
        selection = opVal;
        width = maxWidth;
        this.id = id;
        
        if (optVals[0] == -102) {
            type = KEY_OPTION;
        }
        else {
            type = OPTION;
        }
        
        setCommands(-1, -1, -24);
    }
    
    /**
     * Reads the label, value list and current selection of option opt from Storage's parallel
     * arrays.
     */
    DialogItem initOptionItem(int opt, int menuFlags, int maxWidth) {
        // Adds STORED_OPTION to the caller's flags. The option index is also used as the item id.
        initOptionItem(opt, Storage.optionStrings[opt], Storage.optionValues[opt], Storage.optionSelections[opt], menuFlags | STORED_OPTION, maxWidth);
        return this;
    }
    
    /**
     * val is the character code later passed to Text.getCharWidth and Text.drawChar.
     */
    DialogItem initCharItem(int id, int val, int menuFlags) {
        reset();
        set(menuFlags, true);
        type = CHAR;
        typeInt = val;
        typeObject = null;
        selection = 0;
        this.id = id;
        return this;
    }
    
    /**
     * strId indexes Text's static string table; measuring, updating and drawing all go through
     * Text's static methods with it.
     */
    DialogItem initStringItem(int id, int strId, int menuFlags) {
        reset();
        set(menuFlags, true);
        type = STRING;
        typeInt = strId;
        typeObject = null;
        selection = 0;
        this.id = id;
        return this;
    }
    
    /**
     * strIndex is passed to str.initDimensions when the item is measured.
     */
    DialogItem initStringItem(int id, Text str, int strIndex, int menuFlags) {
        reset();
        set(menuFlags, true);
        type = STRING_OBJ;
        typeInt = strIndex;
        typeObject = str;
        selection = 0;
        this.id = id;
        return this;
    }
    
    /**
     * Size comes from the entity itself, and update and paint are forwarded to it.
     */
    DialogItem initEntityItem(int id, Entity entity, int menuFlags) {
        reset();
        set(menuFlags, true);
        type = ENTITY;
        typeInt = 0;
        typeObject = entity;
        selection = 0;
        this.id = id;
        return this;
    }

    /**
     * frame is kept in selection and picks the sprite frame that is measured and painted.
     */
    DialogItem initImageItem(int id, SpriteResource image, int frame, int menuFlags) {
        reset();
        set(menuFlags, true);
        type = IMAGE;
        typeInt = 0;
        typeObject = image;
        selection = frame;
        this.id = id;
        return this;
    }

    /**
     * minWidth in typeInt is a lower bound on the measured width: text 40 px wide with minWidth 60
     * measures as 60 before padding is added.
     */
    DialogItem initMenuButtonItem(int id, Text text, int minWidth, int menuFlags) {
        reset();
        set(menuFlags, true);
        type = MENU_BUTTON;
        typeInt = minWidth;
        typeObject = text;
        selection = 0;
        this.id = id;
        return this;
    }
    
    /**
     * The item becomes SELECTABLE only if some child is, and selection starts at the first such
     * child; children {spacer, null, selectable option} give selection 2, none selectable leaves
     * -1.
     */
    DialogItem initCompositeItem(int id, DialogItem[] items, int menuFlags) {
        reset();
        set(menuFlags, true);
        type = COMPOSITE;
        typeInt = -1;
        typeObject = items;
        selection = -1;
        this.id = id;
        
        for(int i = 0; i < items.length; i++) {
            if(items[i] != null && items[i].is(SELECTABLE)) {
                set(SELECTABLE, true);
                selection = i;
                break;
            }
        }
        
        //if flags that require animation
        if(is(CAN_SCROLL)) {
            // Slots start at 0; initDimensions later calls selectInlineItem without smoothing,
            // which jumps POSITION to the first destination.
            animation = new int[4];
        }
        
        return this;
    }

    /**
     * Odd sizes put the extra pixel below and right: 7 gives 3 above and left, 4 below and right.
     * Content size is 0, so the measured size is just this padding.
     */
    DialogItem initSpacerItem(int spacerDimension) {
        reset();
        type = SPACER;
        typeInt = 0;
        typeObject = null;
        selection = 0;
        id = 0;
        int half = spacerDimension >> 1;
        spaceAbove = spaceLeft = (byte)(half);
        spaceBelow = spaceRight = (byte)(spacerDimension - spaceLeft);
        return this;
    }

    /**
     * Packs state into selection: bits 0-15 size, 16-23 interval, 24-30 position, bit 31
     * direction. Types 0, 1, 6 and 7 start at position 0 moving forward; others start at position
     * interval moving back. Size 5, interval 3, type 2 gives 3<<24 | 1<<31 | 3<<16 | 5. paint
     * reads the position field back as 7 bits.
     */
    DialogItem initArrowItem(int size, int arrowType, int interval, int menuFlags) {
        reset();
        set(menuFlags, true);
        type = ARROW;
        typeInt = arrowType;
        typeObject = null;
        //position, direction
        int positionData;
        boolean startAtZero = arrowType == 0 || arrowType == 1 || arrowType == 7 || arrowType == 6;

        if(!startAtZero) {
            positionData = (interval << 24) | 1 << 31;
        }
        else {
            positionData = 0;
        }

        //interval, size
        selection = (positionData) | (interval & 0xff) << 16 | size & 0x0000ffff;
        id = 0;
        return this;
    }
    
    /**
     * Each value is narrowed to byte.
     */
    void setFormat(int top, int bottom, int left, int right) {
        spaceLeft = (byte)left;
        spaceAbove = (byte)top;
        spaceRight = (byte)right;
        spaceBelow = (byte)bottom;
    }

    /**
     * Argument order is left, right, touch, which differs from the field declaration order.
     */
    void setCommands(int left, int right, int touch) {
        leftCmd = left;
        rightCmd = right;
        touchCmd = touch;
    }
    
    void setShortcut(int keyFlag) {
        shortcut = keyFlag;
    }
    
    /**
     * A composite reports its selected child's command, recursing through nested composites; a key
     * option reports -1 while KEYSET_STATE is set.
     */
    int getLeftCmd() {
        if(type == COMPOSITE && selection >= 0) {
            return ((DialogItem[])typeObject)[selection].getLeftCmd();
        }
        else if(type == KEY_OPTION && is(KEYSET_STATE)) {
            return -1;
        }
        
        return leftCmd;
    }
    
    /**
     * Same delegation as getLeftCmd.
     */
    int getTouchCmd() {
        if(type == COMPOSITE && selection >= 0) {
            return ((DialogItem[])typeObject)[selection].getTouchCmd();
        }
        else if(type == KEY_OPTION && is(KEYSET_STATE)) {
            return -1;
        }
        
        return touchCmd;
    }

    /**
     * Same delegation, but a key option capturing a key reports -22 instead of -1.
     */
    int getRightCmd() {
        if(type == COMPOSITE && selection >= 0) {
            return ((DialogItem[])typeObject)[selection].getRightCmd();
        }
        else if(type == KEY_OPTION && is(KEYSET_STATE)) {
            return -22;
        }
        
        return rightCmd;
    }

    /**
     * Integer arithmetic: MARGIN 10 gives 20 / 3 = 6.
     */
    static int getOptionStateSpacing() {
        return Dialog.MARGIN * 2 / 3;
    }

    /**
     * Width of the value box beside an option: the caps drawn by drawMenuButton (frames 1 and 3)
     * plus frame 4, one of the value icons painted inside it, taken from the button sprite in use.
     */
    static int getOptionStateButtonWidth() {
        return Screen.useSmallButtons
                ? Screen.menuButtonsSmall.getFrameWidth(1) + Screen.menuButtonsSmall.getFrameWidth(4) + Screen.menuButtonsSmall.getFrameWidth(3)
                : Screen.menuButtons.getFrameWidth(1) + Screen.menuButtons.getFrameWidth(4) + Screen.menuButtons.getFrameWidth(3);
    }
    
    /**
     * Measures content per type, then adds arrows, quotes and padding. It clamps and flags
     * over-wide items, and for scrolling or inline composites re-selects the current child so the
     * scroll target uses the final width.
     */
    void initDimensions(int maxWidth) {
        this.maxWidth = maxWidth;
        
        int arrowsArea;
        
        // Room for a selection arrow on each side when either SELECTED or SELECTABLE is set.
        if(isAnyOf(SELECTED | SELECTABLE)) {
            arrowsArea = Screen.arrows.box[2] << 1;
        }
        else {
            arrowsArea = 0;
        }

        int quoteArea;
        // Two quote characters, one on each side, matching what paint draws.
        if(is(QUOTED)) {
            quoteArea = Text.getCharWidth(Text.getChar('"', 0), 0) << 1;
        }
        else {
            quoteArea = 0;
        }

        int horizPadding = spaceLeft + spaceRight;

        // Width left for content; with maxWidth 200, arrow box 8 (16 for both), no quotes and
        // padding 4 + 4, this is 200 - 24 = 176.
        int contentMaxWidth = maxWidth - (arrowsArea +
                quoteArea + horizPadding);

        if(type == SPACER) {
            width = 0;
            height = 0;
        }
        else if(type == ARROW) {
            int arrowType = typeInt;
            int interval = selection >>> 16 & 0x000000ff;
            int size = selection & 0x0000ffff;
            // Types 0 to 3 move horizontally: width is size plus the travel interval and height is
            // 2*size - 1, so size 5, interval 3 gives 8 x 9. Other types are the same rotated.
            if(arrowType == 0 || arrowType == 1 || arrowType == 3 || arrowType == 2) {
                width = size + interval;
                height = (size << 1) - 1;
            }
            else {
                width = (size << 1) - 1;
                height = size + interval;
            }
        }
        else if(type == OPTION || type == KEY_OPTION) {
            // width is not set in this branch, so the width stored by initOptionItem is what
            // padding is added to below.
            if(!Screen.useSmallButtons) {
                height = Math.max(Text.lineHeight[1], Screen.menuButtons.box[3]);
            }
            else {
                height = Math.max(Text.lineHeight[1], Screen.menuButtons.box[3]);
            }

            // Prepares the label's layout before paint draws it through
            // Text.getTextObject(typeInt).
            Text.initStringDimensions(typeInt, 1, 0);
            // Option rows draw buttons instead of selection arrows, so no arrow room is reserved.
            arrowsArea = 0;
        }
        else if(type == STRING) {
            // Text wraps or shrinks to the content width, then its measured size becomes the
            // item's size.
            Text.initStringDimensions(typeInt, 1, contentMaxWidth);
            width = Text.getPixelWidth(typeInt);
            height = Text.getPixelHeight(typeInt);
        }
        else if(type == STRING_OBJ) {
            Text text = (Text)typeObject;
            text.initDimensions(typeInt, contentMaxWidth);
            width = text.getPixelWidth();
            height = text.getPixelHeight();
        }
        else if(type == CHAR) {
            // One line of font 0.
            width = Text.getCharWidth(typeInt, 0);
            height = Text.lineHeight[0];
        }
        else if(type == ENTITY) {
            Entity entity = (Entity)typeObject;
            width = entity.getPixelWidth();
            height = entity.getPixelHeight();
        }
        else if(type == IMAGE) {
            SpriteResource image = (SpriteResource)typeObject;
            width = image.getFrameWidth(selection);
            height = image.getFrameHeight(selection);
        }
        else if(type == MENU_BUTTON) {
            Text text = (Text)typeObject;
            
            // Measured against the content width, then widened to at least the minimum in typeInt.
            text.initDimensions(1, contentMaxWidth);
            width = text.getPixelWidth();
            
            width = Math.max(typeInt, width);
            
            Debug.println("DialogItem.initDimensions() MENU_BUTTON width set to: " + width + "  min is: " + typeInt);
            
            if(!Screen.useSmallButtons) {
                height = Math.max(text.getPixelHeight(), Screen.menuButtons.box[3]);
            }
            else {
                height = Math.max(text.getPixelHeight(), Screen.menuButtons.box[3]);
            }
            
            // paint skips selection arrows for menu buttons, so no room is kept for them.
            arrowsArea = 0;
        }
        else if(type == COMPOSITE) {
            height = 0;
            width = 0;
            DialogItem[] items = (DialogItem[])typeObject;

            boolean inline = is(COMPOSITE_INLINE);
            boolean apeandWidth = !is(CAN_SCROLL);
            
            // Children get maxWidth less only spaceLeft, not the right padding, arrows or quotes.
            int localContentMaxWidth = maxWidth;
            localContentMaxWidth -= spaceLeft;
            
            for(int i = 0; i < items.length; i++) {
                if(items[i] != null) {
                    // Each child is measured before its size is read. Inline rows take the tallest
                    // height and sum the widths; stacked columns take the widest width and sum the
                    // heights. Inline children 30x10 and 50x14 give 80x14.
                    items[i].initDimensions(localContentMaxWidth);

                    int h = items[i].getPixelHeight();
                    int w = items[i].getPixelWidth();

                    if(inline) {
                        if(h > height) {
                            height = h;
                        }
                        width += w;
                        // Without CAN_SCROLL, each inline child narrows the width left for the
                        // children after it. With it set, every child may use the full width.
                        if(apeandWidth) {
                            localContentMaxWidth -= w;
                        }
                    }
                    else {
                        if(w > width) {
                            width = w;
                        }
                        height += h;
                    }
                }
            }
            
            arrowsArea = 0;
        }
        
        // Content size plus arrows, quotes and padding gives the outer size that the parent lays
        // out.
        width += arrowsArea + quoteArea + horizPadding;
        height += spaceAbove + spaceBelow;

        // MAXIMIZED_WIDTH stretches the item to the full allowed width.
        if(is(MAXIMIZED_WIDTH) && maxWidth > width) {
            width = maxWidth;
        }
        
        // When too wide, maxWidth keeps the natural width and width is clamped to the allowed
        // width. MARQUEE records this and the marquee scroll restarts from 0.
        boolean marquee = width > maxWidth;
        
        // A width of 260 with maxWidth 200 leaves this.maxWidth at 260 and width at 200.
        if(marquee) {
            //marquee stuff
            this.maxWidth = width;
            width = maxWidth;
            Screen.marquee = 0;
        }
        set(MARQUEE, marquee);
        
        set(DIMENSIONS_INITIALIZED, true);
        
        // Runs after width and MARQUEE are final because selectInlineItem reads them for centring;
        // it also marks the chosen child SELECTED.
        if(type == COMPOSITE && is(CAN_SCROLL | COMPOSITE_INLINE)) {
            if(selection >= 0) {
                selectInlineItem(selection, false);
            }
        }
    }
    
    @Override
    int getPixelWidth()
    {
        return width;
    }
    
    @Override
    int getPixelHeight()
    {
        // Button-style items report two thirds of height with small buttons: height 30 reports 20.
        // Composites lay out children with this scaled value.
        return type == OPTION || type == MENU_BUTTON || type == KEY_OPTION
                ? (Screen.useSmallButtons ? height * 2 / 3 : height)
                : height;
    }
    
    int getChar() {
        return typeInt;
    }
    
    /**
     * Sums widths of non-null children before upTo: widths 30, null, 50 with upTo 3 give 80.
     */
    private int getInlineItemOffset(int upTo) {
        int offset = 0;
        
        DialogItem[] items = (DialogItem[])typeObject;
        for(int i = 0; i < upTo; i++) {
            if(items[i] != null) {
                offset += items[i].getPixelWidth();
            }
        }
        
        return offset;
    }
    
    /**
     * Deselects the previous child before selecting the new one. With CAN_SCROLL set, the row is
     * shifted so the chosen child sits at the left edge, or is centred with CENTER_SELECTED. For example,
     * offset 120, visible width 200 and child width 80 give a destination of -120 + 60 = -60.
     */
    private void selectInlineItem(int index, boolean smooth) {
        DialogItem[] items = (DialogItem[])typeObject;
        
        // -1 means no child was selected before.
        if(selection >= 0) {
            items[selection].select(false);
        }
        items[index].select(true);
        selection = index;
        
        if(is(CAN_SCROLL)) {
            animation[DESTINATION] = -getInlineItemOffset(selection);
            if(is(CENTER_SELECTED)) {
                int contentMaxWidth = is(MARQUEE) ? width : maxWidth;
                animation[DESTINATION] += (contentMaxWidth - items[selection].getPixelWidth()) >> 1;
            }
            
            // Smooth moves let update ease POSITION from ORIGIN toward DESTINATION as TRANSITION
            // counts down from 256; otherwise the row jumps.
            if(smooth) {
                animation[ORIGIN] = animation[POSITION];
                animation[TRANSITION] = 256;
            }
            else {
                animation[POSITION] = animation[DESTINATION];
                animation[TRANSITION] = 0;
            }
        }
    }
    
    /**
     * Passes the flag to the selected child, so SELECTED follows the selection down nested
     * composites.
     */
    void select(boolean select) {
        set(SELECTED, select);

        if(type == COMPOSITE && selection >= 0) {
            ((DialogItem[])typeObject)[selection].select(select);
        }
    }
    
    /**
     * Only OPTION reacts: it calls finishDialog(true), steps forward to the next value, stores it
     * and tells the dialog.
     */
    void handleOptionClick(Dialog dialog) {
        Debug.println("DialogItem.handleOptionClick()");
        if(type == OPTION) {
            dialog.finishDialog(true);
            boolean reverse = false;
            selection = Storage.getOptionNextValue((int[])typeObject, selection, reverse);
            Storage.setOptionValue(id, selection, 0, false, true);
            dialog.optionChanged(id, selection, 0);
        }
    }
    
    void update(Dialog dialog) {
        // TRANSITION drops by 32 each update, so a move started at 256 takes 8 updates to finish.
        if(animation != null && animation[TRANSITION] > 0) {
            animation[TRANSITION] -= 32;
            if(animation[TRANSITION] < 0) {
                animation[TRANSITION] = 0;
            }
            
            // r is ORIGIN's weight out of 256; once it reaches 0 the transition is ended.
            int r = animation[TRANSITION] == 256 ? 256 : getRestitutedValue2(animation[TRANSITION]);
            if(r == 0) {
                animation[TRANSITION] = 0;
            }
            
            if(animation[POSITION] != animation[DESTINATION]) {
                // Weighted blend: ORIGIN 0, DESTINATION -60 and r 64 give (0*64 + -60*192) >> 8 =
                // -45.
                animation[POSITION] = ((animation[ORIGIN] * r) + (animation[DESTINATION] * (256 - r))) >> 8;
            }
        }

        if(type == COMPOSITE) {
            DialogItem[] items = (DialogItem[])typeObject;
            for(int i = 0; i < items.length; i++) {
                if(items[i] != null) {
                    items[i].update(dialog);
                }
            }
        }
        else if(type == ENTITY) {
            ((Entity)typeObject).update();
        }
        else if(type == STRING_OBJ) {
            ((Text)typeObject).update();
        }
        else if(type == STRING) {
            // Only strings that have a Text object get updated.
            if(Text.isObject(typeInt)) {
                Text.getTextObject(typeInt).update();
            }
        }
        else if(type == MENU_BUTTON) {
            ((Text)typeObject).update();
        }
        
        int keysClicked = Screen.getKeysClicked();
        
        // Checked whether or not the item is SELECTED, so the shortcut works on any item that
        // update reaches.
        if(shortcut != 0 && (shortcut & keysClicked) != 0) {
            dialog.endDialog(this, -2);
        }

        // Only the selected item (SELECTED) reacts to confirm, back and value keys.
        if(is(SELECTED)) {
            // Clicked keys win; the captured-key branch below only runs in a frame with no clicked
            // keys.
            if(keysClicked != 0) {
                // confirm keys
                if((keysClicked & 0x2000300) != 0) {
                    // A key option enters key-capture mode (KEYSET_STATE) instead of ending the dialog.
                    // The next captured key is handled in the branch further down.
                    if(type == KEY_OPTION) {
                        set(KEYSET_STATE, true);
                        Screen.activateGetKeyMode();
                    }
                    else if(leftCmd != -1 && dialog != null) {
                        dialog.endDialog(this, leftCmd);
                    }
                }
                // back key
                else if((keysClicked & 0x400) != 0) {
                    if(rightCmd != -1 && dialog != null) {
                        dialog.endDialog(this, rightCmd);
                    }
                }
                // value change keys
                else if((keysClicked & 0x5000024) != 0) {
                    // Bits in 0x1000004 step backwards; the remaining value-change bits step
                    // forward.
                    boolean reverse = (keysClicked & 0x1000004) != 0;
                    // KEY_OPTION values are not stepped here; they change only through key
                    // capture.
                    if(type == OPTION) {
                        selection = Storage.getOptionNextValue((int[])typeObject, selection, reverse);
                        Storage.setOptionValue(id, selection, 0, false, true);
                    }
                    else if(type == COMPOSITE && is(COMPOSITE_INLINE)) {
                        DialogItem[] items = (DialogItem[])typeObject;

                        int newSel = selection;
                        // Wraps at both ends and skips null children and children without SELECTABLE.
                        // Stepping stops when it comes back to the starting selection.
                        do {
                            if(reverse) {
                                newSel--;
                                if(newSel < 0) {
                                    newSel = items.length - 1;
                                }
                            }
                            else {
                                newSel++;
                                if(newSel >= items.length) {
                                    newSel = 0;
                                }
                            }
                        } while(newSel != selection && (items[newSel] == null || !items[newSel].is(SELECTABLE)));

                        // If no other child is selectable, the loop comes back to the start and
                        // nothing changes.
                        if(newSel != selection) {
                            selectInlineItem(newSel, true);
                        }
                        return;
                    }
                }
            }
            else if(is(KEYSET_STATE) && Screen.getKey != 0) {
                // A valid key becomes both selection and the stored option value. Any other key
                // except the back key restarts capture; the back key cancels it.
                if(Storage.isOptionValueValid(Storage.optionValues[id], Screen.getKey)) {
                    selection = Screen.getKey;
                    Storage.setOptionValue(id, Screen.getKey, 0, false, true);
                    set(KEYSET_STATE, false);
                }
                else if((Screen.getKeyBit(Screen.getKey) & 0x400) == 0) {
                    Screen.activateGetKeyMode();
                }
                else {
                    set(KEYSET_STATE, false);
                }
            }
        }
    }
    
    @Override
    void paint(Graphics g, int x, int y)
    {
        // Draws with this entity's own text and shadow colours.
        paint(g, x, y, getColor(), getShadowColor());
    }

    void paint(Graphics g, int x, int y, int textColor, int shadowColor) {
        boolean center = is(ALIGN_CENTER);
        
        // With ALIGN_CENTER, the given x is the item's centre, so it is moved to the left edge
        // first.
        if(center) {
            x -= width >> 1;
        }
        
        int ay = y + spaceAbove;
        x += spaceLeft;
        
        // Content size excludes the padding and is narrowed again below by quotes and arrows.
        int contentHeight = height - spaceAbove - spaceBelow;
        int contentWidth = width - spaceLeft - spaceRight;

        // Quotes go at the content's left and right edges; the content is then narrowed by two
        // quote widths.
        if(is(QUOTED)) {
            int quoteChar = Text.getChar('"', 0);
            int quoteCharWidth = Text.getCharWidth(quoteChar, 0);
            Text.drawChar(g, quoteChar, 0, x, ay);
            Text.drawChar(g, quoteChar, 0, x + contentWidth - quoteCharWidth, ay);
            contentWidth -= quoteCharWidth << 1;
            x += quoteCharWidth;
        }

        boolean selected = is(SELECTED);
        
        int off = 0;

        if(type == COMPOSITE) {
            DialogItem[] items = (DialogItem[])typeObject;
            
            boolean inline = is(COMPOSITE_INLINE);

            if(inline && is(CAN_SCROLL)) {
                // The scroll offset shifts the whole row, so the selected child lands where
                // selectInlineItem aimed it.
                x += animation[POSITION];
            }
            
            for(int i = 0; i < items.length; i++) {
                if(items[i] != null) {
                    int w = items[i].getPixelWidth();
                    int h = items[i].getPixelHeight();
                    if(inline) {
                        off = 0;
                        
                        // A child with VALIGN_CENTER is centred vertically. Otherwise the parent's VALIGN_BOTTOM
                        // aligns all children to the bottom.
                        if(items[i].is(VALIGN_CENTER)) {
                            // With contentHeight 20 and a child 14 high, the child is drawn 3 px
                            // lower.
                            off = (contentHeight - h) >> 1;
                        }
                        else if(is(VALIGN_BOTTOM)) {
                            off = contentHeight - h;
                        }
                        
                        items[i].paint(g, x, ay + off, textColor, shadowColor);
                        
                        x += w;
                    }
                    else {
                        off = 0;
                        
                        if(items[i].is(ALIGN_CENTER)) {
                            // A centred child gets the content's midpoint because its own paint
                            // treats x as its centre.
                            off = contentWidth >> 1;
                        }
                        else if(is(ALIGN_RIGHT)) {
                            // The parent's ALIGN_RIGHT right-aligns children that are not centred.
                            off = contentWidth - w;
                        }
                        
                        items[i].paint(g, x + off, ay, textColor, shadowColor);

                        ay += h;
                    }
                }
            }
        }
        else if(type == OPTION || type == KEY_OPTION) {
            // x moves to the content's centre; the row then spans width around it.
            x += contentWidth >> 1;
            
            int optionStateSpacing = getOptionStateSpacing();
            int optionStateWidth = getOptionStateButtonWidth();

            // The value box sits flush with the right edge and the label button fills the rest,
            // less the spacing. With centre 100, width 160, box 40 and spacing 6, the box spans
            // 140..180 and the label 20..134.
            int optionStateLeft = x + (width >> 1) - optionStateWidth;
            int optionStateRight = x + (width >> 1);

            int mainButtonLeft = x - (width >> 1);
            int mainButtonRight = optionStateLeft - optionStateSpacing;

            // One hit test covers the whole row, so both buttons get the same touch overlay.
            boolean touchOver = (Screen.touchState == 1 || Screen.touchState == 2)
                    && Screen.touchCurrentX >= mainButtonLeft && Screen.touchCurrentX < mainButtonLeft + width
                    && Screen.touchCurrentY >= ay && Screen.touchCurrentY < ay + height;

            drawMenuButton(g, Text.getTextObject(typeInt), contentWidth, mainButtonLeft, ay,
                    mainButtonRight - mainButtonLeft, false, touchOver);
            drawMenuButton(g, null, 0, optionStateLeft, ay, optionStateRight - optionStateLeft, false, touchOver);

            // The shown value is looked up through Storage.optionSelections[id], not this item's
            // selection field.
            int val = ((int[]) typeObject)[Storage.optionSelections[id]];
            int frame;
            // Only two specific values have icon frames (4 and 5); any other value throws.
            if(val == 16777230) {
                frame = 4;
            }
            else if(val == 16777231) {
                frame = 5;
            }
            else {
                throw new UnsupportedOperationException("Value: " + val);
            }

            int valueX, valueY;

            // The icon is centred in the value box and aligned to the bottom of the button height
            // box[3].
            if(!Screen.useSmallButtons) {
                valueX = optionStateLeft + ((optionStateRight - optionStateLeft) >> 1) - (Screen.menuButtons.getFrameWidth(frame) >> 1);
                valueY = ay + Screen.menuButtons.box[3] - Screen.menuButtons.getFrameHeight(frame);
                Screen.menuButtons.paint(g, valueX, valueY, frame, 0);
            }
            else {
                valueX = optionStateLeft + ((optionStateRight - optionStateLeft) >> 1) - (Screen.menuButtonsSmall.getFrameWidth(frame) >> 1);
                valueY = ay + Screen.menuButtonsSmall.box[3] - Screen.menuButtonsSmall.getFrameHeight(frame);
                Screen.menuButtonsSmall.paint(g, valueX, valueY, frame, 0);
            }
        }
        else {
            // Remaining types draw their content, then selection arrows when selected.
            boolean selectable = isAnyOf(SELECTED | SELECTABLE);
            
            if(center) {
                x += contentWidth >> 1;
            }
            else if(selectable) {
                // Left-aligned selectable items start after the left arrow's width.
                x += Screen.arrows.box[2];
            }

            if(selected) {
                // Selected items narrow contentWidth by both arrows so the arrows drawn at the end
                // enclose the content.
                contentWidth -= Screen.arrows.box[2] << 1;
            }

            // paint also advances the bounce: position moves one step per call, reversing at
            // interval and at 0. With interval 3 from 0 it goes 1, 2, 3, 2, 1, 0, 1.
            if(type == ARROW) {
                int arrowType = typeInt;
                int interval = selection >>> 16 & 0x000000ff;
                int position = selection >>> 24 & 0x0000007f; //Position, from 0 to interval
                int direction = selection >>> 31 & 0x00000001;
                int size = selection & 0x0000ffff;

                int arrowX = x;
                int arrowY = ay;
                if(direction == 0) {
                    if(++position >= interval) {
                        direction = 1;
                    }
                }
                else {
                    if(--position <= 0) {
                        direction = 0;
                    }
                }

                // The top byte is cleared before the new position and direction are stored, so old
                // bits do not mix in.
                selection &= 0x00ffffff;
                selection |= position << 24 | direction << 31;
                
                int arrowWidth;
                
                if(arrowType == 0 || arrowType == 1 || arrowType == 3 || arrowType == 2) {
                    arrowWidth = size + interval;
                    arrowX += position;
                }
                else {
                    arrowWidth = (size << 1) - 1;
                    arrowY += position;
                }

                g.setColor(textColor);
                // Centred arrows are shifted by half their drawn width, which for vertical types
                // is 2*size - 1.
                Screen.drawArrow(g, arrowType, center ? arrowX - (arrowWidth >> 1) : arrowX, arrowY, size);
            }
            else {
                if(type == CHAR) {
                    int w = Text.getCharWidth(typeInt, 0);
                    // A selected character narrows contentWidth to the glyph so the arrows hug it.
                    if(selected && w < contentWidth) {
                        contentWidth = w;
                    }
                    if(center) {
                        x -= w >> 1;
                    }
                    Text.drawChar(g, typeInt, 0, x, ay);
                }
                else if(type == STRING) {
                    if(selected) {
                        int textWidth = Text.getPixelWidth(typeInt);
                        // A selected string narrows contentWidth to the text so the arrows hug it;
                        // unselected text may also use the right padding.
                        if(textWidth < contentWidth) {
                            contentWidth = textWidth;
                        }
                    }
                    else {
                        contentWidth += spaceRight;
                    }
                    Text.drawText(g, typeInt, x, ay, center, contentWidth);
                }
                else if(type == STRING_OBJ) {
                    Text str = (Text)typeObject;
                    if(selected) {
                        int textWidth = str.getPixelWidth();
                        if(textWidth < contentWidth) {
                            contentWidth = textWidth;
                        }
                    }
                    else {
                        contentWidth += spaceRight;
                    }
                    str.drawText(g, x, ay, center, contentWidth);
                }
                else if(type == ENTITY) {
                    Entity entity = (Entity)typeObject;
                    entity.paint(g, center ? x - (entity.getPixelWidth() >> 1) : x, ay);
                }
                else if(type == IMAGE) {
                    SpriteResource image = (SpriteResource)typeObject;
                    image.paint(g, center ? x - (image.getFrameWidth(selection) >> 1) : x, ay, selection, 0);
                }
                else if(type == MENU_BUTTON) {
                    // x is treated as the button's centre here.
                    int backgroundLeft = x - (width >> 1);
                    Text str = (Text)typeObject;

                    boolean touchOver = (Screen.touchState == 1 || Screen.touchState == 2)
                            && Screen.touchCurrentX >= backgroundLeft
                            && Screen.touchCurrentX < backgroundLeft + width
                            && Screen.touchCurrentY >= ay
                            && Screen.touchCurrentY < ay + height;

                    drawMenuButton(g, str, contentWidth, backgroundLeft, ay, width, false, touchOver);
                }
            }
            
            // Menu buttons show the touch overlay instead of selection arrows.
            if(selected && type != MENU_BUTTON) {
                Screen.drawSelectedArrows(g, x, ay, contentWidth, contentHeight, !is(REVERSE_ARROWS), center, false);
            }
        }
    }

    /**
     * Draws a menu button at the given x, y and width.
     */
    public static void drawMenuButton(Graphics g, Text str, int contentWidth, int x, int ay, int width, boolean big, boolean alpha) {
        if(!Screen.useSmallButtons) {
            // Frames 1 and 3 are the caps and frame 2 tiles the middle under a clip. With x 0,
            // width 100, caps 10 and tile 24, tiles start at 10, 34, 58 and 82, and the last one
            // is cut at 90.
            int backgroundMidLeft = x + Screen.menuButtons.getFrameWidth(1);
            int backgroundRight = x + width - Screen.menuButtons.getFrameWidth(3);
            Screen.menuButtons.paint(g, x, ay, 1, 0);
            Screen.menuButtons.paint(g, backgroundRight, ay, 3, 0);
            Screen.pushClip(g, backgroundMidLeft, ay, backgroundRight - backgroundMidLeft, Screen.menuButtons.box[3]);
            for(int i = backgroundMidLeft; i < backgroundRight; i += Screen.menuButtons.box[2]) {
                Screen.menuButtons.paint(g, i, ay, 2, 0);
            }
            Screen.popClip(g, true);
            if(str != null) {
                // Text is vertically centred in the button height and horizontally centred on the
                // button.
                int buttonTextYOffset = ((Screen.menuButtons.box[3] - str.getPixelHeight()) >> 1);
                str.drawButtonText(g, x + (width >> 1), ay + buttonTextYOffset, true, contentWidth);
            }

            if(alpha) {
                // The touch overlay is a rounded rectangle in colour 0x66ffffff over the whole
                // button.
                g.fillAlphaRoundRect(x, ay, width, Screen.menuButtons.box[3], 8, 8, 0x66ffffff);
            }
        }
        else {
            // Same steps using the small button sprite.
            int backgroundMidLeft = x + Screen.menuButtonsSmall.getFrameWidth(1);
            int backgroundRight = x + width - Screen.menuButtonsSmall.getFrameWidth(3);
            Screen.menuButtonsSmall.paint(g, x, ay, 1, 0);
            Screen.menuButtonsSmall.paint(g, backgroundRight, ay, 3, 0);
            Screen.pushClip(g, backgroundMidLeft, ay, backgroundRight - backgroundMidLeft, Screen.menuButtonsSmall.box[3]);
            for(int i = backgroundMidLeft; i < backgroundRight; i += Screen.menuButtonsSmall.box[2]) {
                Screen.menuButtonsSmall.paint(g, i, ay, 2, 0);
            }
            Screen.popClip(g, true);
            if(str != null) {
                int buttonTextYOffset = ((Screen.menuButtonsSmall.box[3] - str.getPixelHeight()) >> 1);
                str.drawButtonText(g, x + (width >> 1), ay + buttonTextYOffset, true, contentWidth);
            }

            if(alpha) {
                g.fillAlphaRoundRect(x, ay, width, Screen.menuButtonsSmall.box[3], 8, 8, 0x66ffffff);
            }
        }
    }
    
    @Override
    void optionChanged(int id, int value, int progressFlag) {
        // Starts from whether the item is already unmeasured; any unmeasured child also marks this
        // composite for remeasuring.
        boolean reCalc = !is(DIMENSIONS_INITIALIZED);
        if(type == COMPOSITE) {
            DialogItem[] items = (DialogItem[])typeObject;
            for(int i = 0; i < items.length; i++) {
                if(items[i] != null) {
                    // Children receive 0 as progressFlag, so only this call passes the caller's
                    // flag to Screen.advanceProgress.
                    items[i].optionChanged(id, value, 0);
                    reCalc |= !items[i].is(DIMENSIONS_INITIALIZED);
                }
            }
        }
        
        // OPTION_LANGUAGE forces option and string items to be measured again.
        if(id == Storage.OPTION_LANGUAGE && (type == OPTION || type == KEY_OPTION || type == STRING)) {
            // A language change can alter text width, so labels are measured again.
            reCalc = true;
        }
        else if(id == this.id && (type == OPTION || type == KEY_OPTION)) {
            // A matching option id copies in the new value; KEY_OPTION also gets measured again.
            this.selection = value;
            if(type == KEY_OPTION) {
                reCalc = true;
            }
        }
        
        set(DIMENSIONS_INITIALIZED, !reCalc);
        // Reports progress with the flag the caller supplied.
        Screen.advanceProgress(progressFlag);
    }
}
