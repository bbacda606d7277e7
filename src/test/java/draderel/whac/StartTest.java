package draderel.whac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppTest {
	@Test
	public void splashLanguageAndSoundQuestionLeadToMainMenuWithSoundOn() {
		device.waitFor("splash", () -> Screen.rootEntity instanceof Intro);
		device.waitFrames(2);
		device.waitForDialog(0, 1);
		device.touchItem(0);
		device.waitForDialog(16777237, 16777238);
		assertEquals(0, Text.getLoadedText());
		device.touchItem(16777237);
		device.waitForDialog(16777220);
		assertTrue(Storage.isOptionOn(0));
	}
}
