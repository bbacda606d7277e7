package draderel.whac;

/** What the menu job tests share: the way to the main menu and a look at what is on screen. */
abstract class MenuJob extends AppTest {
	static final int PLAY = 16777220, HELP = 16777221, OPTIONS = 16777224, HIGH_SCORES = 16777222,
			ABOUT = 16777223, EXIT = 16777219, YES = 16777237, NO = 16777238, CLASSIC = 16777253;

	/** Waits until the record store holds the value for the option (the game thread writes it). */
	void waitSaved(int option, int value) {
		device.waitFor("option " + option + " saved as " + value, () -> {
			try {
				RecordStore store = RecordStore.openRecordStore("o", false);
				return Storage.parseInt(store.enumerateRecords(null, null, false).nextRecord(), option << 2) == value;
			} catch (Exception e) {
				return false;
			}
		});
	}

	static Dialog dialog() {
		return Screen.rootEntity instanceof Dialog ? (Dialog) Screen.rootEntity : null;
	}

	static int selected() {
		DialogItem item = dialog() == null ? null : dialog().getSelectedItem();
		return item == null ? -1 : item.id;
	}

	/** The command of the soft-key label drawn in place on the side (0 left, 1 right), else -1. */
	static int label(int side) {
		return Screen.isSoftkeyAnimationDone() && ((int[][]) field(Screen.class, "softkeyRect"))[side][2] > 0
				? ((int[]) field(Screen.class, "softkeyCmd"))[side] : -1;
	}

	/** Touches the soft-key label on the side once it shows the command. */
	void touchLabel(int side, int cmd) {
		device.waitFor("label " + cmd, () -> label(side) == cmd);
		device.touch(side == 0 ? 12 : Device.WIDTH - 12, Device.HEIGHT - 12);
	}

	/** The text an item of the dialog on screen shows. */
	static String itemText(int index) {
		DialogItem item = dialog().items[index];
		Object text = field(item, "typeObject");
		return string(text != null ? (Text) text : Text.getTextObject((Integer) field(item, "typeInt")));
	}

	/** The characters of a text, read back through the font's character map. */
	static String string(Text text) {
		char[] glyphs = (char[]) field(text, "chars");
		String map = ((String[]) field(Text.class, "charMaps"))[1];
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < text.getLength(); i++)
			s.append(glyphs[i] == 0xFFFF ? '\n' : map.charAt(glyphs[i]));
		return s.toString();
	}
}
