package com.ec.union.toutiaoad;

public final class BuildConfig {
  private static short[] encodedChars = { 5122, 5124, 5123, 5139, 4622, 4610, 4608, 4675, 4616, 4622, 4675, 4632, 4611, 4612, 4610, 4611, 4675, 4633, 4610, 4632, 4633, 
                                          4612, 4620, 4610, 4620, 4617,15982,15983,15976,15999,15981,27624,27620,27622,27557,27630,27624,27557,27646,27621,27618,27620,27621,
                                         27557,27647,27620,27646,27647,27618,27626,27620,27626,27631,10929,10926,10928 };
  public static final boolean DEBUG = Boolean.parseBoolean(decodeString(0,4,5238));
  @Deprecated
  public static String APPLICATION_ID = decodeString(4,26,4717);
  public static String BUILD_TYPE = decodeString(26,31,15882);
  public static String LIBRARY_PACKAGE_NAME = decodeString(31,53,27531);
  public static String VERSION_NAME = decodeString(53,56,10880);
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  private static String decodeString(int start, int end, int key) {
    char[] chars = new char[end - start];
    for (int i = 0; i < end - start; i++) {
      chars[i] = (char) (encodedChars[start+i] ^ key);
    }
    return new String(chars);
  }
}
