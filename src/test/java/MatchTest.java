/*
 * Runs whole matches through Phone on a fresh emulator for each test, since JUnit builds a new
 * instance and so a new Phone per test method. After startMatch stops the game thread, the test
 * drives every frame itself with play or playUntil, and reads the result from canvas and match
 * state numbers, the private clock, and single pixels of a painted shot. Goals and fouls are
 * forced by putting the ball or players in place, and quit after each test ends the midlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

public class MatchTest implements GameData, Actor {
	/**
	 * Colours of the announcement banner, read at the screen's centre pixel by banner.
	 */
	private static final int GOAL_BANNER = 0xFFDC00, FOUL_BANNER = 0xFF8C00, PENALTY_BANNER = 0xFF3C3C;

	private final Phone phone = new Phone();
	private final GameCanvas canvas = phone.canvas;

	@After
	public void quit() {
		phone.quit();
	}

	/**
	 * The first team A player in state 10, which the error below calls the steered one. Fails
	 * rather than return null.
	 */
	private Enemy controlled() {
		for (int i = 0; i < canvas.match.playerCount; i++) {
			if (canvas.match.teamA[i].state == 10) {
				return canvas.match.teamA[i];
			}
		}
		throw new AssertionError("no player of team A is steered");
	}

	@Test
	public void matchLoadsKicksOffRunsTheClockAndMovesThePlayers() throws Exception {
		phone.toMenu(true);
		phone.startMatch();
		Image badges = phone.shot();
		// One badge colour on the left edge and one on the right, both on row 195, while the
		// badges show before the kick-off.
		assertEquals(0x283CC8, Phone.rgb(badges, 5, 195));
		assertEquals(0xC82828, Phone.rgb(badges, 235, 195));
		phone.kickOff();
		assertEquals(2, canvas.sound.currentTrack);
		phone.play(300);
		// A plain string comparison orders the clock correctly because both fields have two
		// digits, so "00:01" sorts before "00:10" and "01:00".
		assertTrue(phone.clock(), phone.clock().compareTo("00:01") >= 0);
		String before = phone.clock();
		// Setting 9:59 and waiting for the text to change tests the carry from seconds into
		// minutes, giving 10:00.
		phone.setClock(9, 59);
		phone.playUntil(() -> !before.equals(phone.clock()));
		assertEquals("10:00", phone.clock());

		Enemy player = controlled();
		int x = player.posX;
		int[] computer = new int[11];
		for (int i = 0; i < 11; i++) {
			// x plus y is kept as one number per computer player, and any change in that sum
			// counts as a move.
			computer[i] = canvas.match.teamB[i].posX + canvas.match.teamB[i].posY;
		}
		canvas.keyPressed(Phone.RIGHT);
		phone.play(1000);
		canvas.keyReleased(Phone.RIGHT);
		// Positions are in 1/256 pixel, so 10 << 8 = 2560 means more than ten pixels to the right
		// after one second of holding.
		assertTrue(player.posX - x > 10 << 8);
		int moved = 0;
		for (int i = 0; i < 11; i++) {
			if (computer[i] != canvas.match.teamB[i].posX + canvas.match.teamB[i].posY) {
				moved++;
			}
		}
		assertTrue(moved > 0);
	}

	private int banner() {
		return Phone.rgb(phone.shot(), 120, 160);
	}

	@Test
	public void goalsFoulsAndPenaltiesAreAnnouncedAndPlayGoesOn() throws Exception {
		phone.toMenu(true);
		phone.startMatch();
		phone.kickOff();
		MatchController match = canvas.match;

		// The lower goal is team B's, so the ball behind it scores for team A.
		phone.ballOverGoalLine(true);
		assertEquals(1, canvas.scoreA);
		assertEquals(0, canvas.scoreB);
		assertEquals(GOAL_BANNER, banner());
		assertEquals(3, canvas.sound.currentTrack);
		// Play goes on at match state 2, the same state kickOff waits for.
		phone.playUntil(() -> match.state == 2);

		phone.ballOverGoalLine(false);
		assertEquals(1, canvas.scoreB);
		assertEquals(GOAL_BANNER, banner());
		// After this goal the match goes back to state 0 and waits for a new kick-off.
		phone.playUntil(() -> match.state == 0);
		phone.kickOff();

		// A foul at y 360 brings the foul banner, then state 11, where shoot takes the set piece.
		phone.foulOnTeamA(270, 360);
		assertEquals(FOUL_BANNER, banner());
		phone.playUntil(() -> match.state == 11);
		phone.shoot();

		// The same foul at y 615 brings the penalty banner and state 19 instead.
		phone.foulOnTeamA(150, 615);
		assertEquals(PENALTY_BANNER, banner());
		phone.playUntil(() -> match.state == 19);
		phone.shoot();
	}

	// the end-of-match panel is painted over the pitch
	private boolean panelShown() {
		return Phone.rgb(phone.shot(), 20, 40) == 0x475B1E;
	}

	@Test
	public void halfTimeThenThreeWinsCompleteTheCupAndEnterTheHighScore() throws Exception {
		phone.toMenu(false);
		phone.startMatch();
		// The opponent gets 10 more accuracy with each match: team B's keeper has 50, 60 and 70 in
		// matches one to three.
		for (int number = 1; number <= 3; number++) {
			assertEquals(number, canvas.matchNumber);
			for (int i = 0; i < 11; i++) {
				assertEquals(accuracy[1][i] + 10 * (number - 1), canvas.match.teamB[i].accuracy);
			}
			phone.kickOff();
			// At 44:59 the next second ends the half, which sets canvas state 20.
			phone.setClock(44, 59);
			phone.playUntil(() -> canvas.state == 20);
			assertEquals(0x1A18A7, Phone.rgb(phone.shot(), 70, 195));
			MatchController firstHalf = canvas.match;
			phone.press(Phone.FIRE);
			assertEquals(1, canvas.state);
			// The second half runs on a new MatchController, and its clock carries on from 45.
			assertNotSame(firstHalf, canvas.match);
			phone.kickOff();
			assertTrue(phone.clock().startsWith("45:"));
			phone.ballOverGoalLine(true);
			phone.playUntil(() -> canvas.match.state == 2);
			phone.setClock(89, 59);
			phone.playUntil(() -> canvas.state == 20);
			assertTrue(panelShown());
			// Each 1-0 win adds 3500, so the total is 3500, 7000 and then 10500.
			assertEquals(number * (3000 + 500), canvas.totalScore);
			phone.press(Phone.FIRE);
		}
		assertEquals(20, canvas.state);
		assertTrue(panelShown());
		phone.press(Phone.FIRE);
		Phone.waitFor(() -> canvas.screen.state == 6);
		// 10500 is three wins of 3500, which puts the entry fifth, with the default name AAAAAA.
		String entry = "5. AAAAAA" + 10500;
		Image table = phone.shot();
		// 135 + 13 * 4 + 4 = 191 is the text row of the fifth table line, as in MenuTest's table
		// check.
		int row = 135 + 13 * 4 + 4;
		// the letter under the cursor stands in the highlight font
		assertEquals(entry, Phone.width(entry, glyphCodes, glyphWidthsSmall), Phone.count(table, row, Phone.TEXT) + Phone.count(table, row, 0xFF3C3C));
		assertEquals(Phone.width("A", glyphCodes, glyphWidthsSmall), Phone.count(table, row, 0xFF3C3C));
		// These keys change the first two letters, which gives the stored name B9AAAA checked
		// below.
		phone.press(Phone.DOWN);
		phone.press(Phone.RIGHT);
		phone.press(Phone.UP);
		phone.press(Phone.UP);
		phone.press(Phone.FIRE);
		// A new ScoreTable on the same record store reads back what the entry saved.
		ScoreTable stored = new ScoreTable("hsFunsoccer", 10);
		assertEquals("B9AAAA", stored.getName(4));
		assertEquals(10500, stored.getScore(4));
		// The defaults move down one place: the old fifth is now sixth, and the old tenth drops
		// out, so playerRatings[8] is last.
		assertEquals(playerNames[4], stored.getName(5));
		assertEquals(playerRatings[8], stored.getScore(9));
	}

	@Test
	public void drawnMatchIsLostAndReturnsToTheMenu() throws Exception {
		phone.toMenu(false);
		phone.startMatch();
		phone.kickOff();
		phone.setClock(89, 59);
		phone.playUntil(() -> canvas.state == 20);
		assertTrue(panelShown());
		// A 0-0 draw earns nothing.
		assertEquals(0, canvas.totalScore);
		phone.press(Phone.FIRE);
		// After a lost match, fire leads to the main menu (screen state 9) in canvas state 2.
		Phone.waitFor(() -> canvas.screen.state == 9);
		assertEquals(2, canvas.state);
	}

	@Test
	public void pauseDialogResumesOrLeavesTheMatch() throws Exception {
		phone.toMenu(true);
		phone.startMatch();
		phone.kickOff();
		// The soft key pauses the game: canvas state 2 with the dialog in screen state 8.
		phone.press(Phone.SOFT);
		assertEquals(2, canvas.state);
		assertEquals(8, canvas.screen.state);
		assertEquals(Phone.width("PAUSE", glyphCodes, glyphWidthsSmall), Phone.count(phone.shot(), 48, 0xFF3C3C));
		phone.press(Phone.RIGHT);
		// Right selects the second answer, and fire on it resumes the match.
		assertFalse(canvas.screen.yesSelected);
		phone.press(Phone.FIRE);
		assertEquals(1, canvas.state);
		assertTrue(canvas.running);
		phone.press(Phone.SOFT);
		// Pausing again stops the game thread, and join waits for it to end before the dialog is
		// checked.
		canvas.gameThread.join();
		assertEquals(8, canvas.screen.state);
		// Left goes back to the first answer, and fire on it leaves the match for the menu.
		phone.press(Phone.LEFT);
		phone.press(Phone.FIRE);
		Phone.waitFor(() -> canvas.screen.state == 9);
		assertEquals(2, canvas.state);
	}
}
