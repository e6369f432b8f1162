/*
 * Holds the display fields of one feed ad, filled in through setters, and passes onClick, onClose
 * and onShow to a listener set with setInteractListener. It implements IECAdFeedInteractListener
 * itself, so an event source can call this object directly, and events are dropped while no
 * listener is set. toString joins decoded labels with each field's value.
 */
package com.ec.union.ad.sdk.platform;

import java.util.List;

public class ECFeedAdData implements IECAdFeedInteractListener {

    /**
     * toString cuts this table into consecutive ranges from 0 to 130, each with its own key, so
     * changing any label means re-splitting every range after it.
     */
    private static short[] encryptedChars = new short[]{(short) 21046, (short) 21040, (short) 21045, (short) 21014, (short) 21014, (short) 21015, (short) 21042, (short) 21015, (short) 21047, (short) 21010,
            (short) 20999, (short) 21010, (short) 21000, (short) 21022, (short) 21045, (short) 21014, (short) 21014, (short) 21015, (short) 21050, (short) 21021,
            (short) 20999, (short) 21014, (short) 20993, (short) 21010, (short) 21008, (short) 20999, (short) 21055, (short) 21018, (short) 20992, (short) 20999,
            (short) 21014, (short) 21021, (short) 21014, (short) 20993, (short) 21070, (short) 17866, (short) 17862, (short) 17810, (short) 17807, (short) 17810,
            (short) 17802, (short) 17795, (short) 17883, (short) 17857, (short) 22676, (short) 22680, (short) 22748, (short) 22749, (short) 22731, (short) 22747,
            (short) 22661, (short) 22687, (short) 28837, (short) 28841, (short) 28896, (short) 28906, (short) 28902, (short) 28903, (short) 28892, (short) 28923,
            (short) 28901, (short) 28922, (short) 28852, (short) 22863, (short) 22851, (short) 22794, (short) 22798, (short) 22786, (short) 22788, (short) 22790,
            (short) 22838, (short) 22801, (short) 22799, (short) 22800, (short) 22878, (short) 29710, (short) 29698, (short) 29761, (short) 29774, (short) 29771,
            (short) 29761, (short) 29769, (short) 29792, (short) 29782, (short) 29772, (short) 29814, (short) 29767, (short) 29786, (short) 29782, (short) 29727,
            (short) 29701, (short) 21480, (short) 21476, (short) 21413, (short) 21408, (short) 21384, (short) 21419, (short) 21411, (short) 21419, (short) 21392,
            (short) 21409, (short) 21436, (short) 21424, (short) 21497, (short) 21475, (short) 20749, (short) 20737, (short) 20800, (short) 20805, (short) 20845,
            (short) 20814, (short) 20806, (short) 20814, (short) 20852, (short) 20819, (short) 20813, (short) 20764, (short) 20742, (short) 23107, (short) 23119,
            (short) 23054, (short) 23051, (short) 23100, (short) 23040, (short) 23066, (short) 23069, (short) 23052, (short) 23050, (short) 23122, (short) 23112};
    /**
     * The fields are package-private, so code in the same package can read or set them without the
     * accessors.
     */
    String title;
    String desc;
    /**
     * A raw List, so the element type is not checked by the compiler.
     */
    List iconUrls;  //icon地址
    List imageUrls;  //大图地址
    String clickBtnText;  //动作按钮文字
    String adLogoText;  //adLogo的文字
    String adLogoUrl;   //logo图片地址
    /**
     * May be null; each event method checks it before forwarding.
     */
    IECAdFeedInteractListener mFeedInteractListener;
    String adSource;  //广告来源

    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        // Null fields print as "null", the two lists print through their own toString, and the
        // listener is included through its toString as well.
        return decrypt(0, 35, 21107) + mFeedInteractListener + decrypt(35, 44, 17894) + title + '\'' + decrypt(44, 52, 22712) + desc + '\'' +
                decrypt(52, 63, 28809) + iconUrls + decrypt(63, 75, 22883) + imageUrls + decrypt(75, 91, 29730) + clickBtnText + '\'' +
                decrypt(91, 105, 21444) + adLogoText + '\'' + decrypt(105, 118, 20769) + adLogoUrl + '\'' + decrypt(118, 130, 23151) + adSource + '\'' + '}';
    }

    public void setAdLogoUrl(String adLogoUrl) {
        this.adLogoUrl = adLogoUrl;
    }

    public String getAdLogoUrl() {
        return adLogoUrl;
    }

    public void setImageUrls(List imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIconUrls(List iconUrls) {
        this.iconUrls = iconUrls;
    }

    public List getImageUrls() {
        return imageUrls;
    }

    public List getIconUrls() {
        return iconUrls;
    }

    public String getAdLogoText() {
        return adLogoText;
    }

    public String getClickBtnText() {
        return clickBtnText;
    }

    public String getAdSource() {
        return adSource;
    }

    public void setClickBtnText(String clickBtnText) {
        this.clickBtnText = clickBtnText;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setAdLogoText(String adLogoText) {
        this.adLogoText = adLogoText;
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setInteractListener(final IECAdFeedInteractListener interactListener) {
        this.mFeedInteractListener = interactListener;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void onClick() {
        if (mFeedInteractListener != null) {
            mFeedInteractListener.onClick();
        }
    }

    @Override
    public void onClose() {
        if (mFeedInteractListener != null) {
            mFeedInteractListener.onClose();
        }
    }

    @Override
    public void onShow() {
        if (mFeedInteractListener != null) {
            mFeedInteractListener.onShow();
        }
    }

    /**
     * Same slice-and-XOR decoding as the other classes, over this class's table.
     */
    private static String decrypt(int begin, int end, int key) {
        char[] decryptedChars = new char[end - begin];
        for (int i = 0; i < end - begin; i++) {
            decryptedChars[i] = (char) (encryptedChars[begin + i] ^ key);
        }
        return new String(decryptedChars);
    }
}
