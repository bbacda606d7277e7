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
		// pickup (type 4) rises, and a hit on it starts a bonus game
		device.waitFor("bonus game", () -> {
			for (int hole = 0; hole < 5 && !Game.minigame; hole++) {
				int type = InGame.moles()[hole][4], at = hole;
				if (ModeGame.up(hole) && (type < 3 || type == 4))
					ModeGame.hit(device, hole, () -> !ModeGame.up(at) || Game.minigame);
			}
			return Game.minigame;
		});
		assertEquals(4, InGame.field("currentPickup"));
		assertTrue(Game.score > 0);
		// the cork's bonus game: past its help, played by key 5 until it ends
		device.waitFor("bonus game over", () -> {
			device.key(KeyEvent.KEYCODE_5);
			return !Game.minigame;
		});
		device.waitFor("cork game running", () -> Game.isMainGameRunning && !Game.minigame);
		ModeGame.end(device);
	}
}
