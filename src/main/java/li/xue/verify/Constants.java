/*
 * Holds two numeric constants and a set of strings rebuilt at class initialisation from
 * encodedTable. Each string field takes a slice of the table and XORs every entry in it with its
 * own key through decodeString. The slices follow one another from index 0 to 303 with no gaps or
 * overlap, so the table's order and the bounds passed to each call have to change together.
 */
package li.xue.verify;

public class Constants {
	public static final int bufferSize= 1024;
	public static final int flagValue= 1;

	// declared before the constants so it is initialised when they are decoded
	private static short[] encodedTable = {
			32089, -28684, -32671, -24937, 30286, -31356, 28439, 27747, 
			-26219, 22639, 4585, 4580, 4581, 4575, 4585, 4579, 4591, 4590, 
			5418, 5430, 5430, 5426, 5425, 5496, 5485, 5485, 5411, 5420, 
			5430, 5419, 5412, 5411, 5422, 5422, 5425, 5484, 5423, 5430, 
			5435, 5487, 5413, 5411, 5423, 5415, 5484, 5409, 5421, 5423, 
			187, 167, 167, 163, 160, 233, 252, 252, 178, 189, 167, 
			186, 181, 178, 191, 191, 160, 253, 190, 167, 170, 254, 
			180, 178, 190, 182, 253, 176, 188, 190, 252, 178, 163, 
			186, 252, 186, 189, 186, 167, 9721, 9701, 9701, 9697, 
			9698, 9643, 9662, 9662, 9712, 9727, 9701, 9720, 9719, 9712, 
			9725, 9725, 9698, 9663, 9724, 9701, 9704, 9660, 9718, 9712, 
			9724, 9716, 9663, 9714, 9726, 9724, 9662, 9712, 9697, 9720, 
			9662, 9703, 9716, 9699, 9720, 9719, 9704, 3991, 3979, 3979, 
			3983, 3980, 4037, 4048, 4048, 3998, 3985, 3979, 3990, 3993, 
			3998, 3987, 3987, 3980, 4049, 3986, 3979, 3974, 4050, 3992, 
			3998, 3986, 3994, 4049, 3996, 3984, 3986, 4048, 3998, 3983, 
			3990, 4048, 3981, 3994, 3993, 3981, 3994, 3980, 3991, 608, 
			636, 625, 612, 630, 639, 610, 637, 8757, 8762, 8752, 
			8742, 8763, 8765, 8752, 8004, 8021, 8012, 8051, 8000, 8023, 
			4028, -21648, 29306, 16852, 18378, -20035, -20661, -9307, 6957, 6966, 
			6969, 6972, 6948, 6345, 6337, 6352, 16551, 20477, 19006, -24753, 
			23184, 23175, 28973, -5210, -24739, 31850, 29519, -25799, 17871, -31842, 
			17352, -30988, 24258, 30004, -26550, 21395, 17208, 26198, 30043, -3527, 
			-31038, 26101, 27344, -32090, 23632, -20986, -20907, -20944, 29183, 23318, 
			23324, 19401, 18430, 20834, 22441, -31290, -31325, 26836, 27552, 23936, 
			25566, -18881, 30661, 18439, 17456, -29366, -30418, 22488, 26133, 28729, 
			29090, 23843, 28729, 24430, 21168, -28001, -26885, 18445, 31168, 28652, 
			-26685, 22421, -27991, 19103, 24937, 19054, 30245, -21847, -21812, 8481, 
			-21766, 23296, 29955, 8563, -24778, -24749, 30338, 17933, 5299, 29263, 
			29253, 25232, 28327, -26006, -26097, 18687, -25365, 4591, -24907, 27336, 
			-31524, -31559
	};

	/**
	 * Fields initialise in textual order, so each decode runs once, when Constants is first used;
	 * constA reads entries 0 to 3 and becomes a 4-character string.
	 */
	public static String constA = decodeString(0, 4, 5496);
	public static String constB = decodeString(4, 6, 3616);
	public static String constC = decodeString(6, 10, 2453);
	public static String constD = decodeString(10, 18, 4480);
	/**
	 * Bounds are start-inclusive and end-exclusive, so 18 to 48 gives a 30-character string.
	 */
	public static String constE = decodeString(18, 48, 5442);
	public static String constF = decodeString(48, 87, 211);
	public static String constG = decodeString(87, 128, 9617);
	public static String constH = decodeString(128, 170, 4095);
	public static String constI = decodeString(170, 178, 528);
	public static String constJ = decodeString(178, 185, 8788);
	public static String constK = decodeString(185, 191, 7973);
	/**
	 * A one-entry slice, 191 to 192, gives a single character.
	 */
	public static String constL = decodeString(191, 192, 3982);
	public static String constM = decodeString(192, 199, 9380);
	public static String constN = decodeString(199, 204, 6997);
	public static String constO = decodeString(204, 207, 6304);
	public static String constP = decodeString(207, 220, 5290);
	public static String constQ = decodeString(220, 236, 3381);
	public static String constR = decodeString(236, 244, 9713);
	public static String constS = decodeString(244, 248, 3682);
	public static String constT = decodeString(248, 252, 3670);
	public static String constU = decodeString(252, 256, 9791);
	public static String constV = decodeString(256, 266, 1725);
	public static String constW = decodeString(266, 276, 6504);
	public static String constX = decodeString(276, 285, 8461);
	public static String constY = decodeString(285, 290, 5266);
	public static String constZ = decodeString(290, 294, 3240);
	public static String constAa = decodeString(294, 299, 4558);
	/**
	 * The last slice ends at 303, the highest bound any constant reads.
	 */
	public static String constAb = decodeString(299, 303, 3960);
	
	/**
	 * Each short is sign-extended to int before the XOR and the char cast keeps the low 16 bits,
	 * so negative entries decode like any other. An end below start throws
	 * NegativeArraySizeException, and a range past the table throws
	 * ArrayIndexOutOfBoundsException; here either would surface from static initialisation as
	 * ExceptionInInitializerError and leave Constants unusable.
	 */
	private static String decodeString(int start, int end, int key) {
		char[] buf = new char[end - start];
		for (int i = 0; i < end - start; i++) {
			buf[i] = (char) (encodedTable[start + i] ^ key);
		}
		return new String(buf);
	}
}
