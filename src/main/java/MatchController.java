/*
 * Runs a football match between two squads of Enemy players on a pitch whose y axis grows
 * downward: team A keeps its keeper near y 0 and shoots at the bottom line, and team B does the
 * reverse. Each updateFrame call advances one tick of a numbered state machine covering kick-offs,
 * corner, side-line and free kicks, goal kicks, penalties and open play (state 2), moving the ball
 * through updateCamera and checking the lines. Possession passes through the public takeBall,
 * kickBall and passBallTo, which share activeIndex, activePlayer and the ball speed and friction
 * fields. When play stops, setState(26) stores the event in pendingEvent and reports it through
 * announceEvent; once game.phase reads 15 that code becomes the next state, and drawScene renders
 * everything sorted by depth.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Positions, velocities and camera coordinates are fixed point values with 8 fractional bits.
class MatchController
        implements Actor {
    /**
     * Owning canvas: this class reads its phase, state, pitch and images, and writes its paused
     * flag, scores, phase and ballHeld flag.
     */
    public GameCanvas game;
    /**
     * Team B's accuracy, activity and kick activity after applyAttributeBonus, one entry per squad
     * slot; the constructor fills an entry and reads it right away when it builds that player.
     */
    private int[] raisedAccuracy;
    private int[] raisedActivity;
    private int[] raisedActivityKick;
    /**
     * Current match state. Only setState runs the set-up for a state (positions, timers, aim);
     * takeBall, kickBall, passBallTo and the goal-kick branches of updateFrame assign this field
     * directly, so a switch to 2, 13 or 14 from there leaves every player where it is.
     */
    public int state;
    public int screenWidth;
    public int screenHeight;
    public Image refereeImage;
    public Image homeImage;
    public Image awayImage;
    public Image homeOverlayImage;
    public Image awayOverlayImage;
    public Image ballImage;
    public Image aimImage;
    private int ballWidth;
    /**
     * Height of one ball frame: the ball image stacks two frames vertically, so a 16 pixel tall
     * image gives 8.
     */
    private int ballFrameHeight;
    /**
     * Penalty aim point in whole units, not fixed point: setState 19 and 20 put it on the middle
     * of the goal line being attacked, and updateFrame pans focusX 4 units per tick between 16
     * units outside each post.
     */
    private int focusX;
    private int focusY;
    /**
     * Kick charge: 0 while aiming, 1 once fire is pressed, then plus 8 per tick until fire is
     * released or it passes 255; drawScene shows it as a bar.
     */
    public int chargeLevel;
    /**
     * Pan direction of focusX; it flips when focusX reaches either turning point.
     */
    private boolean panningRight;
    /**
     * Ticks until the penalty keeper picks a new keeperMove.
     */
    private int countdown;
    /**
     * Penalty keeper movement drawn by randomValue(4): 1 walks toward smaller x, 2 toward larger
     * x, 0 and 3 stand still.
     */
    private int keeperMove;
    /**
     * Camera limits in fixed point, letting the view reach edgeX and edgeY units beyond each pitch
     * edge.
     */
    private int minCamX;
    private int minCamY;
    private int maxCamX;
    private int maxCamY;
    /**
     * Ticks since the last setState; several states use it as a timer, and the penalty states
     * overwrite it with a random start.
     */
    public int frameTick;
    /**
     * Players per squad; both squads have this size, and the sort arrays hold twice as many.
     */
    public int playerCount;
    public int pitchWidth;
    public int pitchHeight;
    /**
     * Fixed-point pitch position of the screen's top-left corner.
     */
    public int cameraX;
    public int cameraY;
    /**
     * Receiver slot cycled by the keys in the corner states 3 to 6.
     */
    private int selectedIndex;
    /**
     * Referee's screen x in pixels for states 22 and 23; it walks left from screenWidth to
     * refereeStopX.
     */
    private int refereeX;
    public int refereeY;
    public int refereeStopX;
    /**
     * Referee animation frame: 0 to 2 while walking, 3 when standing; each is a 15 pixel wide
     * slice of refereeImage.
     */
    private int refereeFrame;
    public int ballX;
    public int ballY;
    /**
     * Ball position captured when play stops (setState 26) and reused by the side-line and
     * free-kick restarts; the constructor seeds it with a random spot.
     */
    public int savedBallX;
    public int savedBallY;
    /**
     * Aim point of a human set-piece taker; updateCamera pulls it back within maxBallStep of the
     * ball.
     */
    public int ballTargetX;
    public int ballTargetY;
    /**
     * Limit on the squared ball-to-target distance that updateCamera enforces, measured as x * (x
     * >> 8) + y * (y >> 8) on the fixed-point vector.
     */
    public int maxBallStep;
    /**
     * Set when the human squad takes a set piece; updateCamera then turns the taker toward
     * ballTarget and follows the target instead of the ball.
     */
    public boolean aimMode;
    /**
     * Ball speed in fixed point per tick, applied by updateCamera only while no one holds the ball
     * (activeIndex -1).
     */
    public int velX;
    public int velY;
    /**
     * Per-tick braking set by kickBall and passBallTo; never negative, applied once in the air and
     * twice on the ground.
     */
    private int frictionX;
    private int frictionY;
    /**
     * Height of the ball above the ground in fixed point; takeBall refuses a ball higher than 4096
     * (16 units).
     */
    public int ballHeight;
    /**
     * Set when a kick's length was capped at 250; drawBall then lifts the ball three times as far.
     */
    private boolean highShot;
    /**
     * Vertical speed of the ball: updateCamera adds it to ballHeight and subtracts gravity from it
     * each tick, so the ball rises, peaks and lands.
     */
    private int riseSpeed;
    private int gravity;
    /**
     * Squad slot of the player holding the ball, or -1 when the ball is free; updateCamera chooses
     * between ball physics and following the holder from it.
     */
    public int activeIndex;
    /**
     * Last player given possession. Unlike activeIndex it stays set after a kick, so the line
     * checks in updateFrame use it to tell which squad touched the ball last.
     */
    public Enemy activePlayer;
    /**
     * Ticks during which takeBall refuses possession; in open play it counts down only while
     * resetPending is true.
     */
    private int cooldown;
    /**
     * Scratch arrays for drawScene's depth sort, refilled every draw.
     */
    private Enemy[] sortedPlayers;
    private int[] sortKeys;
    public Enemy[] teamA;
    /**
     * Team A player closest to the ball at the last pickNearestPlayers call, or -1 when none is
     * within 100000 squared units; nearestADist holds that distance.
     */
    private int nearestAIndex;
    private int nearestADist;
    public Enemy[] teamB;
    private int nearestBIndex;
    private int nearestBDist;
    /**
     * The human-controlled squad; it is the same array object as teamA or teamB, and the code
     * compares it with == throughout.
     */
    public Enemy[] controlTeam;
    /**
     * These flags are cleared at the start of every updateFrame call.
     */
    public boolean offTopLeft;
    public boolean offLeft;
    public boolean offBottomLeft;
    public boolean offTopRight;
    public boolean offRight;
    public boolean offBottomRight;
    public boolean offTop;
    public boolean offBottom;
    /**
     * Keys of the current tick, as passed to updateFrame.
     */
    public boolean keyLeft;
    public boolean keyRight;
    public boolean keyUp;
    public boolean keyDown;
    /**
     * Double-tap counters per direction: 6 while the key is held, minus 1 for each tick it is
     * released.
     */
    public int holdLeft;
    public int holdRight;
    public int holdUp;
    public int holdDown;
    public boolean keyFire;
    /**
     * Gates the cooldown countdown in state 2; takeBall clears it when a keeper takes the ball,
     * and a keeper's pass or kick sets it again.
     */
    public boolean resetPending;
    /**
     * Code of the event that stopped play, or -1; it survives setState(26) and is consumed when
     * game.phase reaches 15.
     */
    private int pendingEvent;
    /**
     * Seed of randomValue, kept within 15 bits after every step.
     */
    private int rngSeed;
    /**
     * Fixed-point x of the goal posts; goals and post rebounds in updateFrame compare ballX with
     * these.
     */
    public int leftGoalX;
    public int rightGoalX;
    /**
     * Reset to 0 at the start of each tick; checkRestart treats 1 as a team A set piece and any
     * other non-zero value as team B's.
     */
    public int setPieceType;
    /**
     * Raised by a double tap of a direction key in open play; cleared once all four hold counters
     * run out, on any setState, or when a controlled player takes the ball.
     */
    public boolean sprinting;
    /**
     * Keeps a double tap from starting another sprint until all four direction keys have been
     * released long enough for their counters to reach 0.
     */
    private boolean sprintLatched;

    /**
     * Stores the pitch geometry and images, derives the camera and post limits, then builds both
     * squads from the per-slot attribute tables: team A always from the main tables, team B either
     * from the main tables raised by applyAttributeBonus or, with useHomeKit, from the alt tables.
     * home picks which squad the human controls, and setState(0) at the end places everyone for
     * the first kick-off.
     */
    public MatchController(GameCanvas parent, boolean useHomeKit, boolean home, int teamSize, int fieldWidth, int fieldHeight, int edgeX, int edgeY, int leftGoal, int rightGoal, int visibleWidth, int visibleHeight, Image ballImg, Image homeImg, Image awayImg, Image homeOverlayImg, Image awayOverlayImg, Image aimImg, Image refereeImg) {
        game = parent;
        playerCount = teamSize;
        pitchWidth = fieldWidth;
        pitchHeight = fieldHeight;
        screenWidth = visibleWidth;
        screenHeight = visibleHeight;
        // leftGoal and rightGoal arrive in whole units; minus binds before the shift, so the right
        // post is (rightGoal - 6) << 8, six units in from the value given.
        leftGoalX = leftGoal << 8;
        rightGoalX = rightGoal - 6 << 8;
        // Seeded from the clock, so the random kick-off spot, restart choices and computer aim
        // differ from match to match.
        rngSeed = (int) System.currentTimeMillis();
        ballImage = ballImg;
        ballWidth = ballImage.getWidth();
        ballFrameHeight = ballImage.getHeight() >> 1;
        homeImage = homeImg;
        awayImage = awayImg;
        homeOverlayImage = homeOverlayImg;
        awayOverlayImage = awayOverlayImg;
        aimImage = aimImg;
        refereeImage = refereeImg;
        // Unary minus binds before the shift, so minCamX is (-edgeX) << 8; the max values keep the
        // last screen inside the margin, e.g. pitch 300, edge 20 and screen 176 give (300 + 20 -
        // 176) = 144 units.
        minCamX = -edgeX << 8;
        minCamY = -edgeY << 8;
        maxCamX = pitchWidth + edgeX - screenWidth << 8;
        maxCamY = pitchHeight + edgeY - screenHeight << 8;
        // One sort slot for every player of both squads.
        sortedPlayers = new Enemy[playerCount * 2];
        sortKeys = new int[playerCount * 2];
        teamA = new Enemy[playerCount];
        teamB = new Enemy[playerCount];
        raisedAccuracy = new int[playerCount];
        raisedActivity = new int[playerCount];
        raisedActivityKick = new int[playerCount];
        // controlTeam aliases one of the squad arrays, which is why later code tests it with ==
        // against teamA or teamB.
        if (home)
            controlTeam = teamA;
        else
            controlTeam = teamB;
        for (int i = 0; i < playerCount; i++) {
            // Start spots are percentages of the pitch size; team B's y is mirrored as 100 - pct,
            // so 20% on a 400 unit tall pitch puts team A at y 80 and team B at y 320.
            int ax = startXPct[0][i] * pitchWidth / 100;
            int ay = startYPct[0][i] * pitchHeight / 100;
            // Each player gets this controller, its own squad array, its slot i and a team A flag.
            teamA[i] = new Enemy(this, teamA, ax << 8, ay << 8, speed[0][i], names[0][i], accuracy[0][i], intelligence[0][i], activity[0][i], activityKick[0][i], hitLimit[0][i], foulChance[0][i], i, true, homeImage, homeOverlayImage);
            int bx = startXPct[1][i] * pitchWidth / 100;
            int by = (100 - startYPct[1][i]) * pitchHeight / 100;
            if (!useHomeKit) {
                // Fills the raised values for slot i, which the constructor call on the next line
                // reads.
                applyAttributeBonus(i);
                teamB[i] = new Enemy(this, teamB, bx << 8, by << 8, speed[1][i], names[1][i], raisedAccuracy[i], intelligence[1][i], raisedActivity[i], raisedActivityKick[i], hitLimit[1][i], foulChance[1][i], i, false, awayImage, awayOverlayImage);
            } else {
                // With useHomeKit team B starts from the alt position tables and uses the alt
                // intelligence and activity values, without the level bonus.
                int altX = altStartXPct[1][i] * pitchWidth / 100;
                int altY = (100 - altStartYPct[1][i]) * pitchHeight / 100;
                teamB[i] = new Enemy(this, teamB, altX << 8, altY << 8, speed[1][i], names[1][i], accuracy[1][i], altIntelligence[1][i], altActivity[1][i], altActivityKick[1][i], hitLimit[1][i], foulChance[1][i], i, false, awayImage, awayOverlayImage);
            }
        }
        // Random spot 16 to 527 units across and 560 units down. setState(0) recentres ballX and
        // ballY through resetPositions, so only savedBallX and savedBallY keep this value.
        ballX = (randomValue(512) << 8) + 4096;
        ballY = 143360;
        savedBallX = ballX;
        savedBallY = ballY;
        setState(0);
    }

    /**
     * Switches to state n and runs its set-up: most cases start with resetPositions, then move the
     * squads, place the ball, give the taker the ball and set aim, charge and cooldown. Every case
     * but 26 ends by clearing pendingEvent and calling updateCamera once; case 26 returns early so
     * the event code stays for updateFrame and drawScene. frameTick restarts at 0 unless a case
     * overwrites it.
     */
    public void setState(int n) {
        state = n;
        frameTick = 0;
        // Any switch ends a sprint and aim mode; the set-piece cases turn aimMode back on for the
        // human side.
        sprintLatched = false;
        sprinting = false;
        aimMode = false;
        // Taker slot for kick-offs: half the squad plus one, at least 1, e.g. 6 for 11 players;
        // the cases also move slot kickOffIndex + 1.
        int kickOffIndex = (playerCount >> 1) + 1;
        if (kickOffIndex <= 1) kickOffIndex = 1;
        switch (state) {
            // Team A kick-off: each outfield player of team A has its y halved toward the top, and
            // team B moves halfway toward the bottom line, e.g. on a 400 unit tall pitch team A at
            // 300 goes to 150 and team B at 200 goes to 300.
            case 0: {
                resetPositions();
                int bottom = pitchHeight << 8;
                for (int i = 1; i < playerCount; i++) {
                    teamA[i].posY >>= 1;
                    int dy = bottom - teamB[i].posY >> 1;
                    teamB[i].posY = bottom - dy;
                }
                // Headings are set after the moves, so each player faces the centred ball.
                assignTargets();
                // The taker gets the controlled state 10 when the human plays team A, otherwise
                // state 7.
                if (controlTeam == teamA)
                    controlTeam[kickOffIndex].setState(10);
                else
                    teamA[kickOffIndex].setState(7);
                activePlayer = teamA[kickOffIndex];
                // Addition binds before the shift, so this is (pitchWidth + 12) << 7, half of it
                // in fixed point: 6 units right of the centre. The same pattern places the other
                // kick-off players around the centre.
                teamA[kickOffIndex].posX = pitchWidth + 12 << 7;
                teamA[kickOffIndex].posY = pitchHeight - 1 << 7;
                teamA[kickOffIndex].heading = 2;
                teamA[kickOffIndex].hasBall = true;
                teamB[kickOffIndex].posX = pitchWidth + 67 << 7;
                teamB[kickOffIndex].posY = pitchHeight + 75 << 7;
                teamB[kickOffIndex].heading = 1;
                teamA[kickOffIndex + 1].posX = pitchWidth - 60 << 7;
                teamA[kickOffIndex + 1].posY = pitchHeight << 7;
                teamA[kickOffIndex + 1].heading = 5;
                break;
            }
            // Team B kick-off, the mirror of case 0: the same squad compression, then
            // teamB[kickOffIndex] holds the ball while teamB[kickOffIndex + 1] becomes
            // activePlayer and the taker in state 10 or 7.
            case 1: {
                resetPositions();
                int bottom = pitchHeight << 8;
                for (int i = 1; i < playerCount; i++) {
                    teamA[i].posY >>= 1;
                    int dy = bottom - teamB[i].posY >> 1;
                    teamB[i].posY = bottom - dy;
                }
                assignTargets();
                teamB[kickOffIndex].posX = pitchWidth + 12 << 7;
                teamB[kickOffIndex].posY = pitchHeight + 15 << 7;
                teamB[kickOffIndex].heading = 1;
                teamB[kickOffIndex].hasBall = true;
                teamA[kickOffIndex].posX = pitchWidth - 2 << 7;
                teamA[kickOffIndex].posY = pitchHeight - 70 << 7;
                teamA[kickOffIndex].heading = 7;
                teamB[kickOffIndex + 1].posX = pitchWidth - 60 << 7;
                teamB[kickOffIndex + 1].posY = pitchHeight + 10 << 7;
                teamB[kickOffIndex + 1].heading = 4;
                activePlayer = teamB[kickOffIndex + 1];
                if (controlTeam == teamB)
                    controlTeam[kickOffIndex + 1].setState(10);
                else
                    teamB[kickOffIndex + 1].setState(7);
                break;
            }
            // Team A restart from the left end of the bottom line. Both squads have their distance
            // to the bottom line cut to two thirds (y 100 on a 400 unit pitch becomes 200), and
            // teamA[1] stands 7 units outside the left edge holding the ball.
            case 3: {
                resetPositions();
                chargeLevel = 0;
                // Ball 1 unit in from the left edge on the bottom line.
                ballX = 256;
                ballY = pitchHeight - 1 << 8;
                refreshTeams();
                int bottom = pitchHeight << 8;
                for (int i = 1; i < playerCount; i++) {
                    int dyA = (bottom - teamA[i].posY) * 2 / 3;
                    teamA[i].posY = bottom - dyA;
                    int dyB = (bottom - teamB[i].posY) * 2 / 3;
                    teamB[i].posY = bottom - dyB;
                }
                // Start at the last squad slot; updateFrame cycles selectedIndex with the keys.
                selectedIndex = playerCount - 1;
                if (controlTeam == teamA) {
                    teamA[1].setState(10);
                    aimMode = true;
                } else {
                    teamA[1].setState(7);
                }
                teamA[1].hasBall = true;
                teamA[1].posX = -1792;
                teamA[1].posY = pitchHeight + 7 << 8;
                teamA[1].heading = 4;
                activePlayer = teamA[1];
                activeIndex = 1;
                // Initial aim 40 units in from the left edge and 20 units above the bottom line.
                ballTargetX = 10240;
                ballTargetY = pitchHeight - 20 << 8;
                // Squared-distance limit for the aim target; corners use this value, side-line
                // restarts a quarter of 16588800 and free kicks 16588800.
                maxBallStep = 27084800;
                // takeBall refuses the ball for these ticks.
                cooldown = 6;
                activePlayer = teamA[1];
                break;
            }
            // Mirror of case 3 at the right end of the bottom line, taker 6 units outside the
            // right edge.
            case 4: {
                resetPositions();
                chargeLevel = 0;
                ballX = pitchWidth - 1 << 8;
                ballY = pitchHeight - 1 << 8;
                refreshTeams();
                int bottom = pitchHeight << 8;
                for (int i = 1; i < playerCount; i++) {
                    int dyA = (bottom - teamA[i].posY) * 2 / 3;
                    teamA[i].posY = bottom - dyA;
                    int dyB = (bottom - teamB[i].posY) * 2 / 3;
                    teamB[i].posY = bottom - dyB;
                }
                selectedIndex = playerCount - 1;
                if (controlTeam == teamA) {
                    teamA[1].setState(10);
                    aimMode = true;
                } else {
                    teamA[1].setState(7);
                }
                teamA[1].hasBall = true;
                teamA[1].posX = pitchWidth + 6 << 8;
                teamA[1].posY = pitchHeight + 7 << 8;
                teamA[1].heading = 1;
                activePlayer = teamA[1];
                activeIndex = 1;
                ballTargetX = pitchWidth - 40 << 8;
                ballTargetY = pitchHeight - 20 << 8;
                maxBallStep = 27084800;
                cooldown = 6;
                activePlayer = teamA[1];
                break;
            }
            // Team B restart from the left end of the top line; multiplying y by 2/3 moves every
            // outfield player a third of the way toward the top, and teamB[1] takes the ball at
            // the pitch corner.
            case 5:
                resetPositions();
                chargeLevel = 0;
                ballX = 256;
                ballY = 256;
                refreshTeams();
                for (int i = 1; i < playerCount; i++) {
                    teamA[i].posY = teamA[i].posY * 2 / 3;
                    teamB[i].posY = teamB[i].posY * 2 / 3;
                }
                selectedIndex = playerCount - 1;
                if (controlTeam == teamB) {
                    teamB[1].setState(10);
                    aimMode = true;
                } else {
                    teamB[1].setState(7);
                }
                teamB[1].hasBall = true;
                teamB[1].posY = 0;
                teamB[1].posX = 0;
                teamB[1].heading = 5;
                activePlayer = teamB[1];
                activeIndex = 1;
                ballTargetX = 10240;
                ballTargetY = 5120;
                maxBallStep = 27084800;
                cooldown = 6;
                activePlayer = teamB[1];
                break;
            // Mirror of case 5 at the right end of the top line.
            case 6:
                resetPositions();
                chargeLevel = 0;
                ballX = pitchWidth - 1 << 8;
                ballY = 256;
                refreshTeams();
                for (int i = 1; i < playerCount; i++) {
                    teamA[i].posY = teamA[i].posY * 2 / 3;
                    teamB[i].posY = teamB[i].posY * 2 / 3;
                }
                selectedIndex = playerCount - 1;
                if (controlTeam == teamB) {
                    teamB[1].setState(10);
                    aimMode = true;
                } else {
                    teamB[1].setState(7);
                }
                teamB[1].hasBall = true;
                teamB[1].posY = 0;
                teamB[1].posX = pitchWidth + 6 << 8;
                teamB[1].heading = 2;
                activePlayer = teamB[1];
                activeIndex = 1;
                ballTargetX = pitchWidth - 40 << 8;
                ballTargetY = 5120;
                maxBallStep = 27084800;
                cooldown = 6;
                activePlayer = teamB[1];
                break;
            // Team A restart on the left side line at the height where play stopped; y is kept at
            // least 10 units from each end line, e.g. a saved y of 4 units becomes 10.
            case 7:
                resetPositions();
                chargeLevel = 0;
                ballX = 256;
                if (savedBallY < 2560)
                    ballY = 2560;
                else
                    ballY = savedBallY;
                if (ballY > (pitchHeight << 8) - 2560) ballY = (pitchHeight << 8) - 2560;
                refreshTeams();
                if (controlTeam == teamA) {
                    teamA[1].setState(10);
                    aimMode = true;
                } else {
                    teamA[1].setState(7);
                    aimMode = false;
                }
                teamA[1].hasBall = true;
                // The taker stands 5 units inside the line, level with the ball.
                teamA[1].posX = 1280;
                teamA[1].posY = ballY;
                teamA[1].action = 3;
                teamA[1].heading = 3;
                activePlayer = teamA[1];
                activeIndex = 1;
                // The ball starts 21 units up, above takeBall's 16 unit limit, so no one can take
                // it until it has dropped below that.
                ballHeight = 5376;
                highShot = false;
                ballTargetX = 10240;
                ballTargetY = ballY;
                // A quarter of the free-kick limit, so the aim stays closer to the taker than in a
                // free kick.
                maxBallStep = 16588800 / 4;
                cooldown = 6;
                activePlayer = teamA[1];
                break;
            // Team B mirror of case 7.
            case 8:
                resetPositions();
                chargeLevel = 0;
                ballX = 256;
                if (savedBallY < 2560)
                    ballY = 2560;
                else
                    ballY = savedBallY;
                if (ballY > (pitchHeight << 8) - 2560) ballY = (pitchHeight << 8) - 2560;
                refreshTeams();
                if (controlTeam == teamB) {
                    teamB[1].setState(10);
                    aimMode = true;
                } else {
                    teamB[1].setState(7);
                    aimMode = false;
                }
                teamB[1].hasBall = true;
                teamB[1].posX = 1280;
                teamB[1].posY = ballY;
                teamB[1].action = 3;
                teamB[1].heading = 3;
                activePlayer = teamB[1];
                activeIndex = 1;
                ballHeight = 5376;
                highShot = false;
                ballTargetX = 10240;
                ballTargetY = ballY;
                maxBallStep = 16588800 / 4;
                cooldown = 6;
                activePlayer = teamB[1];
                break;
            // Team A restart on the right side line, with the same clamping as case 7 and the
            // taker 3 units outside the right edge.
            case 9:
                resetPositions();
                chargeLevel = 0;
                ballX = pitchWidth << 8;
                if (savedBallY < 2560)
                    ballY = 2560;
                else
                    ballY = savedBallY;
                if (ballY > (pitchHeight << 8) - 2560) ballY = (pitchHeight << 8) - 2560;
                refreshTeams();
                if (controlTeam == teamA) {
                    teamA[1].setState(10);
                    aimMode = true;
                } else {
                    teamA[1].setState(7);
                    aimMode = false;
                }
                teamA[1].hasBall = true;
                teamA[1].posX = pitchWidth + 3 << 8;
                teamA[1].posY = ballY;
                teamA[1].action = 3;
                teamA[1].heading = 0;
                activePlayer = teamA[1];
                activeIndex = 1;
                ballHeight = 5376;
                highShot = false;
                ballTargetX = pitchWidth - 40 << 8;
                ballTargetY = ballY;
                maxBallStep = 16588800 / 4;
                cooldown = 6;
                activePlayer = teamA[1];
                break;
            // Team B mirror of case 9.
            case 10:
                resetPositions();
                chargeLevel = 0;
                ballX = pitchWidth << 8;
                if (savedBallY < 2560)
                    ballY = 2560;
                else
                    ballY = savedBallY;
                if (ballY > (pitchHeight << 8) - 2560) ballY = (pitchHeight << 8) - 2560;
                refreshTeams();
                if (controlTeam == teamB) {
                    teamB[1].setState(10);
                    aimMode = true;
                } else {
                    teamB[1].setState(7);
                    aimMode = false;
                }
                teamB[1].hasBall = true;
                teamB[1].posX = pitchWidth + 3 << 8;
                teamB[1].posY = ballY;
                teamB[1].action = 3;
                teamB[1].heading = 0;
                activePlayer = teamB[1];
                activeIndex = 1;
                ballHeight = 5376;
                highShot = false;
                ballTargetX = pitchWidth - 40 << 8;
                ballTargetY = ballY;
                maxBallStep = 16588800 / 4;
                cooldown = 6;
                activePlayer = teamB[1];
                break;
            // Team A free kick at the spot where play stopped, kept 10 units in from every edge;
            // team B's outfield players are pushed out of a square around the ball before the
            // optional wall is built.
            case 11:
                resetPositions();
                chargeLevel = 0;
                ballX = savedBallX;
                if (ballX < 2560)
                    ballX = 2560;
                if (ballX > (pitchWidth << 8) - 2560) ballX = (pitchWidth << 8) - 2560;
                if (savedBallY < 2560)
                    ballY = 2560;
                else
                    ballY = savedBallY;
                if (ballY > (pitchHeight << 8) - 2560) ballY = (pitchHeight << 8) - 2560;
                refreshTeams();
                pushAwayFromBall(teamB);
                if (controlTeam == teamA) {
                    teamA[1].setState(10);
                    aimMode = true;
                } else {
                    teamA[1].setState(7);
                    aimMode = false;
                }
                teamA[1].hasBall = true;
                teamA[1].posX = ballX;
                teamA[1].posY = ballY;
                teamA[1].heading = 7;
                activeIndex = 1;
                ballTargetX = ballX;
                // Default aim 64 units below the ball, toward the bottom goal team A attacks.
                ballTargetY = ballY + 16384;
                maxBallStep = 16588800;
                cooldown = 6;
                activePlayer = teamA[1];
                // Division runs before the shift: the wall only forms when the ball lies below two
                // thirds of the pitch height, e.g. below y 266 on a 400 unit pitch.
                if (ballY > 2 * pitchHeight / 3 << 8) {
                    // build a defensive wall between the ball and the goal
                    int toGoalX = (pitchWidth << 7) - ballX;
                    // The vector runs from the ball to the middle of the bottom line; the aim
                    // moves a third of the way along it.
                    int toGoalY = (pitchHeight << 8) - ballY;
                    ballTargetX = ballX + toGoalX / 3;
                    ballTargetY = ballY + toGoalY / 3;
                    // Halved, the vector ends at the midpoint between ball and goal, where the
                    // wall stands.
                    toGoalX >>= 1;
                    toGoalY >>= 1;
                    // Each square is taken as x * (x >> 8) to stay within int range; stepX and
                    // stepY scale the direction by 28927 over the root, giving a step whose length
                    // does not depend on how far the goal is.
                    int scale = MathUtil.sqrt(toGoalX * (toGoalX >> 8) + toGoalY * (toGoalY >> 8));
                    // A zero root leaves scale at 0, so every wall player is placed on the
                    // midpoint itself.
                    if (scale != 0) scale = 28927 / scale;
                    int stepX = toGoalX * scale >> 7;
                    int stepY = toGoalY * scale >> 7;
                    toGoalX += ballX;
                    toGoalY += ballY;
                    // t is 4, 5 or 6, so slots 2 to t - 1 form a wall of two to four players.
                    int t = randomValue(3) + 4;
                    // Walk across the ball-goal line: start (t - 4) / 2 steps to one side and move
                    // one step back per player, e.g. t = 6 gives offsets +1, 0, -1, -2 steps and t
                    // = 4 gives 0 and -1.
                    int sx = toGoalX + (stepY * (t - 4) >> 1);
                    int sy = toGoalY - (stepX * (t - 4) >> 1);
                    // Each wall player faces back toward the ball.
                    int d = teamB[2].directionFor(-stepX, -stepY);
                    for (int i = 2; i < t; i++) {
                        teamB[i].posX = sx;
                        teamB[i].posY = sy;
                        teamB[i].heading = d;
                        sx -= stepY;
                        sy += stepX;
                    }
                }
                break;
            // Team B free kick, the mirror of case 11: team A is pushed away, the default aim is
            // 64 units up, and the wall forms when the ball is in the top third, on the line to
            // the middle of the top line (y 0).
            case 12:
                resetPositions();
                chargeLevel = 0;
                ballX = savedBallX;
                if (ballX < 2560)
                    ballX = 2560;
                if (ballX > (pitchWidth << 8) - 2560) ballX = (pitchWidth << 8) - 2560;
                if (savedBallY < 2560)
                    ballY = 2560;
                else
                    ballY = savedBallY;
                if (ballY > (pitchHeight << 8) - 2560) ballY = (pitchHeight << 8) - 2560;
                refreshTeams();
                pushAwayFromBall(teamA);
                if (controlTeam == teamB) {
                    teamB[1].setState(10);
                    aimMode = true;
                } else {
                    teamB[1].setState(7);
                    aimMode = false;
                }
                teamB[1].hasBall = true;
                teamB[1].posX = ballX;
                teamB[1].posY = ballY;
                teamB[1].heading = 6;
                activeIndex = 1;
                ballTargetX = ballX;
                ballTargetY = ballY - 16384;
                maxBallStep = 16588800;
                cooldown = 6;
                activePlayer = teamB[1];
                if (ballY < 1 * pitchHeight / 3 << 8) {
                    // build a defensive wall between the ball and the goal
                    int toGoalX = (pitchWidth << 7) - ballX;
                    int toGoalY = (-ballY);
                    ballTargetX = ballX + toGoalX / 3;
                    ballTargetY = ballY + toGoalY / 3;
                    toGoalX >>= 1;
                    toGoalY >>= 1;
                    int scale = MathUtil.sqrt(toGoalX * (toGoalX >> 8) + toGoalY * (toGoalY >> 8));
                    if (scale != 0) scale = 28927 / scale;
                    int stepX = toGoalX * scale >> 7;
                    int stepY = toGoalY * scale >> 7;
                    toGoalX += ballX;
                    toGoalY += ballY;
                    int t = randomValue(3) + 4;
                    int sx = toGoalX + (stepY * (t - 4) >> 1);
                    int sy = toGoalY - (stepX * (t - 4) >> 1);
                    int d = teamA[2].directionFor(-stepX, -stepY);
                    for (int i = 2; i < t; i++) {
                        teamA[i].posX = sx;
                        teamA[i].posY = sy;
                        teamA[i].heading = d;
                        sx -= stepY;
                        sy += stepX;
                    }
                }
                break;
            // Goal kick for team A without resetPositions: players stop where they are, team B
            // moves halfway toward the bottom line, and keeper teamA[0] takes the ball at mid
            // width, 30 units from the top. updateFrame clears game.paused when the human starts a
            // charge.
            case 13: {
                game.paused = true;
                chargeLevel = 0;
                nearestAIndex = -1;
                nearestADist = 100000;
                nearestBIndex = -1;
                nearestBDist = 100000;
                holdLeft = 0;
                holdRight = 0;
                holdUp = 0;
                holdDown = 0;
                resetPending = false;
                velX = 0;
                velY = 0;
                ballHeight = 0;
                highShot = false;
                riseSpeed = 0;
                gravity = 0;
                activeIndex = 0;
                cooldown = 0;
                int bottom = pitchHeight << 8;
                for (int i = 0; i < playerCount; i++) {
                    teamA[i].stop();
                    teamB[i].stop();
                    int dy = bottom - teamB[i].posY >> 1;
                    teamB[i].posY = bottom - dy;
                }
                if (controlTeam == teamA)
                    teamA[0].setState(10);
                else
                    teamA[0].setState(7);
                teamA[0].hasBall = true;
                teamA[0].posY = 7680;
                teamA[0].posX = pitchWidth << 7;
                teamA[0].heading = 7;
                activePlayer = teamA[0];
                // Keeper's takeBall block; resetPending is false here, so state 2 does not count
                // it down until the keeper's kick sets resetPending.
                cooldown = 5;
                break;
            }
            // Goal kick for team B: team A's y values are halved toward the top and keeper
            // teamB[0] takes the ball 30 units above the bottom line.
            case 14:
                game.paused = true;
                chargeLevel = 0;
                nearestAIndex = -1;
                nearestADist = 100000;
                nearestBIndex = -1;
                nearestBDist = 100000;
                holdLeft = 0;
                holdRight = 0;
                holdUp = 0;
                holdDown = 0;
                resetPending = false;
                velX = 0;
                velY = 0;
                ballHeight = 0;
                highShot = false;
                riseSpeed = 0;
                gravity = 0;
                activeIndex = 0;
                cooldown = 0;
                for (int i = 0; i < playerCount; i++) {
                    teamA[i].stop();
                    teamB[i].stop();
                    teamA[i].posY >>= 1;
                }
                if (controlTeam == teamB)
                    teamB[0].setState(10);
                else
                    teamB[0].setState(7);
                teamB[0].hasBall = true;
                teamB[0].posY = pitchHeight - 30 << 8;
                teamB[0].posX = pitchWidth << 7;
                teamB[0].heading = 6;
                activePlayer = teamB[0];
                cooldown = 5;
                break;
            // After a goal: play is paused, and updateFrame starts the kick-off on the third tick.
            case 15:
                game.paused = true;
                break;
            case 16:
                game.paused = true;
                break;
            // Team A penalty: the ball waits 76 units above the bottom line, 2 units right of
            // centre; outfield players are kept at least 160 units from that line, and the aim
            // focus starts at the middle of the bottom line.
            case 19:
                resetPositions();
                // Ticks until the keeper's first random move, 10 to 29.
                countdown = 10 + randomValue(20);
                keeperMove = 0;
                ballX = 512 + (pitchWidth << 7);
                ballY = pitchHeight - 76 << 8;
                chargeLevel = 0;
                focusX = pitchWidth >> 1;
                focusY = pitchHeight;
                panningRight = true;
                game.reserved = 120;
                for (int i = 1; i < playerCount; i++) {
                    if (teamA[i].posY > pitchHeight - 160 << 8) teamA[i].posY = pitchHeight - 160 << 8;
                    if (teamB[i].posY > pitchHeight - 160 << 8) teamB[i].posY = pitchHeight - 160 << 8;
                }
                if (controlTeam == teamA) {
                    controlTeam[1].setState(10);
                    controlTeam[1].hasBall = true;
                    controlTeam[1].posX = ballX + 512;
                    controlTeam[1].posY = ballY - 1024;
                    controlTeam[1].heading = 7;
                    activeIndex = 1;
                    cooldown = 6;
                    activePlayer = controlTeam[1];
                } else {
                    teamA[1].setState(7);
                    teamA[1].hasBall = true;
                    teamA[1].posX = ballX + 512;
                    teamA[1].posY = ballY - 1024;
                    teamA[1].heading = 7;
                    activeIndex = 1;
                    cooldown = 6;
                    activePlayer = controlTeam[1];
                }
                // The computer taker starts charging once frameTick passes 255, i.e. 27 to 76
                // ticks after this random start.
                frameTick = 180 + randomValue(50);

                // These last assignments decide what the branch above leaves: teamA[1] is the
                // taker and takeBall is blocked for 2 ticks.
                activePlayer = teamA[1];
                cooldown = 2;
                break;
            // Team B penalty, mirroring case 19 toward the top line: the ball sits 76 units below
            // it and outfield players stay at least 160 units away.
            case 20:
                resetPositions();
                ballX = 512 + (pitchWidth << 7);
                ballY = 19456;
                chargeLevel = 0;
                focusX = pitchWidth >> 1;
                focusY = 0;
                panningRight = true;
                countdown = 10 + randomValue(20);
                keeperMove = 0;
                for (int i = 1; i < playerCount; i++) {
                    if (teamA[i].posY < 40960) teamA[i].posY = 40960;
                    if (teamB[i].posY < 40960) teamB[i].posY = 40960;
                }
                if (controlTeam == teamB) {
                    controlTeam[1].setState(10);
                    controlTeam[1].hasBall = true;
                    controlTeam[1].posX = ballX + 512;
                    controlTeam[1].posY = ballY + 1792;
                    controlTeam[1].heading = 6;
                    activeIndex = 1;
                    cooldown = 6;
                    activePlayer = controlTeam[1];
                } else {
                    teamB[1].setState(7);
                    teamB[1].hasBall = true;
                    teamB[1].posX = ballX + 512;
                    teamB[1].posY = ballY + 1792;
                    teamB[1].heading = 6;
                    activeIndex = 1;
                    cooldown = 6;
                    activePlayer = controlTeam[1];
                }
                frameTick = 180 + randomValue(50);

                activePlayer = teamB[1];
                cooldown = 2;
                break;
            // Line-up across the pitch: players are spaced evenly from 190 units in, the
            // controlled squad 16 units above the middle and the other 32 units below, e.g. a
            // pitch 600 wide with 11 players gives a gap of (600 - 360) * 256 / 11 = 5585, about
            // 21.8 units.
            case 21: {
                resetPositions();
                int margin = 180;
                int middleY = pitchHeight << 7;
                int gap = pitchWidth - 2 * margin << 8;
                gap /= playerCount;
                margin += 10;
                int next = margin << 8;
                for (int i = 0; i < playerCount; i++) {
                    teamA[i].posX = next;
                    teamB[i].posX = next;
                    if (controlTeam == teamA) {
                        teamA[i].posY = middleY - 4096;
                        teamB[i].posY = middleY + 8192;
                        teamA[i].heading = 7;
                        teamB[i].heading = 6;
                    } else {
                        teamA[i].posY = middleY + 8192;
                        teamB[i].posY = middleY - 4096;
                        teamA[i].heading = 6;
                        teamB[i].heading = 7;
                    }
                    next += gap;
                }
                break;
            }
            // Referee entrance before a free kick: possession and the nearest caches are cleared,
            // every player goes to state 0, and the referee starts at the right screen edge.
            case 22:
            case 23:
                nearestAIndex = -1;
                nearestADist = 100000;
                nearestBIndex = -1;
                nearestBDist = 100000;
                activeIndex = -1;
                activePlayer = null;
                cooldown = 0;
                holdLeft = 0;
                holdRight = 0;
                holdUp = 0;
                holdDown = 0;
                for (int i = 0; i < playerCount; i++) {
                    teamA[i].hasBall = false;
                    teamB[i].hasBall = false;
                    teamA[i].setState(0);
                    teamB[i].setState(0);
                    // drawScene's celebration sets heading 8; such players get heading 3 and
                    // action 0 back here.
                    if (teamA[i].heading > 7) {
                        teamA[i].heading = 3;
                        teamA[i].action = 0;
                    }
                    if (teamB[i].heading > 7) {
                        teamB[i].heading = 3;
                        teamB[i].action = 0;
                    }
                }
                refereeX = screenWidth;
                refereeFrame = 0;
                break;
            // Stoppage: remember where the ball stopped for the restart, freeze both squads and
            // report pendingEvent. The early return skips the pendingEvent reset and camera update
            // at the end, so the code stays set for updateFrame case 26 and for drawScene's
            // celebration.
            case 26:
                savedBallX = ballX;
                savedBallY = ballY;
                for (int i = 0; i < playerCount; i++) {
                    teamA[i].setState(0);
                    teamB[i].setState(0);
                    teamA[i].hasBall = false;
                    teamB[i].hasBall = false;
                }
                activeIndex = -1;
                announceEvent();
                return;
            default:
                break;
        }
        pendingEvent = -1;
        updateCamera();
    }

    /**
     * Common start of most set-ups: camera and ball go to the pitch centre, no one holds the ball,
     * the ball rests on the ground, the nearest caches and hold counters are cleared, then each
     * player restarts. resetPending becomes true so cooldown counts down once play runs in state
     * 2.
     */
    private void resetPositions() {
        // Shifts apply left to right: half the spare width in units, then to fixed point, e.g.
        // pitch 300 and screen 176 give 62 << 8.
        cameraX = (pitchWidth - screenWidth) >> 1 << 8;
        cameraY = (pitchHeight - screenHeight) >> 1 << 8;
        nearestAIndex = -1;
        nearestADist = 100000;
        nearestBIndex = -1;
        nearestBDist = 100000;
        holdLeft = 0;
        holdRight = 0;
        holdUp = 0;
        holdDown = 0;
        resetPending = true;
        ballX = (pitchWidth >> 1) << 8;
        ballY = (pitchHeight >> 1) << 8;
        velX = 0;
        velY = 0;
        ballHeight = 0;
        highShot = false;
        riseSpeed = 0;
        gravity = 0;
        activeIndex = -1;
        cooldown = 0;
        for (int i = 0; i < playerCount; i++) {
            teamA[i].restart();
            teamB[i].restart();
        }
        // Keepers face opposite ways: 7 points toward larger y for team A, 6 toward smaller y for
        // team B, matching kickBall's direction table.
        teamA[0].heading = 7;
        teamB[0].heading = 6;
    }

    // moves the given players out of a square around the ball and keeps them inside the pitch
    private void pushAwayFromBall(Enemy[] players) {
        // Half side of the square is 50 units (100 << 7). A player inside is moved to the square's
        // corner on its side of the ball, e.g. ball at (100, 100) and player at (120, 90) ends at
        // (150, 50). Slot 0 is skipped.
        int half = 100 << 7;
        int left = ballX - half;
        int top = ballY - half;
        int right = ballX + half;
        int bottom = ballY + half;
        for (int i = 1; i < playerCount; i++) {
            int x = players[i].posX;
            int y = players[i].posY;
            if (x > left && x < right && y > top && y < bottom) {
                if (x > left && x < right) {
                    if (x < ballX)
                        x = left;
                    else
                        x = right;
                }
                if (y > top && y < bottom) {
                    if (y < ballY)
                        y = top;
                    else
                        y = bottom;
                }
            }
            // Every outfield player, moved or not, is then kept 11 units from the left, 32 from
            // the top, 24 from the right and 16 from the bottom.
            if (x < 11 << 8) x = 11 << 8;
            if (y < 32 << 8) y = 32 << 8;
            if (x > (pitchWidth << 8) - (24 << 8)) x = (pitchWidth << 8) - (24 << 8);
            if (y > (pitchHeight << 8) - (16 << 8)) y = (pitchHeight << 8) - (16 << 8);
            players[i].posX = x;
            players[i].posY = y;
        }
    }

    /**
     * followCamera runs for every player first, so assignTargets computes headings from the
     * updated positions.
     */
    private void refreshTeams() {
        for (int i = 0; i < playerCount; i++) {
            teamA[i].followCamera();
            teamB[i].followCamera();
        }
        assignTargets();
    }

    /**
     * Turns every player of both squads toward the ball through that player's directionFor.
     */
    private void assignTargets() {
        for (int i = 0; i < playerCount; i++) {
            teamA[i].heading = teamA[i].directionFor(ballX - teamA[i].posX, ballY - teamA[i].posY);
            teamB[i].heading = teamB[i].directionFor(ballX - teamB[i].posX, ballY - teamB[i].posY);
        }
    }

    /**
     * Linear congruential step kept to 15 bits: the seed is masked to 0..32767 after each step, so
     * the result lies in 0..limit - 1 for limits up to 32768 and never exceeds 32767 for larger
     * ones. limit 0 returns 0 without advancing the seed.
     */
    public int randomValue(int limit) {
        if (limit == 0) return 0;
        rngSeed *= 12345;
        rngSeed += 1103515245;
        rngSeed &= 32767;
        return rngSeed % limit;
    }

    /**
     * One tick: stores the keys, clears the per-tick flags and runs the current state. In open
     * play allPlayers chooses whether both squads or only the controlled one get update calls.
     * Returns false when this tick stopped play through a goal-line exit, a goal or checkRestart;
     * side-line exits switch to state 26 but still return true unless checkRestart fails.
     */
    public boolean updateFrame(boolean left, boolean right, boolean up, boolean down, boolean fire, boolean allPlayers) {
        frameTick++;
        // Reset every tick, so checkRestart only sees a value set during this tick.
        setPieceType = 0;
        keyLeft = left;
        keyRight = right;
        keyUp = up;
        keyDown = down;
        keyFire = fire;
        offTopLeft = false;
        offLeft = false;
        offBottomLeft = false;
        offTopRight = false;
        offRight = false;
        offBottomRight = false;
        offTop = false;
        offBottom = false;
        switch (state) {
            // Team A kick-off waits for fire; the switch to state 2 happens before the
            // nearest-player pick and the single update of the controlled squad.
            case 0:
                if (keyFire) {
                    game.paused = false;
                    game.sound.play(2);
                    setState(2);
                    // Runs after setState(2), so the nearest players are chosen from the kick-off
                    // positions.
                    pickNearestPlayers();
                    for (int i = 0; i < playerCount; i++) {
                        // Counters of 5 put left and down inside the double-tap window, so
                        // pressing either during the next ticks of state 2 starts a sprint at
                        // once.
                        holdLeft = 5;
                        holdDown = 5;
                        if (controlTeam == teamA) {
                            teamA[i].update(ballX, ballY);
                        }
                        if (controlTeam == teamB) {
                            teamB[i].update(ballX, ballY);
                        }
                    }
                    updateCamera();
                }
                break;
            // Team B kick-off starts by itself on the 16th tick after the set-up, with no key
            // needed.
            case 1:
                if (frameTick > 15) {
                    game.paused = false;
                    game.sound.play(2);
                    setState(2);
                    pickNearestPlayers();
                    for (int i = 0; i < playerCount; i++) {
                        holdLeft = 5;
                        holdDown = 5;
                        if (controlTeam == teamA) {
                            teamA[i].update(ballX, ballY);
                        }
                        if (controlTeam == teamB) {
                            teamB[i].update(ballX, ballY);
                        }
                    }
                    updateCamera();
                }
                break;
            // Team A corners. Human: while chargeLevel is 0 the keys pick a receiver and fire
            // starts the charge, and the kick happens on release or overcharge. Computer: the kick
            // comes after 20 ticks.
            case 3:
            case 4:
                pickNearestPlayers();
                updateCamera();
                if (controlTeam == teamA) {
                    if (chargeLevel == 0) {
                        // Left or up moves to a higher slot, wrapping to playerCount / 2; right or
                        // down moves lower, wrapping to the last slot once the index reaches 5 or
                        // less.
                        if (keyLeft || keyUp) {
                            selectedIndex++;
                            if (selectedIndex >= playerCount) selectedIndex = playerCount >> 1;
                        }
                        if (keyRight || keyDown) {
                            selectedIndex--;
                            if (selectedIndex <= 5) selectedIndex = playerCount - 1;
                        }
                        // Aim 2 units left of the chosen teammate.
                        ballTargetX = teamA[selectedIndex].posX - 512;
                        ballTargetY = teamA[selectedIndex].posY;
                        if (keyFire) {
                            chargeLevel = 1;
                        }
                    } else {
                        // Charge grows by 8 per tick from 1, so it passes 255 after 32 ticks.
                        chargeLevel += 8;
                        if (!keyFire || chargeLevel > 255) {
                            if (chargeLevel > 255) chargeLevel = 255;
                            // The charge is mapped into 180..303 (128 plus half, plus 48), e.g. a
                            // release after 10 ticks: 81 becomes 40 + 128 + 48 = 216.
                            chargeLevel = (chargeLevel >> 1) + 128;
                            chargeLevel = (chargeLevel + 48);
                            setState(2);
                            // The aim vector in units times the charge is a fixed-point offset
                            // scaled by charge / 256: 216 sends the pass about 0.84 of the way to
                            // the target, 303 about 1.18 times the distance.
                            int dx = (ballTargetX - ballX) >> 8;
                            int dy = (ballTargetY - ballY) >> 8;
                            dx *= chargeLevel;
                            dy *= chargeLevel;
                            passBallTo(teamA[1], ballX + dx, ballY + dy);
                            chargeLevel = 0;
                        }
                    }
                } else {
                    if (frameTick > 20) {
                        setState(2);
                        // The computer taker is moved onto the ball, then passes to a random x
                        // between the posts, 30 to 159 units above the bottom line ((pitchHeight -
                        // 30 - r) << 8 with r below 130).
                        teamA[activeIndex].posX = ballX;
                        teamA[activeIndex].posY = ballY;
                        ballTargetX = leftGoalX + randomValue(rightGoalX - leftGoalX);
                        ballTargetY = pitchHeight - 30 - randomValue(130) << 8;
                        passBallTo(teamA[activeIndex], ballTargetX, ballTargetY);
                    }
                }
                break;
            // Team B mirror of states 3 and 4 from the top corners; the human taker is put on the
            // ball before the pass.
            case 5:
            case 6:
                pickNearestPlayers();
                updateCamera();
                if (controlTeam == teamB) {
                    if (chargeLevel == 0) {
                        if (keyLeft || keyUp) {
                            selectedIndex++;
                            if (selectedIndex >= playerCount) selectedIndex = playerCount >> 1;
                        }
                        if (keyRight || keyDown) {
                            selectedIndex--;
                            if (selectedIndex <= 5) selectedIndex = playerCount - 1;
                        }
                        ballTargetX = teamB[selectedIndex].posX - 512;
                        ballTargetY = teamB[selectedIndex].posY;
                        if (keyFire) {
                            chargeLevel = 1;
                        }
                    } else {
                        chargeLevel += 8;
                        if (!keyFire || chargeLevel > 255) {
                            if (chargeLevel > 255) chargeLevel = 255;
                            chargeLevel = (chargeLevel >> 1) + 128;
                            chargeLevel = (chargeLevel + 48);
                            setState(2);
                            teamB[activeIndex].posX = ballX;
                            teamB[activeIndex].posY = ballY;
                            int dx = (ballTargetX - ballX) >> 8;
                            int dy = (ballTargetY - ballY) >> 8;
                            dx *= chargeLevel;
                            dy *= chargeLevel;
                            passBallTo(teamB[activeIndex], ballX + dx, ballY + dy);
                            chargeLevel = 0;
                        }
                    }
                } else {
                    if (frameTick > 20) {
                        setState(2);
                        teamB[activeIndex].posX = ballX;
                        teamB[activeIndex].posY = ballY;
                        ballTargetX = leftGoalX + randomValue(rightGoalX - leftGoalX);
                        // Computer aim lands 30 to 159 units below the top line.
                        ballTargetY = 30 + randomValue(130) << 8;
                        passBallTo(teamB[activeIndex], ballTargetX, ballTargetY);
                    }
                }
                break;
            // Team A side-line restarts: the human moves the aim 2 units per key per tick, kept 1
            // unit inside the pitch, then charges as in the corner states; the computer kicks
            // after 20 ticks through kickBall without a shot at goal.
            case 7:
            case 9:
                pickNearestPlayers();
                updateCamera();
                if (teamA == controlTeam) {
                    if (chargeLevel == 0) {
                        if (keyLeft) {
                            ballTargetX -= 512;
                            if (ballTargetX < 256) ballTargetX = 256;
                        }
                        if (keyRight) {
                            ballTargetX += 512;
                            if (ballTargetX > (pitchWidth - 1) << 8) ballTargetX = (pitchWidth - 1) << 8;
                        }
                        if (keyUp) {
                            ballTargetY -= 512;
                            if (ballTargetY < 256) ballTargetY = 256;
                        }
                        if (keyDown) {
                            ballTargetY += 512;
                            if (ballTargetY > (pitchHeight - 1) << 8) ballTargetY = (pitchHeight - 1) << 8;
                        }
                        if (keyFire) {
                            chargeLevel = 1;
                        }
                    } else {
                        chargeLevel += 8;
                        if (!keyFire || chargeLevel > 255) {
                            if (chargeLevel > 255) chargeLevel = 255;
                            chargeLevel = (chargeLevel >> 1) + 128;
                            chargeLevel = (chargeLevel + 48);
                            setState(2);
                            teamA[activeIndex].posX = ballX;
                            teamA[activeIndex].posY = ballY;
                            int dx = (ballTargetX - ballX) >> 8;
                            int dy = (ballTargetY - ballY) >> 8;
                            dx *= chargeLevel;
                            dy *= chargeLevel;
                            passBallTo(teamA[activeIndex], ballX + dx, ballY + dy);
                            chargeLevel = 0;
                        }
                    }
                } else {
                    if (frameTick > 20) {
                        setState(2);
                        kickBall(teamA[activeIndex], false);
                    }
                }
                break;
            // Team B mirror of states 7 and 9.
            case 8:
            case 10:
                pickNearestPlayers();
                updateCamera();
                if (teamB == controlTeam) {
                    if (chargeLevel == 0) {
                        if (keyLeft) {
                            ballTargetX -= 512;
                            if (ballTargetX < 256) ballTargetX = 256;
                        }
                        if (keyRight) {
                            ballTargetX += 512;
                            if (ballTargetX > (pitchWidth - 1) << 8) ballTargetX = (pitchWidth - 1) << 8;
                        }
                        if (keyUp) {
                            ballTargetY -= 512;
                            if (ballTargetY < 256) ballTargetY = 256;
                        }
                        if (keyDown) {
                            ballTargetY += 512;
                            if (ballTargetY > (pitchHeight - 1) << 8) ballTargetY = (pitchHeight - 1) << 8;
                        }
                        if (keyFire) {
                            chargeLevel = 1;
                        }
                    } else {
                        chargeLevel += 8;
                        if (!keyFire || chargeLevel > 255) {
                            if (chargeLevel > 255) chargeLevel = 255;
                            chargeLevel = (chargeLevel >> 1) + 128;
                            chargeLevel = (chargeLevel + 48);
                            setState(2);
                            teamB[activeIndex].posX = ballX;
                            teamB[activeIndex].posY = ballY;
                            int dx = (ballTargetX - ballX) >> 8;
                            int dy = (ballTargetY - ballY) >> 8;
                            dx *= chargeLevel;
                            dy *= chargeLevel;
                            passBallTo(teamB[activeIndex], ballX + dx, ballY + dy);
                            chargeLevel = 0;
                        }
                    }
                } else {
                    if (frameTick > 20) {
                        setState(2);
                        kickBall(teamB[activeIndex], false);
                    }
                }
                break;
            // Team A free kick: the taker slot is forced to 1 every tick; the human aims and
            // charges as on the side line, while the computer uses kickBall with shooting allowed.
            case 11:
                pickNearestPlayers();
                updateCamera();
                activeIndex = 1;
                if (teamA == controlTeam) {
                    // keep the kicker beside the ball according to the direction it faces
                    if (teamA[activeIndex].heading == 0) {
                        // Each heading has its own offset so the kicker stands beside the ball; it
                        // is reapplied every aiming tick because updateCamera has just turned the
                        // kicker toward the target.
                        teamA[activeIndex].posX = ballX + 2304;
                        teamA[activeIndex].posY = ballY + 768;
                    } else if (teamA[activeIndex].heading == 1) {
                        teamA[activeIndex].posX = ballX + 1792;
                        teamA[activeIndex].posY = ballY + 1792;
                    } else if (teamA[activeIndex].heading == 2) {
                        teamA[activeIndex].posX = ballX + 1792;
                        teamA[activeIndex].posY = ballY - 512;
                    } else if (teamA[activeIndex].heading == 3) {
                        teamA[activeIndex].posX = ballX - 1024;
                        teamA[activeIndex].posY = ballY + 1024;
                    } else if (teamA[activeIndex].heading == 4) {
                        teamA[activeIndex].posX = ballX - 1280;
                        teamA[activeIndex].posY = ballY + 1792;
                    } else if (teamA[activeIndex].heading == 5) {
                        teamA[activeIndex].posX = ballX - 768;
                        teamA[activeIndex].posY = ballY - 256;
                    } else if (teamA[activeIndex].heading == 6) {
                        teamA[activeIndex].posX = ballX + 512;
                        teamA[activeIndex].posY = ballY + 2048;
                    } else if (teamA[activeIndex].heading == 7) {
                        teamA[activeIndex].posX = ballX + 512;
                        teamA[activeIndex].posY = ballY - 512;
                    }
                    if (chargeLevel == 0) {
                        if (keyLeft) {
                            ballTargetX -= 512;
                            if (ballTargetX < 256) ballTargetX = 256;
                        }
                        if (keyRight) {
                            ballTargetX += 512;
                            if (ballTargetX > (pitchWidth - 1) << 8) ballTargetX = (pitchWidth - 1) << 8;
                        }
                        if (keyUp) {
                            ballTargetY -= 512;
                            if (ballTargetY < 256) ballTargetY = 256;
                        }
                        if (keyDown) {
                            ballTargetY += 512;
                            if (ballTargetY > (pitchHeight - 1) << 8) ballTargetY = (pitchHeight - 1) << 8;
                        }
                        if (keyFire) {
                            chargeLevel = 1;
                        }
                    } else {
                        chargeLevel += 8;
                        if (!keyFire || chargeLevel > 255) {
                            if (chargeLevel > 255) chargeLevel = 255;
                            chargeLevel = (chargeLevel >> 1) + 128;
                            chargeLevel = (chargeLevel + 48);
                            setState(2);
                            // Before the pass the taker is moved onto the ball; the side offset
                            // only applies while aiming.
                            teamA[activeIndex].posX = ballX;
                            teamA[activeIndex].posY = ballY;
                            int dx = (ballTargetX - ballX) >> 8;
                            int dy = (ballTargetY - ballY) >> 8;
                            dx *= chargeLevel;
                            dy *= chargeLevel;
                            passBallTo(teamA[activeIndex], ballX + dx, ballY + dy);
                            chargeLevel = 0;
                        }
                    }
                } else {
                    if (frameTick > 20) {
                        setState(2);
                        kickBall(teamA[activeIndex], true);
                    }
                }
                break;
            // Team B mirror of state 11.
            case 12:
                pickNearestPlayers();
                updateCamera();
                activeIndex = 1;
                if (teamB == controlTeam) {
                    // keep the kicker beside the ball according to the direction it faces
                    if (teamB[activeIndex].heading == 0) {
                        teamB[activeIndex].posX = ballX + 2304;
                        teamB[activeIndex].posY = ballY + 768;
                    } else if (teamB[activeIndex].heading == 1) {
                        teamB[activeIndex].posX = ballX + 1792;
                        teamB[activeIndex].posY = ballY + 1792;
                    } else if (teamB[activeIndex].heading == 2) {
                        teamB[activeIndex].posX = ballX + 1792;
                        teamB[activeIndex].posY = ballY - 512;
                    } else if (teamB[activeIndex].heading == 3) {
                        teamB[activeIndex].posX = ballX - 1024;
                        teamB[activeIndex].posY = ballY + 1024;
                    } else if (teamB[activeIndex].heading == 4) {
                        teamB[activeIndex].posX = ballX - 1280;
                        teamB[activeIndex].posY = ballY + 1792;
                    } else if (teamB[activeIndex].heading == 5) {
                        teamB[activeIndex].posX = ballX - 768;
                        teamB[activeIndex].posY = ballY - 256;
                    } else if (teamB[activeIndex].heading == 6) {
                        teamB[activeIndex].posX = ballX + 512;
                        teamB[activeIndex].posY = ballY + 2048;
                    } else if (teamB[activeIndex].heading == 7) {
                        teamB[activeIndex].posX = ballX + 512;
                        teamB[activeIndex].posY = ballY - 512;
                    }
                    if (chargeLevel == 0) {
                        if (keyLeft) {
                            ballTargetX -= 512;
                            if (ballTargetX < 256) ballTargetX = 256;
                        }
                        if (keyRight) {
                            ballTargetX += 512;
                            if (ballTargetX > (pitchWidth - 1) << 8) ballTargetX = (pitchWidth - 1) << 8;
                        }
                        if (keyUp) {
                            ballTargetY -= 512;
                            if (ballTargetY < 256) ballTargetY = 256;
                        }
                        if (keyDown) {
                            ballTargetY += 512;
                            if (ballTargetY > (pitchHeight - 1) << 8) ballTargetY = (pitchHeight - 1) << 8;
                        }
                        if (keyFire) {
                            chargeLevel = 1;
                        }
                    } else {
                        chargeLevel += 8;
                        if (!keyFire || chargeLevel > 255) {
                            if (chargeLevel > 255) chargeLevel = 255;
                            chargeLevel = (chargeLevel >> 1) + 128;
                            chargeLevel = (chargeLevel + 48);
                            setState(2);
                            teamB[activeIndex].posX = ballX;
                            teamB[activeIndex].posY = ballY;
                            int dx = (ballTargetX - ballX) >> 8;
                            int dy = (ballTargetY - ballY) >> 8;
                            dx *= chargeLevel;
                            dy *= chargeLevel;
                            passBallTo(teamB[activeIndex], ballX + dx, ballY + dy);
                            chargeLevel = 0;
                        }
                    }
                } else {
                    if (frameTick > 20) {
                        setState(2);
                        kickBall(teamB[activeIndex], true);
                    }
                }
                break;
            case 2:
                if (keyLeft) {
                    // Double tap: holding a key keeps its counter at 6, each released tick lowers
                    // it by one, and pressing again while it is 1 to 5 starts a sprint, e.g.
                    // press, release for 2 ticks (counter 4), press again.
                    if ((holdLeft > 0) && (holdLeft < 6) && !sprintLatched) {
                        sprintLatched = true;
                        sprinting = true;
                    }
                    holdLeft = 6;
                } else {
                    if (holdLeft > 0) holdLeft--;
                }
                if (keyRight) {
                    if ((holdRight > 0) && (holdRight < 6) && !sprintLatched) {
                        sprintLatched = true;
                        sprinting = true;
                    }
                    holdRight = 6;
                } else {
                    if (holdRight > 0) holdRight--;
                }
                if (keyUp) {
                    if ((holdUp > 0) && (holdUp < 6) && !sprintLatched) {
                        sprintLatched = true;
                        sprinting = true;
                    }
                    holdUp = 6;
                } else {
                    if (holdUp > 0) holdUp--;
                }
                if (keyDown) {
                    if ((holdDown > 0) && (holdDown < 6) && !sprintLatched) {
                        sprintLatched = true;
                        sprinting = true;
                    }
                    holdDown = 6;
                } else {
                    if (holdDown > 0) holdDown--;
                }
                // Only when all four counters reach 0 does the sprint end and a new one become
                // possible.
                if ((holdLeft <= 0) && (holdRight <= 0) && (holdUp <= 0) && (holdDown <= 0)) {
                    sprinting = false;
                    sprintLatched = false;
                }
                // With resetPending false the cooldown stays frozen, keeping takeBall blocked.
                if (resetPending)
                    if (cooldown > 0) cooldown--;
                pickNearestPlayers();
                // allPlayers updates both squads; otherwise only the controlled squad gets update
                // calls this tick.
                if (allPlayers) {
                    for (int i = 0; i < playerCount; i++) {
                        teamA[i].update(ballX, ballY);
                        teamB[i].update(ballX, ballY);
                    }
                } else {
                    if (controlTeam == teamA) {
                        for (int i = 0; i < playerCount; i++) {
                            teamA[i].update(ballX, ballY);
                        }
                    } else {
                        for (int i = 0; i < playerCount; i++) {
                            teamB[i].update(ballX, ballY);
                        }
                    }
                }
                // Moves a free ball and the camera before the line checks below.
                updateCamera();
                // Ball over the top line. Within 2 units of either post it rebounds: y back to 0,
                // x speed halved, y speed reversed and halved.
                if (ballY < 0) {
                    if ((ballX >= leftGoalX - 512) && (ballX <= leftGoalX + 512)) {
                        ballY = 0;
                        velX >>= 1;
                        velY = -velY >> 1;
                    } else {
                        if ((ballX >= rightGoalX - 512) && (ballX <= rightGoalX + 512)) {
                            ballY = 0;
                            velX >>= 1;
                            velY = -velY >> 1;
                        } else {
                            // Between the posts: team B scores (event 16).
                            if ((ballX > leftGoalX) && (ballX < rightGoalX)) {
                                pendingEvent = 16;
                                setState(26);
                                return false;
                            }
                            // Elsewhere on the top line a team A last touch gives team B the
                            // corner on that half (5 left, 6 right); otherwise event 17 goes first
                            // through state 17, which sets pendingEvent again on the next tick
                            // because setState clears it.
                            pendingEvent = 17;
                            if (activePlayer != null) {
                                if (activePlayer.group == teamA) {
                                    if (ballX < (pitchWidth << 7))
                                        pendingEvent = 5;
                                    else
                                        pendingEvent = 6;
                                }
                            }
                            if (pendingEvent == 17)
                                setState(17);
                            else
                                setState(26);
                            return false;
                        }
                    }
                } else {
                    // Bottom line, mirrored: a post rebound only reverses the y speed, between the
                    // posts team A scores (15), a team B last touch gives team A's corner (3 or
                    // 4), and anything else is event 18 through state 18.
                    if (ballY > (pitchHeight << 8)) {
                        if ((ballX >= leftGoalX - 512) && (ballX <= leftGoalX + 512)) {
                            ballY = pitchHeight << 8;
                            velY = -velY;
                        } else {
                            if ((ballX >= rightGoalX - 512) && (ballX <= rightGoalX + 512)) {
                                ballY = pitchHeight << 8;
                                velY = -velY;
                            } else {
                                if ((ballX > leftGoalX) && (ballX < rightGoalX)) {
                                    pendingEvent = 15;
                                    setState(26);
                                    return false;
                                }
                                pendingEvent = 18;
                                if (activePlayer != null) {
                                    if (activePlayer.group == teamB) {
                                        if (ballX < (pitchWidth << 7))
                                            pendingEvent = 3;
                                        else
                                            pendingEvent = 4;
                                    }
                                }
                                if (pendingEvent == 18)
                                    setState(18);
                                else
                                    setState(26);
                                return false;
                            }
                        }
                    } else {
                        // Side line: the squad of the last player given possession loses the ball,
                        // events 8 or 7 on the left and 10 or 9 on the right; the tick then goes
                        // on to checkRestart.
                        if (ballX < 0) {
                            if (activePlayer.onTeamA)
                                pendingEvent = 8;
                            else
                                pendingEvent = 7;
                            setState(26);
                        } else {
                            if (ballX > (pitchWidth << 8)) {
                                if (activePlayer.onTeamA)
                                    pendingEvent = 10;
                                else
                                    pendingEvent = 9;
                                setState(26);
                            }
                        }
                    }
                }
                // A set piece flagged during this tick stops play here.
                if (!checkRestart())
                    return false;
                break;
            // goal kick of team A
            case 13:
                // Human keeper: fire starts the charge only while the keeper faces heading 2, 5 or
                // 7, the three with positive y speed in kickBall's table, away from team A's own
                // line.
                if (teamA == controlTeam) {
                    if (chargeLevel == 0) {
                        if (keyFire) {
                            if (controlTeam[0].heading != 1 && controlTeam[0].heading != 4 &&
                                    controlTeam[0].heading != 6 && controlTeam[0].heading != 0 && controlTeam[0].heading != 3) {
                                chargeLevel = 1;
                                game.paused = false;
                            }
                            // Fire at charge 0 ends the tick here, whether or not the charge
                            // started, so no player updates that tick.
                            break;
                        }
                    } else {
                        chargeLevel += 8;
                        if (chargeLevel > 255 || !keyFire) {
                            if (chargeLevel > 255) chargeLevel = 255;
                            chargeLevel = (chargeLevel >> 1) + 128;
                            // Charge 132..255 picks a receiver slot by length, kept between 2 and
                            // playerCount - 6, plus a random 0 or 1, e.g. 11 players: charge 132
                            // gives 1452 / 384 = 3, receiver 3 or 4; charge 255 gives 7, clamped
                            // to 5, receiver 5 or 6.
                            int index = chargeLevel * playerCount / 384;
                            if (index < 2) index = 2;
                            if (index >= playerCount - 5) index = playerCount - 6;
                            int receiver = index + randomValue(2);
                            passBallTo(controlTeam[0], controlTeam[receiver].posX, controlTeam[receiver].posY);
                            resetPending = true;
                            // Plain assignment, not setState: positions, frameTick and
                            // pendingEvent stay as they are, and the tick ends at the break.
                            state = 2;
                            chargeLevel = 0;
                            break;
                        }
                    }
                }

                // Fire is consumed before the player updates below run.
                if (keyFire)
                    keyFire = false;
                // Hold counters are tracked without the sprint test, so no double tap starts a
                // sprint during a goal kick.
                if (keyLeft) {
                    holdLeft = 6;
                } else {
                    if (holdLeft > 0) holdLeft--;
                }
                if (keyRight) {
                    holdRight = 6;
                } else {
                    if (holdRight > 0) holdRight--;
                }
                if (keyUp) {
                    holdUp = 6;
                } else {
                    if (holdUp > 0) holdUp--;
                }
                if (keyDown) {
                    holdDown = 6;
                } else {
                    if (holdDown > 0) holdDown--;
                }
                pickNearestPlayers();
                for (int i = 0; i < playerCount; i++) {
                    teamA[i].update(ballX, ballY);
                    teamB[i].update(ballX, ballY);
                }
                updateCamera();
                // A goal kick that leaves over a side line stops play as in open play.
                if (ballX < 0) {
                    if (activePlayer.onTeamA)
                        pendingEvent = 8;
                    else
                        pendingEvent = 7;
                    setState(26);
                } else {
                    if (ballX > (pitchWidth << 8)) {
                        if (activePlayer.onTeamA)
                            pendingEvent = 10;
                        else
                            pendingEvent = 9;
                        setState(26);
                    }
                }
                if (!checkRestart())
                    return false;
                break;
            // goal kick of team B
            case 14:
                // Team B mirror of the goal kick; the allowed headings are 1, 4 and 6, those with
                // negative y speed.
                if (teamB == controlTeam) {
                    if (chargeLevel == 0) {
                        if (keyFire) {
                            if (controlTeam[0].heading != 2 && controlTeam[0].heading != 5 &&
                                    controlTeam[0].heading != 7 && controlTeam[0].heading != 0 && controlTeam[0].heading != 3) {
                                chargeLevel = 1;
                                game.paused = false;
                            }
                        }
                    } else {
                        chargeLevel += 8;
                        if (chargeLevel > 255 || !keyFire) {
                            if (chargeLevel > 255) chargeLevel = 255;
                            chargeLevel = (chargeLevel >> 1) + 128;

                            int index = chargeLevel * playerCount / 384;
                            if (index < 2) index = 2;
                            if (index >= playerCount - 5) index = playerCount - 6;
                            int r = index + randomValue(2);
                            passBallTo(controlTeam[0],
                                    controlTeam[r].posX, controlTeam[r].posY);

                            // Unlike case 13 this branch has no break, so the players still update
                            // and the line checks run in the same tick.
                            resetPending = true;
                            state = 2;
                            chargeLevel = 0;
                        }
                    }
                }

                if (keyFire)
                    keyFire = false;
                if (keyLeft) {
                    holdLeft = 6;
                } else {
                    if (holdLeft > 0) holdLeft--;
                }
                if (keyRight) {
                    holdRight = 6;
                } else {
                    if (holdRight > 0) holdRight--;
                }
                if (keyUp) {
                    holdUp = 6;
                } else {
                    if (holdUp > 0) holdUp--;
                }
                if (keyDown) {
                    holdDown = 6;
                } else {
                    if (holdDown > 0) holdDown--;
                }
                pickNearestPlayers();
                for (int i = 0; i < playerCount; i++) {
                    teamA[i].update(ballX, ballY);
                    teamB[i].update(ballX, ballY);
                }
                updateCamera();
                if (ballX < 0) {
                    if (activePlayer.onTeamA)
                        pendingEvent = 8;
                    else
                        pendingEvent = 7;
                    setState(26);
                } else {
                    if (ballX > (pitchWidth << 8)) {
                        if (activePlayer.onTeamA)
                            pendingEvent = 10;
                        else
                            pendingEvent = 9;
                        setState(26);
                    }
                }
                if (!checkRestart())
                    return false;
                break;
            case 15:
            case 16:
                if (frameTick > 2) {
                    if (state == 15) {
                        setState(1);
                    } else {
                        setState(0);
                    }
                }
                break;
            // One tick late: setState(17) cleared pendingEvent, so it is set again here before the
            // stoppage.
            case 17:
                pendingEvent = 17;
                setState(26);
                break;
            case 18:
                pendingEvent = 18;
                setState(26);
                break;
            // Team A penalty: until the charge starts, the keeper shuffles along the goal line and
            // the aim focus pans; then the charge runs until release (human) or a timer
            // (computer), and the shot goes toward the focus.
            case 19:
                pickNearestPlayers();
                updateCamera();
                if (chargeLevel == 0) {
                    // the keeper of team B moves along the goal line
                    countdown--;
                    // A new random move every 8 to 23 ticks.
                    if (countdown <= 0) {
                        countdown = 8 + randomValue(16);
                        keeperMove = randomValue(4);
                    }
                    if (keeperMove == 1) {
                        teamB[0].heading = 1;
                        // Walk 1 unit per tick toward smaller x until (pitchWidth - 7) / 2, then
                        // turn; the run animation steps through actions 0 to 2 every fourth tick.
                        if (teamB[0].posX > (pitchWidth - 7) << 7) {
                            teamB[0].posX -= 256;
                            if ((frameTick & 3) == 0) {
                                teamB[0].action++;
                                if (teamB[0].action > 2)
                                    teamB[0].action = 0;
                            }
                        } else {
                            keeperMove = 2;
                        }
                    } else {
                        if (keeperMove == 2) {
                            teamB[0].heading = 4;
                            // The upper turning point is (pitchWidth + 24) / 2.
                            if (teamB[0].posX < (pitchWidth + 24) << 7) {
                                teamB[0].posX += 256;
                                if ((frameTick & 3) == 0) {
                                    teamB[0].action++;
                                    if (teamB[0].action > 2)
                                        teamB[0].action = 0;
                                }
                            } else {
                                keeperMove = 1;
                            }
                        } else {
                            // Moves 0 and 3 leave the keeper standing, facing heading 6.
                            teamB[0].heading = 6;
                            teamB[0].action = 0;
                        }
                    }
                    if (panningRight) {
                        // focusX only advances while game.state is 1; the turning checks still run
                        // every tick.
                        if (game.state == 1)
                            focusX += 4;
                        if (focusX > (rightGoalX + 4096) >> 8) {
                            focusX = (rightGoalX + 4096) >> 8;
                            panningRight = false;
                        }
                    } else {
                        if (game.state == 1)
                            focusX -= 4;
                        if (focusX < (leftGoalX - 4096) >> 8) {
                            focusX = (leftGoalX - 4096) >> 8;
                            panningRight = true;
                        }
                    }
                    if (teamA == controlTeam) {
                        if (keyFire) {
                            chargeLevel = 1;
                        }
                    } else {
                        // Computer taker: once frameTick passes 255 it restarts at 96..255 and the
                        // charge begins; the shot fires when frameTick passes 255 again or the
                        // charge overflows, whichever comes first (at most 32 ticks).
                        if (frameTick > 255) {
                            frameTick = 96 + randomValue(160);
                            chargeLevel = 1;
                        }
                    }
                } else {
                    boolean exec = false;
                    chargeLevel += 8;
                    if (teamA == controlTeam) {
                        if (chargeLevel > 255 || !keyFire) {
                            exec = true;
                        }
                    } else {
                        if (chargeLevel > 255 || frameTick > 255) {
                            exec = true;
                        }
                    }
                    if (exec) {
                        if (chargeLevel > 255) chargeLevel = 255;
                        setState(2);
                        // focusX and focusY are whole units, hence the shift.
                        int tx = focusX << 8;
                        int ty = focusY << 8;
                        int dx = tx - ballX;
                        int dy = ty - ballY;
                        // The vector to the focus is scaled by (charge + 153) / 128: 1.27 times at
                        // charge 9, 3.19 times at 255. From 76 units away a full charge asks
                        // passBallTo for 242 units, which it caps at 250 after its 11/8 boost and
                        // marks as a high shot.
                        int s = chargeLevel + 153;
                        if (s < 40) s = 40;
                        dx *= s;
                        dy *= s;
                        dx >>= 7;
                        dy >>= 7;
                        if (teamA != controlTeam) {
                            // Computer shots get an x error of -32 to +31 units.
                            dx += randomValue(16384) - 8192;
                        }
                        passBallTo(teamA[activeIndex], ballX + dx, ballY + dy);
                        teamB[0].setState(4);
                        chargeLevel = 0;
                        game.ballHeld = false;
                    }
                }
                break;
            // Team B penalty, the mirror of case 19; here the focus pans on every tick.
            case 20:
                pickNearestPlayers();
                updateCamera();
                if (chargeLevel == 0) {
                    // the keeper of team A moves along the goal line
                    countdown--;
                    if (countdown <= 0) {
                        countdown = 8 + randomValue(16);
                        keeperMove = randomValue(4);
                    }
                    if (keeperMove == 1) {
                        teamA[0].heading = 2;
                        if (teamA[0].posX > (pitchWidth - 7) << 7) {
                            teamA[0].posX -= 256;
                            if ((frameTick & 3) == 0) {
                                teamA[0].action++;
                                if (teamA[0].action > 2)
                                    teamA[0].action = 0;
                            }
                        } else {
                            keeperMove = 2;
                        }
                    } else {
                        if (keeperMove == 2) {
                            teamA[0].heading = 5;
                            if (teamA[0].posX < (pitchWidth + 24) << 7) {
                                teamA[0].posX += 256;
                                if ((frameTick & 3) == 0) {
                                    teamA[0].action++;
                                    if (teamA[0].action > 2)
                                        teamA[0].action = 0;
                                }
                            } else {
                                keeperMove = 1;
                            }
                        } else {
                            teamA[0].heading = 7;
                            teamA[0].action = 0;
                        }
                    }
                    if (panningRight) {
                        focusX += 4;
                        if (focusX > (rightGoalX + 4096) >> 8) {
                            focusX = (rightGoalX + 4096) >> 8;
                            panningRight = false;
                        }
                    } else {
                        focusX -= 4;
                        if (focusX < (leftGoalX - 4096) >> 8) {
                            focusX = (leftGoalX - 4096) >> 8;
                            panningRight = true;
                        }
                    }
                    if (teamB == controlTeam) {
                        if (keyFire) {
                            chargeLevel = 1;
                        }
                    } else {
                        if (frameTick > 255) {
                            frameTick = 96 + randomValue(160);
                            chargeLevel = 1;
                        }
                    }
                } else {
                    boolean exec = false;
                    chargeLevel += 8;
                    if (teamB == controlTeam) {
                        if (chargeLevel > 255 || !keyFire) {
                            exec = true;
                        }
                    } else {
                        if (chargeLevel > 255 || frameTick > 255) {
                            exec = true;
                        }
                    }

                    if (exec) {
                        if (chargeLevel > 255) chargeLevel = 255;
                        setState(2);
                        int tx = focusX << 8;
                        int ty = focusY << 8;
                        int dx = tx - ballX;
                        int dy = ty - ballY;
                        int s = chargeLevel + 153;
                        if (s < 40) s = 40;
                        dx *= s;
                        dy *= s;
                        dx >>= 7;
                        dy >>= 7;
                        if (teamB != controlTeam) {
                            dx += randomValue(16384) - 8192;
                        }
                        passBallTo(teamB[activeIndex], ballX + dx, ballY + dy);
                        teamA[0].setState(4);
                        chargeLevel = 0;
                    }
                }
                break;
            case 22:
                // The referee walks 2 pixels per tick toward refereeStopX, changing frame every
                // second tick; on arrival it shows frame 3, and 51 ticks later the team A free
                // kick (state 11) starts.
                if ((refereeFrame < 3)) {
                    if (frameTick > 1) {
                        frameTick = 0;
                        refereeFrame++;
                        if (refereeFrame > 2) refereeFrame = 0;
                    }
                    refereeX -= 2;
                    if (refereeX < refereeStopX) {
                        refereeX = refereeStopX;
                        refereeFrame = 3;
                        frameTick = 0;
                    }
                } else {
                    refereeFrame = 3;
                    if (frameTick > 50) {
                        setState(11);
                    }
                }
                break;
            case 23:
                // Same walk, leading to team B's free kick (state 12).
                if ((refereeFrame < 3)) {
                    if (frameTick > 1) {
                        frameTick = 0;
                        refereeFrame++;
                        if (refereeFrame > 2) refereeFrame = 0;
                    }
                    refereeX -= 2;
                    if (refereeX < refereeStopX) {
                        refereeX = refereeStopX;
                        refereeFrame = 3;
                        frameTick = 0;
                    }
                } else {
                    refereeFrame = 3;
                    if (frameTick > 50) {
                        setState(12);
                    }
                }
                break;
            // Stoppage hold: only the two keepers (slot 0) update while the ball is placed.
            case 26:
                updateCamera();
                for (int i = 0; i < 1; i++) {
                    teamA[i].update(ballX, ballY);
                    teamB[i].update(ballX, ballY);
                }
                // After a goal the ball x is held inside the goal mouth; after any other stop a
                // ball less than 8 units outside the nearer post is moved to 8 units beyond it,
                // e.g. on the left half any x from leftGoalX - 2048 upward becomes leftGoalX -
                // 2048.
                if (pendingEvent == 15 || pendingEvent == 16) {
                    if (ballX <= leftGoalX) {
                        ballX = leftGoalX;
                    } else {
                        if (ballX >= rightGoalX)
                            ballX = rightGoalX;
                    }
                } else {
                    if (ballX < pitchWidth << 7) {
                        if (ballX >= leftGoalX - 2048)
                            ballX = leftGoalX - 2048;
                    } else if (ballX <= rightGoalX + 2048)
                        ballX = rightGoalX + 2048;
                }

                // Once game.phase reads 15 the stored event code names the restart state, with 17
                // and 18 already rewritten to 13 and 14 by announceEvent.
                if (game.phase == 15) {
                    System.out.println("after free move: " + pendingEvent);
                    game.paused = false;
                    setState(pendingEvent);
                    pendingEvent = -1;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Turns a set piece flagged during the tick into a stoppage. For team A (type 1) a flag in the
     * bottom 110 units with ballX between 140 and 403 units gives the penalty (19); elsewhere 22
     * of the 255 random values bring the referee (22) before the free kick, and the rest go
     * straight to the free kick (11). Other non-zero types do the same for team B near the top
     * line (20, 23, 12). Returns false when play stopped.
     */
    private boolean checkRestart() {
        if (setPieceType != 0) {
            if (setPieceType == 1) {
                if ((ballY > ((pitchHeight - 110) << 8)) && ballX > 35840 && ballX < 103168) {
                    pendingEvent = 19;
                } else {
                    if (21 >= randomValue(255)) {
                        pendingEvent = 22;
                    } else {
                        pendingEvent = 11;
                    }
                }
            } else {
                if ((ballY < 110 << 8) && ballX > 35840 && ballX < 103168) {
                    pendingEvent = 20;
                } else {
                    if (21 >= randomValue(255)) {
                        pendingEvent = 23;
                    } else {
                        pendingEvent = 12;
                    }
                }
            }
            setState(26);
            return false;
        }
        return true;
    }

    /**
     * Finds each squad's player closest to the ball by squared distance in units (the first slot
     * wins ties, and anyone at 100000 or more is ignored) and marks them aggressive. While the
     * controlled squad is without the ball and its nearest player changed, the controlled state 10
     * moves from the old nearest to the new one.
     */
    private void pickNearestPlayers() {
        // Previous picks, kept to detect a change.
        int iA = nearestAIndex;
        int iB = nearestBIndex;
        nearestAIndex = -1;
        nearestADist = 100000;
        nearestBIndex = -1;
        nearestBDist = 100000;
        int px = ballX >> 8;
        int py = ballY >> 8;
        for (int i = 0; i < playerCount; i++) {
            int d = teamA[i].distanceSquared(px, py);
            if (d < nearestADist) {
                nearestADist = d;
                nearestAIndex = i;
            }
            d = teamB[i].distanceSquared(px, py);
            if (d < nearestBDist) {
                nearestBDist = d;
                nearestBIndex = i;
            }
        }
        int refresh;
        if (controlTeam == teamA) {
            refresh = 0;
            if (activeIndex == -1) {
                refresh = 1;
            } else {
                if (activePlayer != null) {
                    if (activePlayer.group != controlTeam) {
                        refresh = 1;
                    }
                }
            }
            if (refresh == 1)
                if (iA != nearestAIndex) {

                    // The aggressive flags read here still come from the previous call, because
                    // they are only reset below.
                    if (iA != -1)
                        if (controlTeam[iA].aggressive)
                            controlTeam[iA].setState(0);
                    // The keeper (slot 0) never gets the controlled state through this path.
                    if (nearestAIndex != -1 && nearestAIndex != 0)
                        if (!controlTeam[nearestAIndex].aggressive)
                            controlTeam[nearestAIndex].setState(10);
                }
        } else {
            refresh = 0;
            if (activeIndex == -1) {
                refresh = 1;
            } else {
                if (activePlayer != null) {
                    if (activePlayer.group != controlTeam) {
                        refresh = 1;
                    }
                }
            }
            if (refresh == 1)
                if (iB != nearestBIndex) {
                    if (iB != -1)
                        if (controlTeam[iB].aggressive)
                            controlTeam[iB].setState(0);
                    if (nearestBIndex != -1 && nearestBIndex != 0)
                        if (!controlTeam[nearestBIndex].aggressive)
                            controlTeam[nearestBIndex].setState(10);
                }
        }
        for (int i = 0; i < playerCount; i++) {
            teamA[i].aggressive = false;
            teamA[i].marked = false;
            teamB[i].aggressive = false;
            teamB[i].marked = false;
        }
        if (nearestAIndex != -1)
            teamA[nearestAIndex].aggressive = true;
        if (nearestBIndex != -1)
            teamB[nearestBIndex].aggressive = true;
    }

    /**
     * Besides moving the camera, this advances the free ball: clamping, height, position and
     * friction all happen here while activeIndex is -1. The camera looks at the aim target in aim
     * mode, at the holder when there is one, and otherwise at the ball, closing half the gap each
     * call before being clamped to the limits from the constructor.
     */
    private void updateCamera() {
        // Pitch point under the screen centre.
        int tx = cameraX + ((screenWidth >> 1) << 8);
        int ty = cameraY + ((screenHeight >> 1) << 8);
        int lookX = ballX;
        int lookY = ballY;
        if (aimMode) {
            int dx2 = ballTargetX - ballX;
            int dy2 = ballTargetY - ballY;
            if (activeIndex != -1) {
                // The taker turns toward the target on every call.
                controlTeam[activeIndex].heading = controlTeam[activeIndex].directionFor(dx2, dy2);
            }
            // keep the aim target within maxBallStep of the ball
            int distance = dx2 * (dx2 >> 8) + dy2 * (dy2 >> 8);
            // Pull back: the vector is scaled by maxBallStep over the squared length, not its
            // root, so it shrinks below the limit, e.g. a target 400 units away with limit
            // 27084800: scale 27084800 / 160000 = 169, new length 400 * 169 / 256, about 264
            // units.
            if (distance > maxBallStep) {
                int scale = distance >> 8;
                if (scale != 0) scale = maxBallStep / scale;
                dx2 *= scale;
                dy2 *= scale;
                dx2 >>= 8;
                dy2 >>= 8;
                ballTargetX = dx2 + ballX;
                ballTargetY = dy2 + ballY;
            }
            lookX = ballTargetX;
            lookY = ballTargetY;
        } else {
            if (activeIndex != -1) {
                // The holder is teamA[activeIndex] when that player has the ball, otherwise the
                // same slot of team B.
                if (teamA[activeIndex].hasBall) {
                    lookX = teamA[activeIndex].posX;
                    lookY = teamA[activeIndex].posY;
                } else {
                    lookX = teamB[activeIndex].posX;
                    lookY = teamB[activeIndex].posY;
                }
            } else {
                // free ball: clamp, move and slow it down
                if (ballX < -4096) {
                    // A free ball may stray 16 units past the left and right edges and 18 past the
                    // top and bottom; reaching that limit stops it on that axis.
                    ballX = -4096;
                    velX = 0;
                }
                if (ballY < -4608) {
                    ballY = -4608;
                    velY = 0;
                }
                if (ballX > (pitchWidth + 16) << 8) {
                    ballX = (pitchWidth + 16) << 8;
                    velX = 0;
                }
                if (ballY > (pitchHeight + 18) << 8) {
                    ballY = (pitchHeight + 18) << 8;
                    velY = 0;
                }
                // Height changes by riseSpeed, which loses gravity on every call down to -2048;
                // height never drops below 0.
                ballHeight += riseSpeed;
                riseSpeed -= gravity;
                if (riseSpeed < -2048)
                    riseSpeed = -2048;
                if (ballHeight < 0)
                    ballHeight = 0;
                ballX += velX;
                ballY += velY;
                // More than 6 units outside the pitch the ball loses half its speed on each call.
                if (ballX < -1536 || ballY < -1536 || ballX > (pitchWidth << 8) + 1536 || ballY > (pitchHeight << 8) + 1536) {
                    velX >>= 1;
                    velY >>= 1;
                }
                // Friction moves each speed toward 0 without crossing it.
                if (velX > 0) {
                    velX -= frictionX;
                    if (velX < 0) {
                        velX = 0;
                    }
                } else if (velX < 0) {
                    velX += frictionX;
                    if (velX > 0) {
                        velX = 0;
                    }
                }
                if (velY > 0) {
                    velY -= frictionY;
                    if (velY < 0) {
                        velY = 0;
                    }
                } else if (velY < 0) {
                    velY += frictionY;
                    if (velY > 0) {
                        velY = 0;
                    }
                }
                // rolling on the ground brakes twice as hard
                if (ballHeight == 0) {
                    if (velX > 0) {
                        velX -= frictionX;
                        if (velX < 0) {
                            velX = 0;
                        }
                    } else if (velX < 0) {
                        velX += frictionX;
                        if (velX > 0) {
                            velX = 0;
                        }
                    }
                    if (velY > 0) {
                        velY -= frictionY;
                        if (velY < 0) {
                            velY = 0;
                        }
                    } else if (velY < 0) {
                        velY += frictionY;
                        if (velY > 0) {
                            velY = 0;
                        }
                    }
                }
            }
        }
        // Half the remaining distance per call, ignoring offsets of 16 or less (1/16 unit), e.g.
        // 40 units off: 20, then 10, then 5.
        int cdx = lookX - tx;
        int cdy = lookY - ty;
        if (cdx > 16) {
            cameraX += cdx >> 1;
        } else {
            if (cdx < -16) {
                cameraX += cdx >> 1;
            }
        }
        if (cdy > 16) {
            cameraY += cdy >> 1;
        } else {
            if (cdy < -16) {
                cameraY += cdy >> 1;
            }
        }
        // In the penalty states the shift is added on every call, so the camera settles with the
        // look point 32 units above the screen centre in state 19 (below it in 20), unless the
        // limits stop it.
        if (state == 19) {
            cameraY += 4096;
        }
        if (state == 20) {
            cameraY -= 4096;
        }

        // Clamping comes last, so no offset can push the view past the margins.
        if (cameraX < minCamX) {
            cameraX = minCamX;
        }
        if (cameraY < minCamY) {
            cameraY = minCamY;
        }
        if (cameraX > maxCamX) {
            cameraX = maxCamX;
        }
        if (cameraY > maxCamY) {
            cameraY = maxCamY;
        }

    }

    /**
     * Gives the ball to player if it is at most 16 units up and cooldown is 0, returning whether
     * it did. A keeper's take switches straight to that squad's goal-kick state (13 or 14) and
     * clears resetPending; anyone else returns play to state 2. The previous holder loses the ball
     * and drops from state 7 or 10 to 0, the ball stops, and takeBall stays blocked for 6 ticks.
     */
    public boolean takeBall(Enemy player, Enemy[] group) {
        if (ballHeight > 4096) {
            return false;
        }
        if (cooldown > 0) {
            return false;
        }
        if (player.number == 0) {
            resetPending = false;
            if (player.group == teamA) {
                // Direct assignment: the goal-kick set-up in setState does not run, so players
                // keep their places.
                state = 13;
            } else {
                state = 14;
            }
        } else {
            resetPending = true;
            state = 2;
        }
        if (player.group == controlTeam) {
            sprinting = false;
        }
        if (activePlayer != null) {
            if (activePlayer != player) {
                activePlayer.hasBall = false;
                if (activePlayer.state == 7)
                    activePlayer.setState(0);
                else {
                    if (activePlayer.state == 10)
                        activePlayer.setState(0);
                }
            }
            activePlayer.aggressive = false;
            // Clears that squad's nearest cache, so the next pickNearestPlayers call sees a
            // change.
            if (activePlayer.onTeamA) {
                nearestAIndex = -1;
                nearestADist = 100000;
            } else {
                nearestBIndex = -1;
                nearestBDist = 100000;
            }
        }
        // 7 and 6 point toward larger and smaller y, the goals team A and team B attack.
        if (player.onTeamA)
            player.heading = 7;
        else
            player.heading = 6;
        player.hasBall = true;
        // activeIndex takes the player's squad slot, which updateCamera and the set-piece code use
        // to index teamA or teamB.
        activeIndex = player.number;
        ballHeight = 0;
        velX = 0;
        velY = 0;
        activePlayer = player;
        cooldown = 6;
        holdLeft = 0;
        holdRight = 0;
        holdUp = 0;
        holdDown = 0;
        return true;
    }

    // nearest team mate (farther than a minimum distance) lying in one of the three given directions, or -1
    public int findPassTarget(Enemy[] team, Enemy player, int dir1, int dir2, int dir3) {
        // A squared distance must exceed 800 units squared (about 28 units) to count; the keeper
        // (slot 0) is a candidate only when the passer belongs to the controlled squad. Ties keep
        // the lower slot.
        int candidate = -1;
        int mDist = 1000000;
        int number = player.number;
        int px = player.posX;
        int py = player.posY;
        int tx = px >> 8;
        int ty = py >> 8;
        int start = 1;
        if (player.group == controlTeam)
            start = 0;

        for (int i = start; i < playerCount; i++) {
            if (i != number) {
                int m = team[i].distanceSquared(tx, ty);
                if (m < mDist && m > 800) {
                    int dx = team[i].posX - px;
                    int dy = team[i].posY - py;
                    int d = team[i].directionFor(dx, dy);
                    if (d == dir1 || d == dir2 || d == dir3) {
                        mDist = m;
                        candidate = i;
                    }
                }
            }
        }
        return candidate;
    }

    /**
     * Kicks the ball from player. With shootAtGoal and the player within 150 units of the line it
     * attacks, a human shot follows the heading and a computer shot aims at the goal with an
     * accuracy roll; otherwise the heading's entry in the direction table sets the speed, replaced
     * by the vector to a teammate when findPassTarget finds one. The result then goes through the
     * same length, friction and lift shaping as passBallTo, and possession ends.
     */
    public void kickBall(Enemy player, boolean shootAtGoal) {
        int candidate = -1;
        // Base speeds: pass for straight headings, pass2 for diagonals.
        int pass = 20992;
        int pass2 = 18688;
        int heading = player.heading;
        // A keeper's kick returns play to state 2 and lets cooldown count down again.
        if (player.number == 0) {
            resetPending = true;
            state = 2;
        }
        Enemy[] attack;
        if (player.onTeamA) {
            attack = teamA;
            if (shootAtGoal && player.posY > ((pitchHeight - 150) << 8)) {
                if (player.group == controlTeam) {
                    // Human shots exist only for headings 7, 2 and 5 (toward larger y); any other
                    // heading falls through to a normal pass below.
                    if (heading == 7) {
                        velX = randomValue(16384) - 8192;
                        velY = pass + randomValue(pass);
                        // heading -1 makes the direction table below skip, so the shot keeps this
                        // speed.
                        heading = -1;
                    } else {
                        if (heading == 2) {
                            velY = pass;
                            velX = -pass + randomValue(16384) - 8192;
                            heading = -1;
                        } else {
                            if (heading == 5) {
                                velX = pass + randomValue(16384) - 8192;
                                velY = pass;
                                heading = -1;
                            }
                        }
                    }
                } else {
                    // computer shot: aim into the goal, inaccurate players may miss it
                    int aimX = leftGoalX - 4096 + randomValue(rightGoalX - leftGoalX + 8192);
                    // Accuracy roll: the shot goes wide when accuracy is below a random 0..254,
                    // e.g. accuracy 200 misses for 54 of the 255 values; a miss aims up to 64
                    // units outside a post.
                    if (player.accuracy < randomValue(255)) {
                        if (randomValue(32) < 16) {
                            aimX = leftGoalX - randomValue(16384);
                        } else {
                            aimX = rightGoalX + randomValue(16384);
                        }
                    }
                    // Speed is the vector to the chosen point on the goal line plus a quarter of
                    // it.
                    velX = aimX - player.posX;
                    velY = (pitchHeight << 8) - player.posY;
                    velX += velX >> 2;
                    velY += velY >> 2;
                    heading = -1;
                }
            } else {
                if (heading == 7) {
                    velX = randomValue(16384) - 8192;
                    velY = pass + randomValue(pass);
                } else {
                    if (heading == 2) {
                        velY = pass;
                        velX = -pass + randomValue(16384) - 8192;
                    } else {
                        if (heading == 5) {
                            velX = pass + randomValue(16384) - 8192;
                            velY = pass;
                        }
                    }
                }
            }
        } else {
            attack = teamB;
            // Team B shoots from within 150 units of the top line (38400), with headings 6, 1 and
            // 4.
            if (shootAtGoal && player.posY < 38400) {
                if (player.group == controlTeam) {
                    if (heading == 6) {
                        velX = randomValue(16384) - 8192;
                        velY = -pass - randomValue(pass);
                        heading = -1;
                    } else {
                        if (heading == 1) {
                            velY = -pass;
                            velX = -pass + randomValue(16384) - 8192;
                            heading = -1;
                        } else {
                            if (heading == 4) {
                                velX = pass + randomValue(16384) - 8192;
                                velY = -pass;
                                heading = -1;
                            }
                        }
                    }
                } else {
                    // computer shot: aim into the goal, inaccurate players may miss it
                    int aimX = leftGoalX - 4096 + randomValue(rightGoalX - leftGoalX + 8192);
                    if (player.accuracy < randomValue(255)) {
                        if (randomValue(32) < 16) {
                            aimX = leftGoalX - randomValue(16384);
                        } else {
                            aimX = rightGoalX + randomValue(16384);
                        }
                    }
                    velX = aimX - player.posX;
                    velY = 0 - player.posY;
                    velX += velX >> 2;
                    velY += velY >> 2;
                    heading = -1;
                }
            } else {
                if (heading == 6) {
                    velX = randomValue(16384) - 8192;
                    velY = -pass - randomValue(pass);
                } else {
                    if (heading == 1) {
                        velY = -pass;
                        velX = -pass + randomValue(16384) - 8192;
                    } else {
                        if (heading == 4) {
                            velX = pass + randomValue(16384) - 8192;
                            velY = -pass;
                        }
                    }
                }
            }
        }
        // Direction table: 0 left, 1 up-left, 2 down-left, 3 right, 4 up-right, 5 down-right, 6
        // up, 7 down, with up meaning smaller y. Each heading searches for a teammate in its own
        // direction and the two table directions beside it.
        if (heading == 0) {
            velX = -pass;
            velY = 0;
            candidate = findPassTarget(attack, player, 1, 0, 2);
        } else if (heading == 1) {
            velX = -pass2;
            velY = -pass2;
            candidate = findPassTarget(attack, player, 6, 1, 0);
        } else if (heading == 2) {
            velX = -pass2;
            velY = pass2;
            candidate = findPassTarget(attack, player, 0, 2, 7);
        } else if (heading == 3) {
            velX = pass;
            velY = 0;
            candidate = findPassTarget(attack, player, 5, 3, 4);
        } else if (heading == 4) {
            velX = pass2;
            velY = -pass2;
            candidate = findPassTarget(attack, player, 3, 4, 6);
        } else if (heading == 5) {
            velX = pass2;
            velY = pass2;
            candidate = findPassTarget(attack, player, 7, 5, 3);
        } else if (heading == 6) {
            velX = 0;
            velY = -pass;
            candidate = findPassTarget(attack, player, 4, 6, 1);
        } else if (heading == 7) {
            velX = 0;
            velY = pass;
            candidate = findPassTarget(attack, player, 2, 7, 5);
        }
        // A found teammate replaces the table speed with the exact vector to them.
        if (candidate != -1) {
            int x = attack[candidate].posX;
            int y = attack[candidate].posY;
            velX = x - player.posX;
            velY = y - player.posY;
        }

        // From here the vector becomes speed: boosted by 11/8, its length sl in units capped at
        // 250 (a high shot), short lengths raised (below 60 doubled with sl 50; 60 to 149 boosted
        // by half with sl 100), then divided by sl, and finally multiplied by sl / 16.
        velX = velX * 11 >> 3;
        velY = velY * 11 >> 3;

        int tx = velX >> 8;
        int ty = velY >> 8;
        int sl = MathUtil.sqrt(tx * tx + ty * ty);

        if (sl > 250) {
            velX = 250 * velX / sl;
            velY = 250 * velY / sl;
            sl = 250;
            highShot = true;
        } else {
            highShot = false;
        }
        if (sl < 150) {
            if (sl > 100) sl = 150;
            if (sl < 60) {
                velX += velX;
                velY += velY;
                sl = 50;
            } else {
                velX += velX >> 1;
                velY += velY >> 1;
                sl = 100;
            }
        }
        if (sl != 0) {
            velX /= sl;
            velY /= sl;
        }
        // Friction is 64 * (v >> 4) >> 4, about a quarter of the per-unit speed; an axis whose
        // friction rounds to 0 loses its speed as well, so no axis keeps moving without braking.
        frictionX = 64 * (velX >> 4);
        frictionX >>= 4;
        frictionY = 64 * (velY >> 4);
        frictionY >>= 4;

        if (frictionX < 0) {
            frictionX = -frictionX;
        }
        if (frictionY < 0) {
            frictionY = -frictionY;
        }
        if (frictionX == 0) {
            velX = 0;
        }
        if (frictionY == 0) {
            velY = 0;
        }
        sl >>= 4;

        velX *= sl;
        velY *= sl;
        // Lift: riseSpeed is half the sum of the absolute speeds, at most 1300; gravity is three
        // times the summed frictions, at least 170.
        riseSpeed = velX;
        gravity = frictionX;
        if (riseSpeed < 0) {
            riseSpeed = -riseSpeed;
        }
        if (gravity < 0) {
            gravity = -gravity;
        }
        if (velY > 0) {
            riseSpeed += velY;
        } else {
            riseSpeed -= velY;
        }
        // frictionX is never negative here; when it is 0 the subtraction leaves gravity at or
        // below 0, and the 170 floor applies.
        if (frictionX > 0) {
            gravity += frictionY;
        } else {
            gravity -= frictionY;
        }
        gravity *= 3;
        riseSpeed >>= 1;

        if (riseSpeed > 1300)
            riseSpeed = 1300;
        if (gravity < 170)
            gravity = 170;
        // The ball moves one step at once, and activeIndex -1 hands it to updateCamera's free-ball
        // physics from the next call.
        ballX += velX;
        ballY += velY;
        activeIndex = -1;
        player.aggressive = false;
        player.hasBall = false;
        player.setState(0);
        if (player.onTeamA)
            nearestAIndex = -1;
        else
            nearestBIndex = -1;
    }

    /**
     * Sends the ball from where it lies toward (px, py), released by player, with kickBall's speed
     * shaping except that short passes only get their length raised to 100. Worked example: a
     * target 100 units right gives 25600 * 11 >> 3 = 35200, sl 137, per-unit speed 256, frictionX
     * 64, final velX 256 * 8 = 2048 (8 units per tick), riseSpeed 1024 and gravity 192.
     */
    public void passBallTo(Enemy player, int px, int py) {
        velX = px - ballX;
        velY = py - ballY;
        velX = velX * 11 >> 3;
        velY = velY * 11 >> 3;
        int tx = velX >> 8;
        int ty = velY >> 8;
        // A keeper's pass returns play to state 2.
        if (player.number == 0) {
            resetPending = true;
            state = 2;
        }
        int sl = MathUtil.sqrt(tx * tx + ty * ty);
        if (sl > 250) {
            velX = 250 * velX / sl;
            velY = 250 * velY / sl;
            sl = 250;
            highShot = true;
        } else {
            highShot = false;
        }
        // Lengths under 100 count as 100, e.g. a 20 unit pass: 7040 / 100 = 70, friction 16, final
        // speed 70 * 6 = 420.
        if (sl < 100) sl = 100;
        if (sl != 0) {
            velX /= sl;
            velY /= sl;
        }
        frictionX = 64 * (velX >> 4);
        frictionX >>= 4;
        frictionY = 64 * (velY >> 4);
        frictionY >>= 4;

        if (frictionX < 0) {
            frictionX = -frictionX;
        }
        if (frictionY < 0) {
            frictionY = -frictionY;
        }
        if (frictionX == 0) {
            velX = 0;
        }
        if (frictionY == 0) {
            velY = 0;
        }
        sl >>= 4;

        velX *= sl;
        velY *= sl;
        riseSpeed = velX;
        gravity = frictionX;
        if (riseSpeed < 0) {
            riseSpeed = -riseSpeed;
        }
        if (gravity < 0) {
            gravity = -gravity;
        }
        if (velY > 0) {
            riseSpeed += velY;
        } else {
            riseSpeed -= velY;
        }
        if (frictionX > 0) {
            gravity += frictionY;
        } else {
            gravity -= frictionY;
        }
        gravity *= 3;
        riseSpeed >>= 1;

        if (riseSpeed > 1300)
            riseSpeed = 1300;
        if (gravity < 170)
            gravity = 170;
        ballX += velX;
        ballY += velY;

        // Possession ends: no holder, the passer loses aggressive and hasBall and goes to state 0,
        // and its squad's nearest cache is cleared.
        activeIndex = -1;
        player.aggressive = false;
        player.hasBall = false;
        player.setState(0);
        if (player.onTeamA)
            nearestAIndex = -1;
        else
            nearestBIndex = -1;
    }

    /**
     * Draws the ball at its pitch position minus the camera, centred on that point. On the ground
     * only the top frame of the two-frame image is drawn; in the air the bottom frame marks the
     * ground spot and the top frame is drawn raised by the height in units, three times as far for
     * a high shot.
     */
    public void drawBall(Graphics g) {
        int offX = -cameraX >> 8;
        int offY = -cameraY >> 8;
        int sx = (ballX >> 8) - (ballWidth >> 1) + offX;
        int sy = (ballY >> 8) - (ballFrameHeight >> 1) + offY;
        if (ballHeight > 0) {
            g.setClip(sx, sy, ballWidth, ballFrameHeight);
            // Drawing the image one frame higher inside a one-frame clip shows its lower frame at
            // the ground spot.
            g.drawImage(ballImage, sx, sy - ballFrameHeight, Graphics.TOP | Graphics.LEFT);
            sy -= ballHeight >> 8;
            // ballHeight >> 8 plus ballHeight >> 7 lifts a high shot three times the height.
            if (highShot) sy -= ballHeight >> 7;
        }
        g.setClip(sx, sy, ballWidth, ballFrameHeight);
        g.drawImage(ballImage, sx, sy, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Sorts all players by y and draws them back to front, slotting the ball in at its depth, then
     * draws the bottom goal over them, the aim markers, the charge bars and the referee. During a
     * goal (pendingEvent 15 or 16) the scoring squad's headings and actions are rewritten for the
     * celebration, which setState 22 and 23 later undo.
     */
    public void drawScene(Graphics g) {
        boolean ballDrawn = false;
        int offX = -cameraX >> 8;
        int offY = -cameraY >> 8;
        int k = 0;
        // Squads interleave in the sort arrays: A0, B0, A1, B1 and so on.
        for (int i = 0; i < playerCount; i++) {
            sortedPlayers[k] = teamA[i];
            sortKeys[k++] = teamA[i].posY;
            sortedPlayers[k] = teamB[i];
            sortKeys[k++] = teamB[i].posY;
        }
        // insertion sort by y so that players further down are drawn on top
        int total = playerCount << 1;
        // Each element, taken from the back, moves right past smaller keys; equal keys keep their
        // order.
        for (int i = total - 2; i >= 0; i--) {
            int j = i;
            int depth = sortKeys[i];
            Enemy player = sortedPlayers[i];
            while (j < total - 1 && depth > sortKeys[j + 1]) {
                sortKeys[j] = sortKeys[j + 1];
                sortedPlayers[j] = sortedPlayers[j + 1];
                j++;
            }
            sortKeys[j] = depth;
            sortedPlayers[j] = player;
        }

        // The ball counts as 1248 fixed-point (about 4.9 units) lower than it is, so players whose
        // y does not exceed that are drawn under it.
        int ballDepth = (ballY - 32 + 1280);
        // In the corner states the target is a yellow circle drawn under the players; other aim
        // modes draw aimImage on top after the goal.
        if (aimMode && state >= 3 && state <= 6) {
            int tx = (ballTargetX >> 8) + offX - 7;
            int ty = (ballTargetY >> 8) + offY - 2;
            g.setClip(tx, ty - 5, game.circleYellowImage.getWidth(), game.circleYellowImage.getHeight());
            g.drawImage(game.circleYellowImage, tx, ty - 5, Graphics.TOP | Graphics.LEFT);

        }
        boolean drawMarks = true;
        // Line-up and referee states draw players without their marks.
        if (state == 21 || state == 22 || state == 23)
            drawMarks = false;
        if (pendingEvent == 15) {
            // team A celebrates
            for (int i = 0; i < total; i++) {
                if (!ballDrawn && sortKeys[i] > ballDepth) {
                    ballDrawn = true;
                    drawBall(g);
                }
                g.setClip(0, 0, screenWidth, screenHeight);
                if (sortedPlayers[i].group == teamA) {
                    // Heading 8, with action 0 for six of every eight ticks and 1 for two, offset
                    // by sort position so the players do not move in step.
                    sortedPlayers[i].heading = 8;
                    if (((frameTick + i) & 7) <= 5) {
                        sortedPlayers[i].action = 0;
                    } else {
                        sortedPlayers[i].action = 1;
                    }
                }
                sortedPlayers[i].draw(g, offX, offY, drawMarks);
            }
        } else if (pendingEvent == 16) {
            // team B celebrates
            for (int i = 0; i < total; i++) {

                if (!ballDrawn && sortKeys[i] > ballDepth) {
                    ballDrawn = true;
                    drawBall(g);
                }
                g.setClip(0, 0, screenWidth, screenHeight);
                if (sortedPlayers[i].group == teamB) {
                    sortedPlayers[i].heading = 8;
                    if (((frameTick + i) & 7) <= 5) {
                        sortedPlayers[i].action = 0;
                    } else {
                        sortedPlayers[i].action = 1;
                    }
                }
                sortedPlayers[i].draw(g, offX, offY, drawMarks);
            }
        } else {
            for (int i = 0; i < total; i++) {
                if (!ballDrawn && sortKeys[i] > ballDepth) {
                    ballDrawn = true;
                    drawBall(g);
                }
                g.setClip(0, 0, screenWidth, screenHeight);
                sortedPlayers[i].draw(g, offX, offY, drawMarks);
            }
        }
        if (ballDrawn == false) drawBall(g);
        // Drawn after the players and ball so the bottom goal covers them.
        game.pitch.drawBottomGoal(g);
        if (aimMode && !(state >= 3 && state <= 6)) {
            int tx = (ballTargetX >> 8) + offX;
            int ty = (ballTargetY >> 8) + offY;
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(aimImage, tx - (aimImage.getWidth() >> 1), ty - (aimImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
        }
        if (state == 19 || state == 20) {

            g.setClip(0, 0, screenWidth, screenHeight);
            // Penalty focus marker; focus is in whole units.
            g.drawImage(aimImage, focusX - 4 + offX, focusY - 4 + offY, Graphics.TOP | Graphics.LEFT);
            if (chargeLevel > 0) {
                g.setColor(0);
                // Bar fill is (screenWidth - 22) * chargeLevel / 256 pixels, e.g. 154 * 128 >> 8 =
                // 77 on a 176 pixel screen.
                int barWidth = screenWidth - 20;
                g.fillRect(10, screenHeight - 13, barWidth, 5);
                g.setColor(0x00FF0000);
                barWidth -= 2;
                barWidth *= chargeLevel;
                barWidth = barWidth >> 8;
                g.fillRect(11, screenHeight - 12, barWidth, 3);
            }
        }
        // Set-piece charge bar, slightly taller and higher up than the penalty one.
        if (state >= 3 && state <= 14 && chargeLevel > 0) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0);
            int barWidth = screenWidth - 20;
            g.fillRect(10, screenHeight - 15, barWidth, 7);
            g.setColor(0x00FF0000);
            barWidth -= 2;
            barWidth *= chargeLevel;
            barWidth = barWidth >> 8;
            g.fillRect(11, screenHeight - 14, barWidth, 5);
        }
        if (state == 22 || state == 23) {
            // The clip is one 15 pixel frame wide; shifting the image left by 15 * refereeFrame
            // brings that frame under it.
            g.setClip(refereeX, refereeY, 15, refereeImage.getHeight());
            g.drawImage(refereeImage, refereeX - (15 * refereeFrame), refereeY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Reports pendingEvent to the canvas: most stoppages call game.onStoppage, free kicks,
     * penalties and referee events also set phase 1 or 2, and goals set phase 0 and raise the
     * scorer's count without calling onStoppage. game.paused is set for every code.
     */
    private void announceEvent() {
        game.paused = true;
        switch (pendingEvent) {
            case 3:
                game.onStoppage();
                break;
            case 4:
                game.onStoppage();
                break;
            case 5:
                game.onStoppage();
                break;
            case 6:
                game.onStoppage();
                break;
            case 7:
                game.onStoppage();
                break;
            case 8:
                game.onStoppage();
                break;
            case 9:
                game.onStoppage();
                break;
            case 10:
                game.onStoppage();
                break;
            case 11:
                System.out.println("free kick team A");
                game.setPhase((byte) 1);
                game.onStoppage();
                break;
            case 12:
                System.out.println("free kick team B");
                game.setPhase((byte) 1);
                game.onStoppage();
                break;
            case 13:
                System.out.println("goalkeeper team a");
                game.onStoppage();
                break;
            case 14:
                System.out.println("goalkeeper team b");
                game.onStoppage();
                break;
            case 15:
                System.out.println("goal team a");
                game.setPhase((byte) 0);
                game.scoreA++;
                game.flagA = true;
                game.flagB = true;
                break;
            case 16:
                System.out.println("goal team b");
                game.setPhase((byte) 0);
                game.scoreB++;
                break;
            // Events 17 and 18 are rewritten to the defending side's goal kick (13 for team A, 14
            // for team B), which case 26 then starts.
            case 17:
                System.out.println("BALL FEHLSCHUSS");
                game.onStoppage();
                pendingEvent = 13;
                break;
            case 18:
                System.out.println("BALL FEHLSCHUSS");
                game.onStoppage();
                pendingEvent = 14;
                break;
            case 19:
                System.out.println("penalty kick team A");
                game.setPhase((byte) 2);
                game.onStoppage();
                break;
            case 20:
                System.out.println("penalty kick team B");
                game.setPhase((byte) 2);
                game.onStoppage();
                break;
            case 22:
                System.out.println("faul yellow team A");
                game.setPhase((byte) 1);
                game.onStoppage();
                break;
            case 23:
                System.out.println("faul yellow team B");
                game.setPhase((byte) 1);
                game.onStoppage();
                break;
            case 24:
                System.out.println("BALL GEHALTEN");
                game.onStoppage();
                break;
            case 25:
                System.out.println("BALL FEHLSCHUSS");
                game.onStoppage();
                break;
            default:
                break;
        }
    }

    // team B attributes, raised by the game level unless fixed strength is set
    private void applyAttributeBonus(int index) {
        // The bonus grows by 10 per match after the first, e.g. match 4 adds 30; masking with 0xff
        // wraps each sum into 0..255, so 250 + 10 becomes 4.
        int bonus = 0;
        if (!game.fixedStrength) {
            bonus = (game.matchNumber - 1) * 10;
        }
        raisedAccuracy[index] = accuracy[1][index] + bonus;
        raisedAccuracy[index] &= 0xff;
        raisedActivity[index] = activity[1][index] + bonus;
        raisedActivity[index] &= 0xff;
        raisedActivityKick[index] = activityKick[1][index] + bonus;
        raisedActivityKick[index] &= 0xff;
    }
}
