package draderel.whac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;

public class CorkTest extends AppTest {
	@Test
	public void aWaveOfHitMolesBringsTheCorkPickupAndItsBonusGameThenTheTimeRunsOut() {
		ModeGame.start(device, 16777254, 16777250);
		device.waitFor("cork game running", () -> Game.isMainGameRunning);
		// hit the moles that are up (the other pickups left alone); when the wave's moles are hit, the cork
		// pickup (type 4) rises
		while (!Game.minigame) {
			for (int i = 0; i < 5; i++) {
				int hole = i;
				if (ModeGame.up(hole) && (ModeGame.moles()[hole][4] < 3 || ModeGame.moles()[hole][4] == 4)) {
					ModeGame.hit(device, hole, () -> !ModeGame.up(hole) || Game.minigame);
					break;
				}
			}
			device.pause(20);
		}
		assertEquals(4, ModeGame.get(null, "currentPickup"));
		assertTrue(Game.score > 0);
		// the cork's bonus game: past its help, played by key 5 until it ends
		while (Game.minigame) {
			device.key(KeyEvent.KEYCODE_5);
			device.pause(200);
		}
		device.waitFor("cork game running", () -> Game.isMainGameRunning && !Game.minigame);
		ModeGame.end(device);
	}
}
