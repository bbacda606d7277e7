package draderel.whac;

import android.view.KeyEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Runs the app from an input script, one step a line: "wait MS", "key NAME" (a KeyEvent code
 * without KEYCODE_, such as DPAD_DOWN or 5), "touch X Y", "drag X1 Y1 X2 Y2", "shot FILE.png",
 * "suspend MS" (the activity paused for MS, then resumed).
 * Started by the README's command with -Dscript=FILE and -Dshots=FOLDER.
 */
public class Play extends AppTest {
	@Test
	public void play() throws Exception {
		File shots = new File(System.getProperty("shots", "target/shots"));
		for (String line : Files.readAllLines(new File(System.getProperty("script")).toPath(),
				StandardCharsets.UTF_8)) {
			String[] step = line.trim().split("\\s+");
			if (step[0].isEmpty() || step[0].startsWith("#"))
				continue;
			if (!device.running()) {
				System.out.println("app exited");
				return;
			}
			System.out.println("> " + line.trim());
			switch (step[0]) {
			case "wait":
				device.pause(Long.parseLong(step[1]));
				break;
			case "key":
				device.key(KeyEvent.keyCodeFromString("KEYCODE_" + step[1]));
				break;
			case "touch":
				device.touch(Integer.parseInt(step[1]), Integer.parseInt(step[2]));
				break;
			case "drag":
				device.drag(Integer.parseInt(step[1]), Integer.parseInt(step[2]),
						Integer.parseInt(step[3]), Integer.parseInt(step[4]));
				break;
			case "suspend":
				device.controller.pause();
				device.pause(Long.parseLong(step[1]));
				device.controller.resume();
				break;
			case "shot":
				device.shot(new File(shots, step[1]));
				System.out.println("  saved " + new File(shots, step[1]));
				break;
			default:
				throw new IllegalArgumentException("Unknown step: " + line);
			}
		}
	}
}
