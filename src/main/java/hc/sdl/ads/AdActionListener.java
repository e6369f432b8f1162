/*
 * Routes a banner-menu action to one of five PromoLauncher calls by comparing the action type with
 * fixed strings built from the encodedChars table. PromoLauncher.showAdBanners creates it with the
 * notice texts and placement id from that call, and hands it to the banner menu as its
 * ActionCallback.
 */
package hc.sdl.ads;

import android.app.Activity;

final class AdActionListener implements ActionCallback {
    @Override
    public void onClose() {
    }

    final Activity activity;
    final String title;
    final String message;
    final String confirmText;
    final String cancelText;
    final String extra;

    @Override
    public void onAction(int placementId, String type) {
        // The branches are tried in order, and the first equal string wins. A type that matches
        // none does nothing. A null type also does nothing, because equals on a non-null string
        // returns false. This first branch opens the notice with this listener's own texts and
        // never exits on close.
        if (decodeString(0, 4, 4543).equals(type)) {
            PromoLauncher.configure(activity, title, message, confirmText, false, false, cancelText);
        } else if (decodeString(4, 8, 4610).equals(type)) {
            PromoLauncher.jumpSpecialArea(activity);
        } else if (decodeString(8, 12, 5190).equals(type)) {
            PromoLauncher.showInterstitial(activity, extra);
        } else if (decodeString(12, 16, 5024).equals(type)) {
            // Unlike the first branch, this one reads the user fields that
            // PromoLauncher.showOverlay stored most recently. If those are still null, configure
            // keeps the texts it already holds.
            PromoLauncher.configure(activity, PromoLauncher.userName, "", PromoLauncher.userToken, false, false, PromoLauncher.extraData);
        } else if (decodeString(16, 19, 1598).equals(type)) {
            PromoLauncher.openGameHub(activity);
        }
    }

    AdActionListener(Activity activity, String title, String message, String confirmText, String cancelText, String extra) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.extra = extra;
    }

    private static short[] encodedChars = new short[]{-30929, 26750, 17136, -26095, 29942, 19224, 28348, 19819, 29033, 30535, 19001, 16396, -31838, -29660, 28784, 27290, 26630, 25649, 20790};

    /**
     * Takes the slice encodedChars[index, endIndex) and XORs each entry with mask, keeping the low
     * 16 bits as a char. For example, index 16 and endIndex 19 give a three-char string. An index
     * past the table throws ArrayIndexOutOfBoundsException.
     */
    private static String decodeString(int index, int endIndex, int mask) {
        char[] decoded = new char[endIndex - index];
        for (int i = 0; i < endIndex - index; i++) {
            decoded[i] = (char) (encodedChars[index + i] ^ mask);
        }
        return new String(decoded);
    }
}
