package com.ec.union.umeng;

public final class BuildConfig {
  private static short[] encodedStrings = new short[] {11715,11717,11714,11730,1529,1525,1527,1460,1535,1529,1460,1519,1524,1523,1525,1524,1460,1519,1527,1535,1524,1533,14439,14438,14433,14454,14436,31993,31989,31991,31924,31999,31993,31924,31983,31988,31987,31989,31988,31924,31983,31991,31999,31988,31997,10893,10898,10892};
  public static final boolean DEBUG = Boolean.parseBoolean(decodeString(0, 4, 11703));
  @Deprecated
  public static String APPLICATION_ID = decodeString(4, 22, 1434);
  public static String BUILD_TYPE = decodeString(22, 27, 14339);
  public static final String FLAVOR = "";
  public static String LIBRARY_PACKAGE_NAME = decodeString(27, 45, 31898);
  public static final int VERSION_CODE = 1;
  public static String VERSION_NAME = decodeString(45, 48, 10940);

  // Decodes an XOR-obfuscated slice of encodedStrings.
  private static String decodeString(final int start, final int end, final int key) {
    final char[] retValue = new char[end - start];
    for (int i = 0; i < end - start; ++i) {
      retValue[i] = (char) (BuildConfig.encodedStrings[start + i] ^ key);
    }
    return new String(retValue);
  }
}
