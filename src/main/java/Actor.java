// Line-up and attributes of both teams, indexed [team][player]: team 0 is A, 1 is B; player 0 is the goalkeeper,
// 1-4 the defenders, 5-8 the midfield, 9-10 the forwards. Chances are 0-255, speeds 1/256 pixel a frame.
public interface Actor {
	// percent of the pitch, counted from the own goal line (MatchController mirrors team B)
	int[][] startXPct = {{50, 20, 40, 60, 80, 15, 38, 62, 85, 35, 65}, {50, 20, 40, 60, 80, 15, 38, 62, 85, 35, 65}};
	/**
	 * Rows are 4, 18, 40 and 70 percent, so each line-up sits in its own half plus the forwards'
	 * 20 percent.
	 */
	int[][] startYPct = {{4, 18, 18, 18, 18, 40, 40, 40, 40, 70, 70}, {4, 18, 18, 18, 18, 40, 40, 40, 40, 70, 70}};
	/**
	 * In 1/256 pixel a frame: the keeper's 320 is 1.25 pixels a frame, a forward's 440 about 1.72.
	 */
	int[][] speed = {{320, 400, 400, 400, 400, 420, 420, 420, 420, 440, 440}, {320, 400, 400, 400, 400, 420, 420, 420, 420, 440, 440}};
	String[][] names = {{"MEIER", "SCHULZ", "BAUER", "KOCH", "WOLF", "KRAUSE", "LANGE", "BECK", "HAHN", "VOGT", "FUCHS"},
			{"BRAUN", "ZIMMER", "HOFF", "KELLER", "RICHTER", "KLEIN", "HARTMANN", "BERGER", "FRANK", "JUNG", "ROTH"}};
	// shot accuracy
	int[][] accuracy = {{60, 100, 100, 100, 100, 140, 140, 140, 140, 170, 170}, {50, 90, 90, 90, 90, 130, 130, 130, 130, 160, 160}};
	// the keeper's dive, and how near the side line a field player turns to the goal (pixels)
	int[][] intelligence = {{160, 60, 60, 60, 60, 80, 80, 80, 80, 90, 90}, {150, 60, 60, 60, 60, 80, 80, 80, 80, 90, 90}};
	// chance to act every second frame with the ball
	int[][] activity = {{20, 60, 60, 60, 60, 90, 90, 90, 90, 110, 110}, {20, 50, 50, 50, 50, 80, 80, 80, 80, 100, 100}};
	// push to pass and shoot
	int[][] activityKick = {{10, 20, 20, 20, 20, 40, 40, 40, 40, 70, 70}, {10, 20, 20, 20, 20, 30, 30, 30, 30, 60, 60}};
	// frames near the ball before a tackle
	int[][] hitLimit = {{4, 8, 8, 8, 8, 12, 12, 12, 12, 16, 16}, {4, 8, 8, 8, 8, 12, 12, 12, 12, 16, 16}};
	// chance that a tackle on this player is a foul
	int[][] foulChance = {{40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40}, {40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40}};

	// the home-kit line-up plays the same formation
	int[][] altStartXPct = startXPct;
	/**
	 * These name the same array objects as the main fields, not copies, so a write through either
	 * shows in both.
	 */
	int[][] altStartYPct = startYPct;
	int[][] altIntelligence = intelligence;
	int[][] altActivity = activity;
	int[][] altActivityKick = activityKick;
}
