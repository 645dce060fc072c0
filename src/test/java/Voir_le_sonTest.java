import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import ddf.minim.AudioBuffer;
import processing.core.PApplet;
import processing.core.PConstants;
import processing.event.MouseEvent;

// One test a job of ../shared/JOBS.md, through the running sketch. job1 must run first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Voir_le_sonTest {
	// Where the mouse stands over each button (within 20 px of posX+26, posY+26).
	static final int[] SINE = { 528, 340 }, PLAYER = { 528, 410 }, MIC = { 528, 476 };
	static Voir_le_son sketch;

	@BeforeClass
	public static void start() throws Exception {
		sketch = new Voir_le_son();
		PApplet.runSketch(new String[] { "Voir_le_son" }, sketch);
		while (sketch.frameCount < 5) {
			Thread.sleep(50);
		}
	}

	static void frames(int n) throws InterruptedException {
		int end = sketch.frameCount + n;
		while (sketch.frameCount < end) {
			Thread.sleep(10);
		}
	}

	static void move(int x, int y) throws InterruptedException {
		sketch.postEvent(new MouseEvent(null, 0, MouseEvent.MOVE, 0, x, y, 0, 0));
		frames(2);
	}

	static void click(int[] at) throws InterruptedException {
		sketch.postEvent(new MouseEvent(null, 0, MouseEvent.MOVE, 0, at[0], at[1], 0, 0));
		sketch.postEvent(new MouseEvent(null, 0, MouseEvent.PRESS, 0, at[0], at[1], PConstants.LEFT, 1));
		frames(2);
	}

	static int signChanges(AudioBuffer buffer) {
		int changes = 0;
		for (int i = 1; i < buffer.size(); i++) {
			if ((buffer.get(i - 1) < 0) != (buffer.get(i) < 0)) {
				changes++;
			}
		}
		return changes;
	}

	@Test
	public void job1Start() {
		assertTrue(sketch.isSinus && !sketch.isPlayer && !sketch.isIn);
		assertTrue(sketch.btSinus.boolPressed && !sketch.btPlayer.boolPressed && !sketch.btMic.boolPressed);
		assertEquals(1, sketch.out.signalCount());
		assertTrue(sketch.isMicExist);
	}

	@Test
	public void job2Oscillator() throws Exception {
		click(SINE);
		for (int[] yAndHz : new int[][] { { 0, 2000 }, { sketch.height, 60 } }) {
			move(300, yAndHz[0]);
			Thread.sleep(800);
			assertEquals(yAndHz[1], sketch.sine.frequency(), 1);
			float expected = 2f * yAndHz[1] * sketch.out.bufferSize() / sketch.out.sampleRate();
			assertEquals(expected, signChanges(sketch.out.left), 2);
		}
	}

	@Test
	public void job3Player() throws Exception {
		click(PLAYER);
		Thread.sleep(300);
		assertTrue(sketch.isPlayer && !sketch.isSinus);
		assertTrue(sketch.player.isPlaying() && sketch.player.isLooping());
		assertEquals(0, sketch.out.signalCount());
		boolean differ = false;
		for (int i = 0; i < sketch.player.bufferSize(); i++) {
			differ |= sketch.player.left.get(i) != sketch.player.right.get(i);
		}
		assertTrue(differ);
	}

	@Test
	public void job4Microphone() throws Exception {
		click(PLAYER);
		// Minim's looping player can miss a pause that meets its wrap to the start, which the
		// sound stand-in, playing faster than real time, makes frequent. So every pause in
		// these tests comes soon after a click on the player has started it from its beginning.
		click(MIC);
		Thread.sleep(300);
		assertTrue(sketch.isIn && !sketch.isPlayer && !sketch.isSinus);
		assertFalse(sketch.player.isPlaying());
		assertEquals(0, sketch.out.signalCount());
		boolean heard = false;
		for (int i = 0; i < sketch.in.bufferSize(); i++) {
			heard |= sketch.in.left.get(i) != 0;
		}
		assertTrue(heard);
	}

	@Test
	public void job5BackToOscillator() throws Exception {
		click(PLAYER);
		click(SINE);
		assertFalse(sketch.player.isPlaying() || sketch.isPlayer);
		assertEquals(1, sketch.out.signalCount());
		click(MIC);
		click(SINE);
		click(SINE);
		assertTrue(sketch.isSinus && !sketch.isIn);
		assertEquals(1, sketch.out.signalCount());
	}

	@Test
	public void job6Buttons() throws Exception {
		move(PLAYER[0], PLAYER[1]);
		assertTrue(sketch.btPlayer.boolOver && !sketch.btSinus.boolOver && !sketch.btMic.boolOver);
		move(0, 0);
		assertFalse(sketch.btPlayer.boolOver);
		click(MIC);
		assertTrue(sketch.btMic.boolPressed && !sketch.btSinus.boolPressed && !sketch.btPlayer.boolPressed);
	}

	// Jobs 7 and 8 start the program itself in another JVM, whose window opens centred over
	// this one, and drive it with the real mouse and keyboard. This sketch is left in microphone
	// mode first, so that its window beneath never looks like the new one at its start.
	static Process launch(String alsaConfig) throws Exception {
		click(MIC);
		ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "Voir_le_son").inheritIO();
		if (alsaConfig != null) {
			builder.environment().put("ALSA_CONFIG_PATH", alsaConfig);
		}
		return builder.start();
	}

	static Robot robot;
	static int left, top;

	static int colour(int[] at) {
		return robot.getPixelColor(left + at[0], top + at[1]).getRGB() & 0xFFFFFF;
	}

	static void awaitWindow() throws Exception {
		robot = new Robot();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		left = (screen.width - 602) / 2;
		top = (screen.height - 521) / 2;
		// At its start the program shows the sine button pressed (white) and the player's out.
		int playerOut = imageColour("playerOut.png");
		for (int i = 0; i < 300 && (colour(SINE) != 0xFFFFFF || colour(PLAYER) != playerOut); i++) {
			Thread.sleep(100);
		}
		assertEquals(0xFFFFFF, colour(SINE));
		assertEquals(playerOut, colour(PLAYER));
	}

	static void robotClick(int[] at) throws InterruptedException {
		robot.mouseMove(left + at[0], top + at[1]);
		Thread.sleep(300);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		Thread.sleep(500);
	}

	static int imageColour(String name) throws Exception {
		return ImageIO.read(new File("src/main/resources/data/" + name)).getRGB(0, 0) & 0xFFFFFF;
	}

	@Test
	public void job7NoMicrophone() throws Exception {
		Process program = launch("src/test/resources/nomic.asound.conf");
		try {
			awaitWindow();
			assertEquals(imageColour("micNull.png"), colour(MIC));
			robotClick(MIC);
			assertEquals(imageColour("micNull.png"), colour(MIC));
			assertEquals(0xFFFFFF, colour(SINE));
			robotClick(PLAYER);
			assertEquals(0xFFFFFF, colour(PLAYER));
			assertEquals(imageColour("sinOut.png"), colour(SINE));
		} finally {
			program.destroy();
			program.waitFor();
		}
	}

	@Test
	public void job8Quit() throws Exception {
		Process program = launch(null);
		try {
			awaitWindow();
			robot.mouseMove(left + 300, top + 200);
			robot.keyPress(KeyEvent.VK_ESCAPE);
			robot.keyRelease(KeyEvent.VK_ESCAPE);
			assertTrue(program.waitFor(20, TimeUnit.SECONDS));
			assertEquals(0, program.exitValue());
		} finally {
			program.destroy();
		}
	}
}
