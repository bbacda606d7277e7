/*
 * Each test starts from a fresh activity and from forget, which puts the option defaults back in
 * memory and drops the cached data, so later reads go to the record stores. The tests write
 * options and data slots, forget, and read them back. Init keeps the stores while the app's
 * version name matches, and once it changes, only the store v is left.
 */
package draderel.whac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Options and data slots kept through RecordStore, the version check and missing stores. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	@Before
	public void activity() throws Exception {
		Screen.theActivity = Robolectric.buildActivity(Main.class).get();
		forget();
	}

	/** Drops what Storage holds in memory, so that reads go to the stores. */
	static void forget() throws Exception {
		System.arraycopy(Storage.optionDefaults, 0, Storage.optionSelections, 0, Storage.OPTION_COUNT);
		// rmsData is private, so reflection sets it to null.
		Field data = Storage.class.getDeclaredField("rmsData");
		data.setAccessible(true);
		data.set(null, null);
	}

	@Test
	public void optionSetWithForceIsLoadedBack() throws Exception {
		Storage.setOptionValue(Storage.OPTION_VIBRATION, 1, 0, false, true);
		forget();
		Storage.loadOptions(0);
		assertEquals(1, Storage.getOption(Storage.OPTION_VIBRATION));
	}

	@Test
	public void synchronizedSlotsAreLoadedBack() throws Exception {
		byte[] scores = { 1, 2, 3 };
		Storage.saveData(Storage.RMS_DATA_HIGHSCORE_1, scores, 0, 3);
		Storage.saveData(Storage.RMS_DATA_SAVEGAME, new byte[4], 0, 4);
		// The slots are synchronized before forget, so the reads after it must come from the
		// store.
		Storage.synchronizeData(0);
		forget();
		assertArrayEquals(scores, Storage.loadData(Storage.RMS_DATA_HIGHSCORE_1));
		assertEquals(4, Storage.loadData(Storage.RMS_DATA_SAVEGAME).length);
		// A slot that was never saved reports no data.
		assertFalse(Storage.hasData(Storage.RMS_DATA_GAME_STATS));
	}

	@Test
	public void sameVersionKeepsTheStoresAndAnotherWipesThem() throws Exception {
		Storage.init(0);
		Storage.setOptionValue(Storage.OPTION_VIBRATION, 1, 0, false, true);
		Storage.saveData(Storage.RMS_DATA_HIGHSCORE_2, new byte[] { 7 }, 0, 1);
		Storage.synchronizeData(0);
		forget();
		Storage.init(0);
		assertEquals(1, Storage.getOption(Storage.OPTION_VIBRATION));

		// Robolectric's package info now gives another version name, which the next init sees.
		shadowOf(Screen.theActivity.getPackageManager())
				.getInternalMutablePackageInfo(Screen.theActivity.getPackageName()).versionName = "2.0";
		forget();
		Storage.init(0);
		assertArrayEquals(new String[] { "v" }, RecordStore.listRecordStores());
		assertNull(Storage.loadData(Storage.RMS_DATA_HIGHSCORE_2));
		Storage.loadOptions(0);
		assertEquals(0, Storage.getOption(Storage.OPTION_VIBRATION));
	}

	@Test
	public void missingStoresGiveDefaultsAndEmptySlots() throws Exception {
		// Set in memory first, so that a 0 afterwards shows loadOptions fell back to the default
		// when there is no store.
		Storage.optionSelections[Storage.OPTION_VIBRATION] = 1;
		Storage.loadOptions(0);
		assertEquals(0, Storage.getOption(Storage.OPTION_VIBRATION));
		assertNull(Storage.loadData(Storage.RMS_DATA_HIGHSCORE_1));
	}
}
