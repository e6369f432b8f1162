/*
 * Runs one ad show chosen by a position name. run turns the name into a small code in two passes.
 * The first pass switches on the name's hash code, and each case confirms the match with equals
 * against a name decoded from one segment of encoded. The second pass switches on that code and
 * calls one static AppActivity method. The only per-instance state is the name fixed at
 * construction, and decode reads the shared static table without writing to it.
 */
package org.cocos2dx.javascript;

/**
 * 展示广告窗口
 */
final class ShowAdForPositionTask implements Runnable {

/**
 * Seven segments are laid end to end, each decoded with its own key. Boundaries are 0, 7, 19, 24,
 * 28, 34, 40 and 46.
 */
private static short[] encoded = { -20403, -20407, -20402, -20407, -20403, -20395, -20403, -18643, -18678, -18672,
                -18687, -18666, -18665, -18672, -18675, -18672, -18675, -18683, -18680, -20156, -20101, -20106,
                -20105, -20099, -16931, -16958, -16937, -16932, -23997, -23979, -23972, -23979, -23981, -23996,
                -26180, -26229, -26215, -26225, -26212, -26230, -25520, -25473, -25494, -25481, -25496, -25477 };

/**
 * Final and set only by the constructor, so a task always acts on the name it was made with.
 */
final String szPosition;

/**
 * @param szPosition 广告位名称
 */
ShowAdForPositionTask(String szPosition) {
        this.szPosition = szPosition;
}

// 用异或密钥解码 encoded 中 [start, end) 段的字符
private static String decode(int start, int end, int key) {
        // end must be at least start, or array creation throws. Both bounds must lie within
        // encoded. Only the low 16 bits of each XOR result are kept as the char.
        char[] chars = new char[end - start];
        for (int k = 0; k < end - start; k++) {
                // Each entry is XORed with the one key for its segment, so decode(7, 19, key)
                // reads the twelve entries encoded[7] through encoded[18] and returns a
                // twelve-char string.
                chars[k] = (char) (encoded[start + k] ^ key);
        }
        return new String(chars);
}

@Override
public void run() {
        String position = this.szPosition;
        // Holds a code from 0 to 6, or 65535 when nothing matched; char is unsigned, so that value
        // can never equal one of the real codes.
        char c;
        // Matching on hashCode first is only a shortcut. The equals check in each case guards
        // against hash collisions, so changing a decoded name means changing its hash constant
        // too. A null position throws here.
        switch (position.hashCode()) {
                // Each case's segment is one boundary pair from the table's Javadoc, here 40 to
                // 46, the last six entries; the name is decoded again on every call rather than
                // kept.
                case -1968751561:
                        if (position.equals(decode(40, 46, -25570))) {
                                c = 3;
                                break;
                        }
                        // 65535 is the char value used as the "no match" sentinel, which routes to
                        // the default branch.
                        c = 65535;
                        break;
                case -1850459313:
                        if (position.equals(decode(34, 40, -26130))) {
                                c = 0;
                                break;
                        }
                        c = 65535;
                        break;
                case -906021636:
                        if (position.equals(decode(28, 34, -24016))) {
                                c = 6;
                                break;
                        }
                        c = 65535;
                        break;
                case 3417674:
                        if (position.equals(decode(24, 28, -16974))) {
                                c = 4;
                                break;
                        }
                        c = 65535;
                        break;
                case 82650203:
                        if (position.equals(decode(19, 24, -20206))) {
                                c = 1;
                                break;
                        }
                        c = 65535;
                        break;
                case 769047372:
                        if (position.equals(decode(7, 19, -18588))) {
                                c = 2;
                                break;
                        }
                        c = 65535;
                        break;
                case 1064538126:
                        if (position.equals(decode(0, 7, -20448))) {
                                c = 5;
                                break;
                        }
                        c = 65535;
                        break;
                default:
                        c = 65535;
                        break;
        }
        // Codes 4, 5 and 6 match a name but have no case, so they do nothing, just like an unknown
        // position.
        switch (c) {
                // Only codes 0 to 3 reach AppActivity, and the first switch alone fixes which name
                // gives which code, so both switches must change together.
                case 0:
                        AppActivity.showRewardVideoAd();
                        return;
                case 1:
                        AppActivity.showFullVideoAd();
                        return;
                case 2:
                        AppActivity.showInterstitialAd();
                        return;
                case 3:
                        // Only the feed ad is shown here. Nothing in this switch hides it again.
                        AppActivity.showFeedAdForVisibility(true);
                        return;
                default:
                        return;
        }
}
}
