/*
 * Tests parts on their own, sharing one Phone started once for the whole class. TextBox measuring,
 * wrapping and scroll limits are checked by counting white pixels that a box draws onto a black
 * image, MathUtil.sqrt at the ends of the int range, Enemy headings and tackles on
 * MatchControllers built directly, SoundPlayer when a resource is missing, and ScoreTable ranks
 * and stored rows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest implements GameData {
	private static Phone phone;

	@BeforeClass
	public static void start() {
		phone = new Phone();
	}

	@AfterClass
	public static void quit() {
		phone.quit();
	}

	// a white strip for the large font and a box drawn on black
	private static TextBox box(int y, int width, int height) {
		// An image from createImage(width, height) starts white, so every glyph column of the
		// strip draws as white and counts as TEXT.
		TextBox box = new TextBox(0, y, width, height, 0, 0, 0, 0, 0);
		box.setFont(glyphCodes, glyphWidthsLarge, (byte) 10, Image.createImage(337, 10));
		return box;
	}

	private static Image black() {
		Image image = Image.createImage(240, 320);
		// Graphics starts with black as its colour, so this fills the page black.
		image.getGraphics().fillRect(0, 0, 240, 320);
		return image;
	}

	@Test
	public void textWidthsWrappingAndScrollEnds() {
		TextBox font = new TextBox(glyphCodes, glyphWidthsLarge, (byte) 10, Image.createImage(337, 10));
		// A is 7 wide and M is 10, and tracking 3 is added after each of the two glyphs.
		assertEquals(7 + 10, font.stringWidth("AM"));
		assertEquals(7 + 10 + 2 * 3, font.measureString("AM", 3));
		assertEquals(font.stringWidth("AM"), font.stringWidth("AxM"));

		TextBox wrapped = box(0, 50, 100);
		// "AAA AAA" is 49 pixels, which the first row count shows, and fits the 50-pixel box; one
		// more " AAA" would not, so it wraps. '#' then starts the line "B". With height 10 and gap
		// 1, the lines begin on rows 0, 11 and 22, and row 38 stays empty.
		wrapped.setText("AAA AAA AAA#B", 0, 1, 0);
		Image page = black();
		wrapped.drawText(page.getGraphics());
		assertEquals(49, Phone.count(page, 5, Phone.TEXT));
		assertEquals(21, Phone.count(page, 16, Phone.TEXT));
		assertEquals(7, Phone.count(page, 27, Phone.TEXT));
		assertEquals(0, Phone.count(page, 38, Phone.TEXT));

		TextBox scrolled = box(100, 100, 20);
		// The box's lower limit is 5 * (10 + 1) - 20 = 35, and the step is 10. Scrolled fully, the
		// lines start at 100 - 35 = 65 plus 11 * i, so "AAAA" (28) covers row 105, "AAAAA" (35)
		// covers row 115, and row 99 is outside the box clip.
		scrolled.setText("A#AA#AAA#AAAA#AAAAA", 0, 1, 10);
		scrolled.scrollUp();
		assertEquals(7, drawnWidth(scrolled, 105));
		for (int i = 0; i < 10; i++) {
			scrolled.scrollDown();
		}
		assertEquals(28, drawnWidth(scrolled, 105));
		assertEquals(35, drawnWidth(scrolled, 115));
		assertEquals(0, drawnWidth(scrolled, 99));
		for (int i = 0; i < 10; i++) {
			scrolled.scrollUp();
		}
		assertEquals(7, drawnWidth(scrolled, 105));
	}

	private static int drawnWidth(TextBox box, int y) {
		Image page = black();
		Graphics g = page.getGraphics();
		// drawScrolling saves and restores the clip, so it is set first to the whole page.
		g.setClip(0, 0, 240, 320);
		box.drawScrolling(g);
		return Phone.count(page, y, Phone.TEXT);
	}

	@Test
	public void integerSquareRoot() {
		assertEquals(0, MathUtil.sqrt(0));
		assertEquals(1, MathUtil.sqrt(1));
		assertEquals(3, MathUtil.sqrt(15));
		assertEquals(4, MathUtil.sqrt(16));
		assertEquals(4, MathUtil.sqrt(24));
		// 46340² = 2147395600 still fits in an int, while 46341² does not, so MAX_VALUE gives
		// 46340.
		assertEquals(46339, MathUtil.sqrt(46340 * 46340 - 1));
		assertEquals(46340, MathUtil.sqrt(Integer.MAX_VALUE));
	}

	@Test
	public void directionsOfTheEightHeadings() {
		Enemy player = match(true).teamA[0];
		// Each row holds dx, dy and the expected heading. (10, 5) stays 3 but (10, 6) gives 5, so
		// the smaller part must be more than half the larger one for a diagonal; (0, 0) gives 3.
		int[][] cases = {{-10, 0, 0}, {-10, -10, 1}, {-10, 10, 2}, {10, 0, 3}, {10, -10, 4}, {10, 10, 5}, {0, -10, 6}, {0, 10, 7},
				{10, 5, 3}, {10, 6, 5}, {5, 10, 7}, {6, 10, 5}, {-11, -5, 0}, {-5, -11, 6}, {0, 0, 3}};
		for (int i = 0; i < cases.length; i++) {
			assertEquals(cases[i][0] + "," + cases[i][1], cases[i][2], player.directionFor(cases[i][0], cases[i][1]));
		}
	}

	private static MatchController match(boolean home) {
		Image image = Image.createImage(8, 16);
		// The same 8x16 image serves every image argument; home decides whether the human plays
		// team A.
		return new MatchController(phone.canvas, false, home, 11, 540, 720, 45, 48, 232, 318, 240, 320, image, image, image, image, image, image, image);
	}

	@Test
	public void theComputerTakesTheKickOffOfTheTeamItPlays() {
		// the human steers team B: team A's kicker is the computer's
		assertEquals(7, match(false).teamA[6].state);
		MatchController home = match(true);
		// Once state 1 is set, team B's player 7 goes to state 7 and team A's player 7 stays at 0.
		home.setState(1);
		assertEquals(7, home.teamB[7].state);
		assertEquals(0, home.teamA[7].state);
	}

	@Test
	public void aSlidingTackleTakesTheBallAtItsFeetWhereverTheOpponentsStand() throws Exception {
		int[] tackles = {11, 5};
		for (int i = 0; i < tackles.length; i++) {
			MatchController match = match(true);
			for (int j = 0; j < match.playerCount; j++) {
				// All opponents go to the far corner, so none stands near the ball.
				match.teamB[j].posX = match.pitchWidth - 10 << 8;
				match.teamB[j].posY = match.pitchHeight - 10 << 8;
			}
			Enemy tackler = match.teamA[2];
			tackler.posX = match.ballX = 50 << 8;
			tackler.posY = match.ballY = 50 << 8;
			tackler.setState(tackles[i]);
			Phone.field(Enemy.class, "sweeping").setBoolean(tackler, true);
			// One update with the ball at the tackler's feet hands it the ball: it becomes the
			// active player and enters state 10.
			tackler.update(match.ballX, match.ballY);
			assertEquals("state " + tackles[i], tackler, match.activePlayer);
			assertEquals(10, tackler.state);
		}
	}

	@Test
	public void aSoundThatFailsToLoadIsLeftSilent() throws Exception {
		URL classes = SoundPlayer.class.getProtectionDomain().getCodeSource().getLocation();
		// With a null parent the loader loads SoundPlayer itself, and any resource ending in
		// goal.mid is not found.
		ClassLoader withoutGoal = new URLClassLoader(new URL[] {classes}, null) {
			public URL findResource(String name) {
				return name.endsWith("goal.mid") ? null : super.findResource(name);
			}
		};
		Object sound = withoutGoal.loadClass("SoundPlayer").getConstructor().newInstance();
		// Playing and stopping track 3 with its sound missing leaves currentTrack at -1.
		sound.getClass().getMethod("play", int.class).invoke(sound, 3);
		sound.getClass().getMethod("stopTrack", int.class).invoke(sound, 3);
		assertEquals(-1, sound.getClass().getField("currentTrack").getInt(sound));
	}

	@Test
	public void rankAndInsertAtTheEdgesOfTheTable() {
		ScoreTable table = new ScoreTable("rules", 10);
		assertEquals(10, table.getCount());
		// A score equal to the last default ranks 9; one point less does not rank at all.
		assertEquals(0, table.findRank(playerRatings[0]));
		assertEquals(9, table.findRank(playerRatings[9]));
		assertEquals(-1, table.findRank(playerRatings[9] - 1));
		assertFalse(table.insert("LOW", playerRatings[9] - 1));
		assertTrue(table.insert("TOP", 20000));
		// After TOP, playerRatings[8] is in the last place; LAST, with the same score, goes above
		// it, so the old row drops out.
		assertTrue(table.insert("LAST", playerRatings[8]));
		ScoreTable stored = new ScoreTable("rules", 10);
		assertEquals("TOP", stored.getName(0));
		assertEquals(playerNames[0], stored.getName(1));
		assertEquals("LAST", stored.getName(9));
		assertEquals(playerRatings[8], stored.getScore(9));
		// an equal score ranks above the one already there; the last one drops out
		assertEquals(playerNames[7], stored.getName(8));

		// a table that no getter has read yet
		assertEquals(-1, new ScoreTable("unread", 10).findRank(playerRatings[9] - 1));
		// Insert on a table read by no getter still places the new row above the defaults.
		assertTrue(new ScoreTable("unread", 10).insert("NEW", 20000));
		assertEquals("NEW", new ScoreTable("unread", 10).getName(0));
		assertEquals(playerNames[0], new ScoreTable("unread", 10).getName(1));
	}
}
