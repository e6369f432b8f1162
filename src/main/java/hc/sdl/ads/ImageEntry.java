/*
 * Holds one image item: a Bitmap, a key, background and foreground colours and an optional label.
 * Identity rests on the key alone, because equals and hashCode both use only the key. Two entries
 * with the same key but different images or colours therefore count as equal, and the key must be
 * non-null before hashCode is called. toString joins decoded text fragments with the field values.
 */
package hc.sdl.ads;

import android.graphics.Bitmap;

public class ImageEntry {

	public Bitmap image;

	public String key;

	/**
	 * The defaults are opaque black for the background and opaque white for the foreground in
	 * ARGB, but both constructors overwrite them.
	 */
	public int backgroundColor = 0xff000000;

	public int foregroundColor = 0xffffffff;

	/**
	 * Stays null when the four-argument constructor is used, and no setter exists for it.
	 */
	public String label = null;

	public ImageEntry(String paramString, int paramInt1, int paramInt2, Bitmap paramBitmap, String string)  {
		key = paramString;
		backgroundColor = paramInt1;
		foregroundColor = paramInt2;
		image = paramBitmap;
		label = string;
	}
	
	public String getLabel() { return label; }

	/**
	 * Leaves label at null.
	 */
	public ImageEntry(String paramString, int paramInt1, int paramInt2, Bitmap paramBitmap) {
		key = paramString;
		backgroundColor = paramInt1;
		foregroundColor = paramInt2;
		image = paramBitmap;
	}

	@Override
	public boolean equals(Object paramObject)  {
		// A null or non-ImageEntry argument falls through to false, and the same instance
		// short-circuits to true.
		boolean bool1 = false;
		if (paramObject != null) {
			if (paramObject == this) {
				bool1 = true;
			} else if ((paramObject instanceof ImageEntry)) {
				ImageEntry localImageView = (ImageEntry) paramObject;
				String str1 = localImageView.key;
				String str2 = key;
				// Calls equals on the other entry's key, so a null key on the other side throws
				// NullPointerException, while a null key on this side simply gives false.
				boolean bool2 = str1.equals(str2);
				bool1 = bool2;
			}
		}
		return bool1;
	}

	public int getBackgroundColor() {return backgroundColor;}

	public Bitmap getImage() { return image;}

	public String getKey() {return key;}

	public int getForegroundColor() { return foregroundColor;}

	/**
	 * Matches equals because both depend only on key; a null key throws NullPointerException here.
	 */
	@Override
	public int hashCode() { return key.hashCode(); }

	public void setBackgroundColor(int paramInt) { backgroundColor = paramInt; }

	public void setForegroundColor(int paramInt) { foregroundColor = paramInt; }

	public void setImage(Bitmap paramBitmap) { image = paramBitmap; }

	public void setKey(String paramString) { key = paramString; }

	@Override
	public String toString() {

		// The decoded slices are consecutive ranges of encodedChars (0–17, 17–30, 30–40, 40–47 and
		// 47–57), which together cover all 57 entries. Each range is placed before the field value
		// that follows it.
		String arrayOfString1 = decodeString(0, 17, 23203);
		String arrayOfString2 = key;
		String arrayOfString3 = decodeString(17, 30, 23894);
		String arrayOfString4 = String.valueOf(backgroundColor);
		String arrayOfString5 = decodeString(30, 40, 16440);
		String arrayOfString6 = String.valueOf(foregroundColor);
		String arrayOfString7 = decodeString(40, 47, 21019);
		// String.valueOf renders a null image as the text null rather than throwing, and a null
		// label appended to the StringBuffer also appears as null.
		String arrayOfString8 = String.valueOf(image);
		String arrayOfString9 = decodeString(47, 57, 21909);
		String arrayOfString10 = label;
		String str = "'}";

		StringBuffer localStringBuffer = new StringBuffer();

		String v12 = localStringBuffer
				.append(arrayOfString1)
				.append(arrayOfString2)
				.append("'")
				.append(arrayOfString3)
				.append(arrayOfString4)
				.append(arrayOfString5)
				.append(arrayOfString6)
				.append(arrayOfString7)
				.append(arrayOfString8)
				.append(arrayOfString9).append(arrayOfString10)
				.append(str).toString();
		return v12;
	}


	/**
	 * Each decodeString call reads its own slice with its own key, so changing one fragment means
	 * re-encoding only that slice with its key and keeping the later start and end offsets in
	 * step.
	 */
	private static short[] encodedChars = { 23269, 23247, 23244, 23234, 23255, 23274, 23255,
			23238, 23246, 23256, 23255, 23242, 23255, 23247, 23238, 23198,
			23172, 23930, 23926, 23842, 23871, 23842, 23866, 23859, 23829,
			23865, 23866, 23865, 23844, 23915, 16404, 16408, 16474, 16479,
			16507, 16471, 16468, 16471, 16458, 16389, 21047, 21051, 21106,
			21112, 21108, 21109, 21030, 21945, 21941, 22001, 22010, 21985,
			21979, 21984, 22008, 21928, 21938 };

	// XOR-decodes the slice [startIndex, endIndex) of encodedChars with the given key
	private static String decodeString(int startIndex, int endIndex, int decryptionKey) {
		// The result length is endIndex minus startIndex; an endIndex past the array's end throws
		// ArrayIndexOutOfBoundsException.
		char[] numArray = new char[endIndex - startIndex];
		for (int i = 0; i < endIndex - startIndex; i++) {
			numArray[i] = ((char) (decryptionKey ^ encodedChars[(startIndex + i)]));
		}

		return new String(numArray);
	}
}
