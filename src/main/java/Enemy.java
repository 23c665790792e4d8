/*
 * Simulates and draws one player of a two-team ball game on a pitch. The match controller calls
 * update once per tick with a target point. update rebuilds the home spot from the start spot,
 * then runs a state machine: 0 idle, 1 chase, 2 walk home, 3 after being tackled, 4 sideways
 * block, 5 and 11 slide tackle, 7 computer-led carrying, 10 input-led carrying. The states use
 * move, directionFor and tryEngage, and at the end a held ball is placed in front of the player.
 * setState is the only way into a state and clears the per-state counters; draw then picks a
 * sprite cell from heading and action. Effects on other players go through shared controller
 * fields such as ballX, activeIndex, velX and the off-screen flags.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Enemy implements Actor {

	public GameCanvas assets;
	private MatchController world;
	private String name;
	private Image spriteImage;
	private Image effectImage;
	public int state;
	/**
	 * move() re-rolls speed to baseSpeed plus randomValue(baseSpeed >> 2) each time changeTimer
	 * runs out.
	 */
	private int baseSpeed;
	private int changeTimer;
	private int speed;
	// positions are kept in 1/256 pixel units
	public int startX;
	public int startY;
	/**
	 * Home spot, rebuilt on each update from startX/startY, the random drift and the target
	 * position.
	 */
	public int baseX;
	public int baseY;
	private int wanderTimer;
	private int driftX;
	private int driftY;
	public int posX;
	public int posY;
	/**
	 * Range and hold boxes are offsets from the start spot, which update compares against target
	 * minus home.
	 */
	private int rangeMinX;
	private int rangeMaxX;
	private int rangeMinY;
	private int rangeMaxY;
	private int holdMinX;
	private int holdMaxX;
	private int holdMinY;
	private int holdMaxY;
	/**
	 * Player 0 has its own boxes, a movement fence in move(), the tryEngage block and fixed kick
	 * timing.
	 */
	public int number;
	// 0-2 move left, 3-5 move right, 6 up, 7 down
	public int heading;
	/**
	 * Animation column: 0-2 is the run cycle, 3 and 4 use special clips, and 10 and 11 pick the
	 * effect sheet and the block direction.
	 */
	public int action;
	private int stateTicks;
	public boolean onTeamA;
	public boolean aggressive;
	public boolean marked;
	public boolean engaged;
	public boolean hasBall;
	/**
	 * Carrying phase 0..12 that sets how far ahead the held ball sits and how high it is.
	 */
	private int ramp;
	private boolean rampMaxed;
	public Enemy[] group;
	/**
	 * hitCount counts ticks spent near a ball holder; once it passes hitLimit a claim or tackle is
	 * allowed.
	 */
	private int hitLimit;
	private int hitCount;
	private int foulChance;
	private int intelligence;
	private int activity;
	private int activityKick;
	public int accuracy;
	/**
	 * Ticks the ball has been held in state 7.
	 */
	private int idleCounter;
	private boolean boosted;
	private boolean sweeping;

	public Enemy(MatchController controller, Enemy[] team, int x, int y, int moveSpeed,
			String playerName, int accuracy, int intelligence, int activity, int activityKick, int hitLimit,
			int foulChance, int playerNumber, boolean inTeamA, Image sprite, Image effect) {
		assets = controller.game;
		world = controller;
		group = team;
		name = playerName;
		this.accuracy = accuracy;
		this.intelligence = intelligence;
		this.activity = activity;
		this.activityKick = activityKick;
		this.hitLimit = hitLimit;
		this.foulChance = foulChance;
		spriteImage = sprite;
		effectImage = effect;
		number = playerNumber;
		onTeamA = inTeamA;
		startX = x;
		startY = y;
		baseX = x;
		baseY = y;
		wanderTimer = 0;
		driftX = 0;
		driftY = 0;
		baseSpeed = moveSpeed;
		// The first speed re-roll comes after 50 plus a random number of move() calls, which
		// staggers pace changes between players.
		changeTimer = 50 + world.randomValue(50);
		speed = baseSpeed;
		posX = baseX;
		posY = baseY;
		// By default the range box spans the whole pitch width, since the offsets run from -posX
		// to the right edge.
		rangeMinX = -posX;
		rangeMaxX = (world.pitchWidth << 8) - posX;
		// Player 0 gets 30%-70% of the width and the top or bottom tenth of the height, chosen by
		// the half its start lies in; its hold box equals that box.
		if (number == 0) {
			rangeMinX = (3 * world.pitchWidth / 10 << 8) - posX;
			rangeMaxX = (7 * world.pitchWidth / 10 << 8) - posX;
			if (posY < (world.pitchHeight / 2 << 8)) {
				rangeMinY = -posY;
				rangeMaxY = (1 * world.pitchHeight / 10 << 8) - posY;
			} else {
				rangeMinY = (9 * world.pitchHeight / 10 << 8) - posY;
				rangeMaxY = (world.pitchHeight << 8) - posY;
			}
			holdMinY = rangeMinY;
			holdMaxY = rangeMaxY;
			holdMinX = rangeMinX;
			holdMaxX = rangeMaxX;
		} else {
			// Other players get a vertical band chosen by the third their start lies in. On a
			// 320-pixel pitch a start at y 50 px gives the band 0-128 px, stored as offsets -12800
			// and 19968.
			if (posY < (world.pitchHeight / 3 << 8)) {
				rangeMinY = -posY;
				rangeMaxY = (4 * world.pitchHeight / 10 << 8) - posY;
			} else if (posY < (2 * world.pitchHeight / 3 << 8)) {
				rangeMinY = (2 * world.pitchHeight / 10 << 8) - posY;
				rangeMaxY = (8 * world.pitchHeight / 10 << 8) - posY;
			} else {
				rangeMinY = (5 * world.pitchHeight / 10 << 8) - posY;
				rangeMaxY = (world.pitchHeight << 8) - posY;
			}
			// The hold box is twice the range box in every direction, so a target outside range
			// but inside it leaves the player standing in state 0.
			holdMinY = rangeMinY << 1;
			holdMaxY = rangeMaxY << 1;
			holdMinX = rangeMinX << 1;
			holdMaxX = rangeMaxX << 1;
		}
		restart();
	}

	/**
	 * Drops any ball claim and returns to idle without moving the player, unlike restart.
	 */
	public void stop() {
		engaged = false;
		hasBall = false;
		setState(0);
	}

	public void restart() {
		engaged = false;
		hasBall = false;
		// After a restart team A faces heading 6 and team B heading 7.
		if (onTeamA) {
			heading = 6;
		} else {
			heading = 7;
		}
		action = 0;
		baseX = startX;
		baseY = startY;
		posX = baseX;
		posY = baseY;
		setState(0);
	}

	/**
	 * Puts players other than number 0 near a home spot shifted toward the ball, plus a scatter of
	 * 25 - randomValue(50) pixels on each axis.
	 */
	public void followCamera() {
		if (number != 0) {
			baseX = startX;
			baseY = startY;
			// shift is twice ballY over the pitch height, minus 256, halved, so it runs from -128
			// to 128. With a 320-px pitch and the ball at 80 px: 40960/320 = 128, minus 256 is
			// -128, halved is -64.
			int shift = ((world.ballY << 1) / world.pitchHeight - 256 >> 1);
			// Ball in the upper half: home moves up by shift/512 of its distance from the top
			// edge, at most a quarter, and never above 16 px (4096). With shift -64 and startY
			// 40960 the move is -5120, which is 20 px.
			if (shift < 0) {
				baseY += (shift * startY >> 9);
				if (baseY < 4096) {
					baseY = 4096;
				}
			} else {
				// Ball in the lower half: home moves by shift/512 of its gap to the bottom edge
				// and stops 16 px short of it.
				int extent = world.pitchHeight << 8;
				int span = extent - startY;
				baseY = extent - (span - (shift * span >> 9));
				if (baseY > (world.pitchHeight - 16 << 8)) {
					baseY = world.pitchHeight - 16 << 8;
				}
			}
			shift = ((world.ballX << 1) / world.pitchWidth - 256 >> 1);
			if (shift < 0) {
				baseX += (shift * startX >> 9);
				if (baseX < 4096) {
					baseX = 4096;
				}
			} else {
				int extent = world.pitchWidth << 8;
				int span = extent - startX;
				baseX = extent - (span - (shift * span >> 9));
				if (baseX > (world.pitchWidth - 16 << 8)) {
					baseX = world.pitchWidth - 16 << 8;
				}
			}
			posX = baseX + (25 - world.randomValue(50) << 8);
			posY = baseY + (25 - world.randomValue(50) << 8);
		}
	}

	/**
	 * Every state change clears action, stateTicks, hitCount, boosted and idleCounter and sets
	 * engaged. Callers may adjust these after the call, as the chase entry does with stateTicks.
	 */
	public void setState(int newState) {
		state = newState;
		action = 0;
		stateTicks = 0;
		engaged = true;
		hitCount = 0;
		boosted = false;
		idleCounter = 0;
		switch (state) {
		// Slide tackles in states 5 and 11 put opponents into this state, and the player loses any
		// ball. When randomValue(255) is below foulChance, setPieceType becomes 1 for team A or 2
		// for team B, and the referee is placed beside the player.
		case 3:
			heading = 9;
			action = 0;
			if (hasBall) {
				hasBall = false;
				world.activeIndex = -1;
			}
			if (world.randomValue(255) < foulChance) {
				if (onTeamA) {
					world.setPieceType = 1;
				} else {
					world.setPieceType = 2;
				}
				// Referee y is the player's camera-relative pixel row minus the referee image
				// height, clamped to 30..pitchHeight-10.
				int offset = (posY - world.cameraY >> 8) - world.refereeImage.getHeight();
				if (offset < 30) {
					offset = 30;
				}
				if (offset > world.pitchHeight - 10) {
					offset = world.pitchHeight - 10;
				}
				world.refereeY = offset;
				offset = (posX - world.cameraX >> 8) + 20;
				if (offset < 10) {
					offset = 10;
				}
				if (offset > world.pitchWidth - 30) {
					offset = world.pitchWidth - 30;
				}
				world.refereeStopX = offset;
				break;
			}
			break;
		// Action 10 steps right and action 11 steps left in update. A roll under intelligence
		// follows the ball's x motion (negative velX gives 11, leftward); otherwise the opposite
		// side is taken. An x speed under 200 in size, zero included, falls straight back to state
		// 0.
		case 4:
			heading = 0;
			if (world.velX < 0) {
				if (intelligence > world.randomValue(255)) {
					if (world.velX > -200) {
						setState(0);
						break;
					}
					action = 11;
					break;
				}
				if (world.velX > -200) {
					setState(0);
					break;
				}
				action = 10;
				break;
			}
			if (intelligence > world.randomValue(255)) {
				if (world.velX < 200) {
					setState(0);
					break;
				}
				action = 10;
				break;
			}
			if (world.velX < 200) {
				setState(0);
				break;
			}
			action = 11;
			break;
		// A slide always uses frame 4. When randomValue(255) is below 96 it also sweeps nearby
		// opponents into state 3.
		case 5:
			action = 4;
			if (world.randomValue(255) < 96) {
				sweeping = true;
			} else {
				sweeping = false;
			}
			break;
		// Both carrying states restart the ramp cycle with the ball at the feet.
		case 7:
			ramp = 0;
			rampMaxed = false;
			break;
		case 10:
			engaged = true;
			ramp = 0;
			rampMaxed = false;
			break;
		case 11:
			action = 4;
			break;
		case 12:
			heading = 9;
			action = 0;
			break;
		}
	}

	/**
	 * Runs one tick. The target is in the same fixed-point units as posX/posY, and the checks
	 * below use boxes of 2560 (10 px), 5120 (20 px) and 10240 (40 px).
	 */
	public void update(int targetX, int targetY) {
		int kick = 0;
		// homeDx/homeDy use the previous tick's home spot, because baseX/baseY are rebuilt just
		// below.
		int homeDx = targetX - baseX;
		int homeDy = targetY - baseY;
		int dx = targetX - posX;
		int dy = targetY - posY;
		baseX = startX;
		baseY = startY;
		// Only players other than number 0 drift and follow the target; number 0 keeps its start
		// spot as home.
		if (number != 0) {
			// Every 10 plus randomValue(50) ticks a new drift of 25 - randomValue(50) pixels per
			// axis is picked.
			wanderTimer -= 1;
			if (wanderTimer < 0) {
				wanderTimer = 10 + world.randomValue(50);
				driftX = (25 - world.randomValue(50) << 8);
				driftY = (25 - world.randomValue(50) << 8);
			}
			baseX += driftX;
			baseY += driftY;
			// Same shift as followCamera but scaled by 3/2. A target at the bottom edge gives (512
			// - 256) * 3 / 2 = 384, so home moves three quarters of the way to that edge.
			int shiftY = (targetY << 1) / world.pitchHeight - 256;
			shiftY = shiftY * 3 >> 1;
			if (shiftY < 0) {
				baseY += (shiftY * startY >> 9);
				if (baseY < 4096) {
					baseY = 4096;
				}
			} else {
				int fieldHeight = world.pitchHeight << 8;
				int spanY = fieldHeight - startY;
				baseY = fieldHeight - (spanY - (shiftY * spanY >> 9));
				if (baseY > (world.pitchHeight - 16 << 8)) {
					baseY = world.pitchHeight - 16 << 8;
				}
			}
			int shiftX = (targetX << 1) / world.pitchWidth - 256;
			shiftX = shiftX * 3 >> 1;
			if (shiftX < 0) {
				baseX += (shiftX * startX >> 9);
				if (baseX < 4096) {
					baseX = 4096;
				}
			} else {
				int fieldWidth = world.pitchWidth << 8;
				int spanX = fieldWidth - startX;
				baseX = fieldWidth - (spanX - (shiftX * spanX >> 9));
				if (baseX > (world.pitchWidth - 16 << 8)) {
					baseX = world.pitchWidth - 16 << 8;
				}
			}
			// Unless resetPending is set, the shift above is discarded and home is start plus
			// drift. Players not on controlTeam are then pulled halfway toward the top (team A) or
			// the bottom (team B).
			if (!world.resetPending) {
				baseX = startX + driftX;
				baseY = startY + driftY;
				if (group != world.controlTeam) {
					if (onTeamA) {
						baseY >>= 1;
					} else {
						int bottom = world.pitchHeight << 8;
						baseY = bottom - (bottom - baseY >> 1);
					}
				}
			}
		}
		stateTicks += 1;
		switch (state) {
		case 0: {
			// An opponent holding the ball within 20 px adds to hitCount each tick; once the count
			// passes hitLimit a slide tackle starts. States 1 and 2 repeat these checks.
			int reach = 5120;
			if ((dx >= -reach) && (dy >= -reach) && (dx <= reach) && (dy <= reach)
					&& (world.activeIndex != -1) && (world.activePlayer != null)
					&& (world.activePlayer.group != group)) {
				hitCount += 1;
				if (hitCount > hitLimit) {
					setState(5);
					break;
				}
			}
			// Within 10 px a loose ball (activeIndex -1) is claimed at once; otherwise hitCount
			// must pass hitLimit first. With an opponent holding the ball the count rises twice
			// per tick. For hitLimit 5, the outer check reaches 5 and this one 6, so takeBall is
			// tried; if it fails, the next outer check (7) starts a tackle.
			if ((dx >= -2560) && (dy >= -2560) && (dx <= 2560) && (dy <= 2560)) {
				if (world.activeIndex != -1) {
					if (world.activePlayer != null) {
						if (world.activePlayer.group != group) {
							hitCount += 1;
							if ((hitCount > hitLimit) && (world.takeBall(this, group))) {
								if (group == world.controlTeam) {
									setState(10);
									break;
								}
								setState(7);
								break;
							}
						}
					} else {
						hitCount += 1;
						if ((hitCount > hitLimit) && (world.takeBall(this, group))) {
							if (group == world.controlTeam) {
								setState(10);
								break;
							}
							setState(7);
							break;
						}
					}
				} else if (world.takeBall(this, group)) {
					if (group == world.controlTeam) {
						setState(10);
						break;
					}
					setState(7);
					break;
				}
			}
			// tryEngage has already switched to state 4 when it returns true.
			if ((number == 0) && (tryEngage(dx, dy)))
				break;
			// Decisions are made only every second tick.
			if (stateTicks < 2)
				break;
			stateTicks = 0;
			if (number == 0) {
				// Halving the offsets doubles how far player 0's range and hold boxes reach.
				homeDx >>= 1;
				homeDy >>= 1;
			}
			// Chasing needs resetPending, a target strictly inside the range box, and an
			// aggressive player or number 0. stateTicks 10 makes state 1 re-decide on its first
			// tick.
			if ((world.resetPending) && (rangeMinX < homeDx)
					&& (rangeMaxX > homeDx) && (rangeMinY < homeDy) && (rangeMaxY > homeDy)
					&& ((aggressive) || (number == 0))) {
				setState(1);
				heading = directionFor(dx, dy);
				stateTicks = 10;
				break;
			}
			heading = directionFor(dx, dy);
			// Inside the hold box the player only turns toward the target; anywhere else it walks
			// home.
			if ((world.resetPending) && (holdMinX <= homeDx)
					&& (holdMaxX >= homeDx) && (holdMinY <= homeDy) && (holdMaxY >= homeDy))
				break;
			setState(2);

			break;
		}
		// Chase: the player moves every tick and re-aims every second tick.
		case 1: {
			int reach = 5120;
			if ((dx >= -reach) && (dy >= -reach) && (dx <= reach) && (dy <= reach)
					&& (world.activeIndex != -1) && (world.activePlayer != null)
					&& (world.activePlayer.group != group)) {
				hitCount += 1;
				if (hitCount > hitLimit) {
					setState(5);
					break;
				}
			}
			if ((dx >= -2560) && (dy >= -2560) && (dx <= 2560) && (dy <= 2560)) {
				if (world.activeIndex != -1) {
					if (world.activePlayer != null) {
						if (world.activePlayer.group != group) {
							hitCount += 1;
							if ((hitCount > hitLimit) && (world.takeBall(this, group))) {
								if (group == world.controlTeam) {
									setState(10);
									break;
								}
								setState(7);
								break;
							}
						}
					} else {
						hitCount += 1;
						if ((hitCount > hitLimit) && (world.takeBall(this, group))) {
							if (group == world.controlTeam) {
								setState(10);
								break;
							}
							setState(7);
							break;
						}
					}
				} else if (world.takeBall(this, group)) {
					if (group == world.controlTeam) {
						setState(10);
						break;
					}
					setState(7);
					break;
				}
			}
			if ((number == 0) && (tryEngage(dx, dy)))
				break;
			if (stateTicks >= 2) {
				stateTicks = 0;
				// Once the chase conditions fail, drop to idle with stateTicks 2 so it decides on
				// its next tick.
				if ((!world.resetPending) || (rangeMinX > homeDx) || (rangeMaxX < homeDx)
						|| (rangeMinY > homeDy) || (rangeMaxY < homeDy)
						|| ((!aggressive) && (number != 0))) {
					setState(0);
					stateTicks = 2;
					break;
				}
				action += 1;
				if (action > 2) {
					action = 0;
				}
				heading = directionFor(dx, dy);
			}
			move();
			break;
		}
		// Walk home: the ball checks and the chase test are as in state 0. Steps happen only on
		// the every-second-tick path, so this state moves at half the pace of a chase.
		case 2: {
			int reach = 5120;
			if ((dx >= -reach) && (dy >= -reach) && (dx <= reach) && (dy <= reach)
					&& (world.activeIndex != -1) && (world.activePlayer != null)
					&& (world.activePlayer.group != group)) {
				hitCount += 1;
				if (hitCount > hitLimit) {
					setState(5);
					break;
				}
			}
			if ((dx >= -2560) && (dy >= -2560) && (dx <= 2560) && (dy <= 2560)) {
				if (world.activeIndex != -1) {
					if (world.activePlayer != null) {
						if (world.activePlayer.group != group) {
							hitCount += 1;
							if ((hitCount > hitLimit) && (world.takeBall(this, group))) {
								if (group == world.controlTeam) {
									setState(10);
									break;
								}
								setState(7);
								break;
							}
						}
					} else {
						hitCount += 1;
						if ((hitCount > hitLimit) && (world.takeBall(this, group))) {
							if (group == world.controlTeam) {
								setState(10);
								break;
							}
							setState(7);
							break;
						}
					}
				} else if (world.takeBall(this, group)) {
					if (group == world.controlTeam) {
						setState(10);
						break;
					}
					setState(7);
					break;
				}
			}
			if ((number == 0) && (tryEngage(dx, dy)))
				break;
			if (stateTicks < 2)
				break;
			stateTicks = 0;
			if ((world.resetPending) && (rangeMinX < homeDx)
					&& (rangeMaxX > homeDx) && (rangeMinY < homeDy) && (rangeMaxY > homeDy)
					&& ((aggressive) || (number == 0))) {
				setState(1);
				heading = directionFor(dx, dy);
				break;
			}
			// walk back towards the home position
			int awayX = posX - baseX;
			int awayY = posY - baseY;
			if (awayX < 0) {
				awayX = -awayX;
			}
			if (awayY < 0) {
				awayY = -awayY;
			}
			// Arrival tolerance is two steps per axis, because each step is speed or 70% of it and
			// may not land exactly on home.
			if ((awayX <= speed << 1) && (awayY <= speed << 1)) {
				setState(0);
				break;
			}
			heading = directionFor(baseX - posX, baseY - posY);
			move();
			action += 1;
			if (action > 2) {
				action = 0;
			}
			break;
		}
		// Slide tackle from states 0-2. If sweeping, each opponent within 10 px goes into state 3.
		// If someone holds the ball, it is passed to that opponent's position minus six offsets:
		// tackler at 0, opponent at +10 gives 10 - 60 = -50.
		case 5: {
			move();
			// Only the first playerCount entries of the opposing array are checked.
			int count = world.playerCount;
			Enemy[] opponents;
			if (onTeamA) {
				opponents = world.teamB;
			} else {
				opponents = world.teamA;
			}
			if (sweeping) {
				for (int index = 0; index < count; index++) {
					int offsetX = opponents[index].posX - posX;
					int offsetY = opponents[index].posY - posY;
					if ((offsetX >= -2560) && (offsetY >= -2560) && (offsetX <= 2560)
							&& (offsetY <= 2560)) {
						if (world.activeIndex != -1) {
							world.passBallTo(opponents[index],
									opponents[index].posX - offsetX * 6,
									opponents[index].posY - offsetY * 6);
						}
						opponents[index].setState(3);
					}
				}
			}
			// A target within 10 px is claimed; otherwise the slide ends after 10 ticks. A failed
			// claim within reach keeps sliding with no timeout that tick.
			if ((dx >= -2560) && (dy >= -2560) && (dx <= 2560) && (dy <= 2560)) {
				if (world.takeBall(this, group)) {
					if (group == world.controlTeam) {
						setState(10);
						break;
					}
					setState(7);

					break;
				}
			} else if (stateTicks > 10) {
				setState(0);
			}

			break;
		}
		// Carrying state for players whose group is not controlTeam.
		case 7: {
			if ((number == 0) && (tryEngage(dx, dy))) {
				break;
			}
			int previousHeading = heading;
			int passIndex = -1;
			// Looks for a teammate along the current heading or its two neighbours (heading 0 is
			// flanked by 1 and 2, heading 6 by 4 and 1) and marks it.
			if (heading == 0)

				passIndex = world.findPassTarget(group, this, 1, 0, 2);
			else if (heading == 1)

				passIndex = world.findPassTarget(group, this, 6, 1, 0);
			else if (heading == 2)

				passIndex = world.findPassTarget(group, this, 0, 2, 7);
			else if (heading == 3)

				passIndex = world.findPassTarget(group, this, 5, 3, 4);
			else if (heading == 4)

				passIndex = world.findPassTarget(group, this, 3, 4, 6);
			else if (heading == 5)

				passIndex = world.findPassTarget(group, this, 7, 5, 3);
			else if (heading == 6)

				passIndex = world.findPassTarget(group, this, 4, 6, 1);
			else if (heading == 7) {
				passIndex = world.findPassTarget(group, this, 2, 7, 5);
			}
			if (passIndex != -1) {
				group[passIndex].marked = true;
			}
			// Player 0 faces 7 (team A) or 6 (team B) and waits 60 ticks, then animates; after
			// tick 70 it sets a kick every tick.
			if (number == 0) {
				if (onTeamA)
					heading = 7;
				else {
					heading = 6;
				}
				if (stateTicks < 60) {
					break;
				}

				action += 1;
				if (action > 2) {
					action = 0;
				}
				if (stateTicks > 70) {
					kick = 1;
				}
			} else if (stateTicks >= 2) {
				// Other players roll every second tick. The bonuses apply near the bottom edge for
				// team B and near the top for team A: +2*activityKick within 150 px and +1000
				// within 50 px, which forces the kick band. With activityKick 20, a roll of 70
				// near the edge becomes 110.
				int kickRange = 92 + activityKick;
				int kickRoll = world.randomValue(kickRange);
				if (world.randomValue(255) < activity) {
					if (!onTeamA) {
						if (posY > (world.pitchHeight - 150 << 8)) {
							kickRoll += (activityKick << 1);
						}
						if (posY > (world.pitchHeight - 50 << 8)) {
							kickRoll += 1000;
						}
						// A roll under 30, or a current heading of 7, gives heading 6; 30-59 gives
						// 1, 60-89 gives 4, and 90 or more kicks. Before kicking, a player heading
						// right within intelligence px of the right edge, or left within
						// intelligence px of the left edge, turns to 7; the shift applies to
						// pitchWidth - intelligence.
						if ((kickRoll >= 30) && (heading != 7)) { if (kickRoll < 60) {
							heading = 1;
						} else if (kickRoll < 90) {
							heading = 4;
						} else {
							if (((heading == 3) || (heading == 4) || (heading == 5))
									&& (posX > world.pitchWidth - intelligence
											<< 8)) {
								heading = 7;
								kick = 1;
							} else if (((heading == 0) || (heading == 1) || (heading == 2))
									&& (posX < intelligence << 8)) {
								heading = 7;
								kick = 1;
							} else {
								kick = 1;
							}
						} } else {
							heading = 6;
						}
					} else {
						// Team A mirrors this with 38400 and 12800 (150 and 50 px from the top): a
						// low roll or heading 6 gives heading 7, and edge kicks turn to 6.
						if (posY < 38400) {
							kickRoll += (activityKick << 1);
						}
						if (posY < 12800) {
							kickRoll += 1000;
						}
						if ((kickRoll >= 30) && (heading != 6)) { if (kickRoll < 60) {
							heading = 2;
						} else if (kickRoll < 90) {
							heading = 5;
						} else {
							if (((heading == 3) || (heading == 4) || (heading == 5))
									&& (posX > world.pitchWidth - intelligence
											<< 8)) {
								heading = 6;
								kick = 1;
							} else if (((heading == 0) || (heading == 1) || (heading == 2))
									&& (posX < intelligence << 8)) {
								heading = 6;
								kick = 1;
							} else {
								kick = 1;
							}
						} } else {
							heading = 7;
						}
					}
				} else if (world.randomValue(143) < activity) {
					if (!onTeamA) {
						if (posY > (world.pitchHeight - 150 << 8)) {
							kickRoll += (activityKick << 1);
						}
						if (posY > (world.pitchHeight - 50 << 8)) {
							kickRoll += 1000;
						}
						if (kickRoll > 90)
							kick = 1;
					} else {
						if (posY < 38400) {
							kickRoll += (activityKick << 1);
						}
						if (posY < 12800) {
							kickRoll += 1000;
						}
						if (kickRoll > 90)
							kick = 1;
					}
				}
				stateTicks = 0;
				action += 1;
				if (action > 2) {
					action = 0;
				}
			}
			// Headings that point out within 20 px of the left edge are mirrored inward (0 to 3, 1
			// to 6, 2 to 7); beyond pitchWidth-52 px the rightward ones mirror the other way.
			if (posX < 5120) {
				if (heading == 0)
					heading = 3;
				if (heading == 1)
					heading = 6;
				if (heading == 2) {
					heading = 7;
				}
			} else if (posX > world.pitchWidth - 52 << 8) {
				if (heading == 3)
					heading = 0;
				if (heading == 4)
					heading = 6;
				if (heading == 5) {
					heading = 7;
				}
			}
			// A turn sets ramp to 0, which pulls the ball back to the feet.
			if (previousHeading != heading) {
				ramp = 0;
			}
			// move() below sets boosted again from the sprint test, so this value lasts only until
			// then.
			if (hasBall) {
				if (idleCounter++ > 20) {
					boosted = true;
				} else {
					boosted = false;
				}
				// ramp climbs by 2 to 12, then falls by 1 to 0, and repeats. Height is ramp*128 up
				// to ramp 4, then (8 - ramp)*128 clamped at 0. Ramp 2, 4, 6, 8 gives 256, 512,
				// 256, 0, so the ball rises once early in the climb and then stays down.
				if (!rampMaxed) {
					ramp += 2;
					if (ramp > 12) {
						ramp = 12;
						rampMaxed = true;
					}
					if (ramp <= 4) {
						world.ballHeight = (ramp << 7);
					} else {
						world.ballHeight = (8 - ramp << 7);
						if (world.ballHeight < 0)
							world.ballHeight = 0;
					}
				} else {
					ramp -= 1;
					if (ramp <= 0) {
						ramp = 0;
						rampMaxed = false;
					}
					world.ballHeight = 0;
				}
			}

			else
				boosted = false;

			move();
			break;
		}

		// Sideways block entered from tryEngage. While heading is 0 the player steps sideways each
		// tick. A ball within 12 px across has its x speed halved and its y speed reversed and
		// halved, when moving up for team A (dy under 12 px) or down for team B (dy over -12 px).
		case 4:
			if (heading == 0) {
				if (dx < 0)
					dx = -dx;
				if (dx < 3072) {
					if (onTeamA) {
						if ((world.velY < 0) && (dy < 3072)) {
							world.velX >>= 1;
							world.velY = (-world.velY >> 1);
						}
					} else if ((world.velY > 0) && (dy > -3072)) {
						world.velX >>= 1;
						world.velY = (-world.velY >> 1);
					}
				}
				if (action == 10)
					posX += speed;
				else {
					posX -= speed;
				}
				// After 10 ticks heading 1 selects the lower effect row in draw, and 10 more ticks
				// return to state 0.
				if (stateTicks > 10) {
					heading = 1;
					stateTicks = 0;
				}
			} else if (stateTicks > 10) {
				setState(0);
			}

			break;

		// Input-led state for controlTeam: held direction keys set the heading, two keys giving a
		// diagonal, and steering records that one was held.
		case 10: {
			int steering = 0;
			int previousHeading = heading;
			int passIndex = -1;
			if (world.holdLeft > 0) {
				if (world.holdUp > 0)
					heading = 1;
				else if (world.holdDown > 0)
					heading = 2;
				else {
					heading = 0;
				}
				steering = 1;
			} else if (world.holdRight > 0) {
				if (world.holdUp > 0)
					heading = 4;
				else if (world.holdDown > 0)
					heading = 5;
				else {
					heading = 3;
				}
				steering = 1;
			} else if (world.holdUp > 0) {
				heading = 6;
				steering = 1;
			} else if (world.holdDown > 0) {
				heading = 7;
				steering = 1;
			}
			if (previousHeading != heading) {
				ramp = 0;
			}
			// While resetPending is clear and an opponent holds the ball, the heading is forced to
			// 6 (team A) or 7 (team B) and the player keeps moving.
			if ((!world.resetPending) && (world.activeIndex != -1)
					&& (world.activePlayer != null)
					&& (world.activePlayer.group != group)) {
				if (onTeamA) {
					heading = 6;
				} else {
					heading = 7;
				}
				steering = 1;
			}
			if ((number == 0) && (tryEngage(dx, dy)))
				break;
			// Without the ball the player claims it within 10 px only while resetPending is set.
			// Otherwise fire starts a slide tackle (state 11) when an opponent holding the ball is
			// within 40 px, for any player but number 0.
			if (!hasBall) {
				if ((world.resetPending) && (dx >= -2560) && (dy >= -2560)
						&& (dx <= 2560) && (dy <= 2560)) {
					// The else below belongs to the inner if, so a successful claim leads to state
					// 10 or 7.
					if (world.takeBall(this, group))
						if (group == world.controlTeam)
							setState(10);
						else {
							setState(7);
						}
				} else {
					if ((world.keyFire) && (number != 0)) {
						int pressRange = 10240;
						if ((dx >= -pressRange) && (dy >= -pressRange) && (dx <= pressRange)
								&& (dy <= pressRange)
								&& (world.activeIndex != -1)
								&& (world.activePlayer != null)
								&& (world.activePlayer.group != group)) {
							setState(11);

							break;
						}
					}
				}
			} else {
				passIndex = -1;
				if (heading == 0)

					passIndex = world.findPassTarget(group, this, 1, 0, 2);
				else if (heading == 1)

					passIndex = world.findPassTarget(group, this, 6, 1, 0);
				else if (heading == 2)

					passIndex = world.findPassTarget(group, this, 0, 2, 7);
				else if (heading == 3)

					passIndex = world.findPassTarget(group, this, 5, 3, 4);
				else if (heading == 4)

					passIndex = world.findPassTarget(group, this, 3, 4, 6);
				else if (heading == 5)

					passIndex = world.findPassTarget(group, this, 7, 5, 3);
				else if (heading == 6)

					passIndex = world.findPassTarget(group, this, 4, 6, 1);
				else if (heading == 7) {
					passIndex = world.findPassTarget(group, this, 2, 7, 5);
				}
				if (passIndex != -1) {
					group[passIndex].marked = true;
				}
			}

			// The run cycle advances every 3 ticks, or every 2 when the last move() was sprinting,
			// and the ramp runs as in state 7. Standing still parks the ball at the feet.
			if (steering == 1) {
				int stepDelay = 3;
				if (boosted) {
					stepDelay = 2;
				}
				if (stateTicks >= stepDelay) {
					stateTicks = 0;
					action += 1;
					if (action > 2) {
						action = 0;
					}
				}
				if (hasBall) {
					if (!rampMaxed) {
						ramp += 2;
						if (ramp > 12) {
							ramp = 12;
							rampMaxed = true;
						}
						if (ramp <= 4) {
							world.ballHeight = (ramp << 7);
						} else {
							world.ballHeight = (8 - ramp << 7);
							if (world.ballHeight < 0)
								world.ballHeight = 0;
						}
					} else {
						ramp -= 1;
						if (ramp <= 0) {
							ramp = 0;
							rampMaxed = false;
						}
						world.ballHeight = 0;
					}
				}
				move();
			} else {
				ramp = 0;
				rampMaxed = false;
			}
			// Fire sets a kick whether or not the player is moving; the kick only fires below if
			// the ball is held.
			if (world.keyFire)
				kick = 1;
			break;
		}

		// Input-led slide tackle: like state 5 with sweeping always on, but it ends in state 10
		// after 10 ticks instead of state 0.
		case 11: {
			move();

			int count = world.playerCount;
			Enemy[] opponents;
			if (onTeamA) {
				opponents = world.teamB;
			} else {
				opponents = world.teamA;
			}
			for (int index = 0; index < count; index++) {
				int offsetX = opponents[index].posX - posX;
				int offsetY = opponents[index].posY - posY;
				if ((offsetX >= -2560) && (offsetY >= -2560) && (offsetX <= 2560)
						&& (offsetY <= 2560)) {
					if (world.activeIndex != -1) {
						world.passBallTo(opponents[index],
								opponents[index].posX - offsetX * 6,
								opponents[index].posY - offsetY * 6);
					}

					opponents[index].setState(3);
				}
			}
			if ((dx >= -2560) && (dy >= -2560) && (dx <= 2560) && (dy <= 2560)) {
				if (world.takeBall(this, group)) {
					if (group == world.controlTeam) {
						setState(10);
						break;
					}
					setState(7);
				}
			} else if (stateTicks > 10) {
				setState(10);
			}

			break;
		}

		// After being tackled the player stays for 21 ticks, then returns to idle.
		case 3:
			if (stateTicks > 20) {
				setState(0);
			}
			break;
		}
		if (hasBall) {
			// keep the ball just ahead of the player in the running direction
			int lead = ramp << 8;
			int diagonalLead = lead * 8 / 10;
			if (heading == 0) {
				world.ballX = posX - 1536 - lead;
				world.ballY = posY - 512;
			} else if (heading == 1) {
				world.ballX = posX - 1280 - diagonalLead;
				world.ballY = posY - 1280 - diagonalLead;
			} else if (heading == 2) {
				world.ballX = posX - 1024 - diagonalLead;
				world.ballY = posY + 512 + diagonalLead;
			} else if (heading == 3) {
				world.ballX = posX + 1536 + lead;
				world.ballY = posY - 512;
			} else if (heading == 4) {
				world.ballX = posX + 1280 + diagonalLead;
				world.ballY = posY - 1280 - diagonalLead;
			} else if (heading == 5) {
				world.ballX = posX + 1024 + diagonalLead;
				world.ballY = posY + 512 + diagonalLead;
			} else if (heading == 6) {
				world.ballX = posX;
				world.ballY = posY - 2048 - lead;
			} else if (heading == 7) {
				world.ballX = posX;
				world.ballY = posY + 512 + lead;
			}
			// The per-heading offsets above are measured before this common 2-px shift on both
			// axes.
			world.ballX -= 512;
			world.ballY -= 512;
			// A kick only fires while holding the ball, after the ball has been placed for this
			// tick.
			if (kick == 1)
				world.kickBall(this, true);
		}
	}

	/**
	 * Lets player 0 react to a loose ball (activeIndex -1), checked only on ticks where frameTick
	 * is a multiple of 8. The ball must be within 96 px of the top (team A) or bottom (team B), no
	 * more than 32 px outside leftGoalX..rightGoalX, and moving toward that edge. It must not have
	 * been last held by a teammate (activePlayer in this group). On success it enters state 4 and
	 * returns true, so the caller skips the rest of the tick.
	 */
	private boolean tryEngage(int dx, int dy) {
		boolean  flag = false;
		if ((world.frameTick & 0x7) != 0)
			return false;
		if (onTeamA) {
			if (world.ballY > 24576)
				return false;
		} else if (world.ballY < (world.pitchHeight - 96 << 8)) {
			return false;
		}
		if (world.ballX < world.leftGoalX - 8192)
			return false;
		if (world.ballX > world.rightGoalX + 8192)
			return false;
		if (world.activeIndex != -1)
			return false;
		if (world.activePlayer != null) {
			if (world.activePlayer.group != group)
				if (onTeamA) {
					if (world.velY < 0)
						flag = true;
				} else if (world.velY > 0)
					flag = true;
		} else {
			if (onTeamA) {
				if (world.velY < 0)
					flag = true;
			} else if (world.velY > 0) {
				flag = true;
			}
		}
		if (flag) {
			setState(4);
		}
		return flag;
	}

	/**
	 * Moves one step along heading. The step is taken from speed before this call's re-roll, so a
	 * new speed takes effect on the next call.
	 */
	private void move() {
		int step = speed;

		changeTimer -= 1;
		if (changeTimer <= 0) {
			changeTimer = 20 + world.randomValue(20);
			speed = baseSpeed + world.randomValue(baseSpeed >> 2);
		}
		boosted = false;
		// Sprinting controlled carriers step 11/8 as far, so speed 256 becomes 352; boosted also
		// speeds the run cycle in state 10.
		if (((state == 10) || (state == 7)) && (group == world.controlTeam)
				&& (world.sprinting)) {
			boosted = true;
			step = step * 11 >> 3;
		}
		// Diagonals move 70% per axis, close to 1/√2, so diagonal pace about matches straight
		// pace. Headings 8 and 9 don't move.
		int diagonalX = 7 * step / 10;

		int diagonalY = 7 * step / 10;
		switch (heading) {
		case 0:
			posX -= step;
			break;
		case 1:
			posX -= diagonalX;
			posY -= diagonalY;
			break;
		case 2:
			posX -= diagonalX;
			posY += diagonalY;
			break;
		case 3:
			posX += step;
			break;
		case 4:
			posX += diagonalX;
			posY -= diagonalY;
			break;
		case 5:
			posX += diagonalX;
			posY += diagonalY;
			break;
		case 6:
			posY -= step;
			break;
		case 7:
			posY += step;
		}

		// Player 0 is fenced in: for team A from 9 to 112 px from the top and within 128 px either
		// side of centre (pitchWidth << 7 is half the width in fixed point); team B mirrors from
		// the bottom edge. Hitting the fence while carrying resets ramp, pulling the ball back.
		if (number == 0) {
			if (onTeamA) {
				if (posY < 2304) {
					posY = 2304;
					if (hasBall) {
						ramp = 0;
					}
				}

				else if (posY > 28672) {
					posY = 28672;
					if (hasBall) {
						ramp = 0;
					}
				}
				int centerX = world.pitchWidth << 7;
				if (posX > centerX + 32768) {
					posX = centerX + 32768;
					if (hasBall) {
						ramp = 0;
					}
				} else if (posX < centerX - 32768) {
					posX = centerX - 32768;
					if (hasBall) {
						ramp = 0;
					}
				}
			} else {
				int bottom = world.pitchHeight << 8;
				if (posY > bottom - 2304) {
					posY = bottom - 2304;
					if (hasBall) {
						ramp = 0;
					}
				} else if (posY < bottom - 28672) {
					posY = bottom - 28672;
					if (hasBall) {
						ramp = 0;
					}
				}
				int centerX = world.pitchWidth << 7;
				if (posX > centerX + 32768) {
					posX = centerX + 32768;
					if (hasBall) {
						ramp = 0;
					}
				} else if (posX < centerX - 32768) {
					posX = centerX - 32768;
					if (hasBall) {
						ramp = 0;
					}
				}
			}
		}
	}

	/**
	 * Maps a vector to one of the eight move headings. An axis wins outright when it is at least
	 * twice the other; otherwise the quadrant's diagonal is returned. dx 10, dy 3 gives 3; dx 10,
	 * dy 6 gives 5; a zero vector gives 3.
	 */
	public int directionFor(int dx, int dy) {
		int twiceDx = dx * 2;

		int twiceDy = dy * 2;
		if (dx >= 0) {
			if (dy >= 0) {
				if (dx >= twiceDy)
					return 3;
				if (dy >= twiceDx)
					return 7;
				return 5;
			}

			if (dx >= -twiceDy)
				return 3;
			if (-dy >= twiceDx) {
				return 6;
			}
			return 4;
		}

		if (dy >= 0) {
			if (-dx >= twiceDy)
				return 0;
			if (dy >= -twiceDx)
				return 7;
			return 2;
		}

		if (dx < twiceDy)
			return 0;
		if (dy < twiceDx) {
			return 6;
		}
		return 1;
	}

	/**
	 * posX/posY are cut to whole pixels before subtracting, so x and y must be given in pixels.
	 */
	public int distanceSquared(int x, int y) {
		int cellX = (posX >> 8);

		int cellY = (posY >> 8);
		int diffX = x - cellX;

		int diffY = y - cellY;
		return diffX * diffX + diffY * diffY;
	}

	/**
	 * screenX/screenY are the camera offset in pixels. Each cell is cut from a sprite sheet by
	 * clipping to the cell size and drawing the sheet shifted so the wanted cell lands at the
	 * clip. The clip is left set afterwards.
	 */
	public void draw(Graphics g, int screenX, int screenY,
			boolean  drawMarks) {

		int px = (posX >> 8);

		int py = (posY >> 8);

		// highlight a marked pass target and flag in which direction it is off screen
		if ((onTeamA) && (marked)) {
			int drawX = px - 7 - 2 + screenX;
			int drawY = py - 3 + screenY;
			// These off-screen flags are only ever set to true here, never cleared.
			if (drawX < 0) {
				if (drawY < 0) {
					world.offTopLeft = true;
				} else if (drawY < world.screenHeight) {
					world.offLeft = true;
				} else {
					world.offBottomLeft = true;
				}
			} else if (drawX > world.screenWidth - 7) {
				if (drawY < 0) {
					world.offTopRight = true;
				} else if (drawY < world.screenHeight) {
					world.offRight = true;
				} else {
					world.offBottomRight = true;
				}
			} else if (drawY < 0) {
				world.offTop = true;
			} else if (drawY > world.screenHeight - 16) {
				world.offBottom = true;
			}
			if (drawMarks == true) {


				g.setClip(drawX, drawY - 5, assets.circleYellowImage.getWidth(),
						assets.circleYellowImage.getHeight());
				g.drawImage(assets.circleYellowImage, drawX, drawY - 5, Graphics.TOP | Graphics.LEFT);
			}
		}
		if ((aggressive) && (drawMarks == true)) {
			int drawX = px - 7 + screenX;
			int drawY = py + screenY - 7;
			// The red ring shows only for aggressive players in state 10 or higher.
			if (state >= 10) {

				g.setClip(drawX, drawY, assets.circleRedImage.getWidth(),
						assets.circleRedImage.getHeight());
				g.drawImage(assets.circleRedImage, drawX, drawY, Graphics.TOP | Graphics.LEFT);
			}
		}
		// The cell's top-left sits 7 px left of and 32 px above the position, so the position is
		// near the bottom of the 32-px-tall cell.
		int drawX = px + screenX - 7;
		int drawY = py + screenY - 32;

		// Actions 10 and 11 use the effect sheet's 33x30 cells, column action - 10 and row
		// heading; row 1 is drawn 12 px lower.
		if (action >= 10) {
			if (heading == 1) {

				g.setClip(drawX, drawY + 12, 33, 30);
				g.drawImage(effectImage, drawX - 33 * (action - 10), drawY + 12 - 30 * heading,
						Graphics.TOP | Graphics.LEFT);
			} else {
				g.setClip(drawX, drawY, 33, 30);
				g.drawImage(effectImage, drawX - 33 * (action - 10), drawY - 30 * heading, Graphics.TOP | Graphics.LEFT);
			}
		} else if (action == 3) {

			// Sheet cells are 32 px tall with 15-px columns; action 3 clips to 13 px wide, and
			// action 4 clips to 24 px wide, 3 px lower.
			g.setClip(drawX, drawY, 13, 32);
			g.drawImage(spriteImage, drawX - 15 * action, drawY - 32 * heading, Graphics.TOP | Graphics.LEFT);
		} else if (action == 4) {
			drawY += 3;

			g.setClip(drawX, drawY, 24, 32);

			g.drawImage(spriteImage, drawX - 15 * action, drawY - 32 * heading, Graphics.TOP | Graphics.LEFT);
		} else if ((heading == 9) || (heading == 8)) {

			// Headings 8 and 9 use 24-px columns in the same sheet.
			g.setClip(drawX, drawY, 24, 32);
			g.drawImage(spriteImage, drawX - 24 * action, drawY - 32 * heading, Graphics.TOP | Graphics.LEFT);
		} else {

			// Example: action 2 at heading 3 draws the sheet at drawX - 30, drawY - 96.
			g.setClip(drawX, drawY, 15, 32);
			g.drawImage(spriteImage, drawX - 15 * action, drawY - 32 * heading, Graphics.TOP | Graphics.LEFT);
		}
	}
}
