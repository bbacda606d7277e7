package draderel.whac;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartUpTest extends MenuJob {
	@Test
	public void chosenLanguageIsLoadedAndKeptAndMenuMusicPlays() throws Exception {
		toMainMenu(1, YES);
		assertEquals(1, Text.getLoadedText());
		assertEquals(1, Storage.getOption(3));
		byte[] saved = RecordStore.openRecordStore("o", false).enumerateRecords(null, null, false).nextRecord();
		assertEquals(1, Storage.parseInt(saved, 3 << 2));
		device.waitFor("menu music", () -> Sound.getCurrentMusic() == 655371 && Sound.isMusicPlaying());
	}
}
