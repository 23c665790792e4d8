public interface GameData {
	int[] glyphCodes = {65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 49, 50, 51, 52, 53, 54, 55, 56, 57, 48, 44, 46, 58, 45, 59, 33, 63, 47, 38, 196, 214, 220, 223, 32 };
	int[] glyphWidthsSmall = {7, 7, 7, 7, 6, 6, 7, 7, 3, 7, 7, 6, 9, 7, 7, 7, 7, 7, 7, 7, 7, 7, 9, 7, 7, 7, 4, 7, 7, 8, 7, 7, 7, 7, 7, 7, 4, 3, 3, 5, 4, 3, 7, 7, 8, 7, 7, 7, 7, 7};
	int[] glyphWidthsLarge = {7, 7, 7, 7, 7, 7, 7, 7, 4, 7, 7, 7, 10, 7, 7, 7, 7, 7, 7, 8, 7, 7, 10, 7, 7, 7, 5, 7, 7, 7, 7, 7, 7, 7, 7, 7, 4, 4, 4, 7, 4, 4, 6, 6, 9, 7, 7, 7, 7, 7};
	int[] digitCodes = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 32};
	int[] digitWidthsSmall = {7, 4, 7, 7, 8, 7, 7, 7, 7, 7, 3, 7};
	int[] digitWidthsLarge = {11, 7, 11, 11, 11, 11, 11, 11, 11, 10, 4, 3};

	String[] playerNames = {"ALPHA ", "BRAVO ", "CHARLY", "DELTA ", "ECHO  ", "FOXTRT", "GOLF  ", "HOTEL ", "INDIA ", "JULIET"};
	short playerRatings[] = {(short)11500, (short)11300, (short)11100, (short)10900, (short)10500, (short)10300, (short)10100, (short)10000, (short)9000, (short)8500};
}
