/*
 * Computes how many pixels the overlay's copy must move along each axis to travel from the
 * overlay's point to the banner menu's point, for the TranslateAnimation in
 * PromoLauncher.slideView. calcOffsetX and calcOffsetY both classify the line between the points
 * with slopeOf: a vertical line yields the INVALID_SLOPE sentinel and a horizontal one yields
 * zero. slopeOf and distanceBetween clamp a negative x to zero in the Point objects passed in, so
 * callers see those points modified afterwards.
 */
package hc.sdl.ads;

import android.app.Activity;
import android.graphics.Point;
import android.view.WindowManager;

public class OverlayGeometry {

    /**
     * Sentinel that slopeOf returns when the two points share an x, meaning the line is vertical.
     */
    private static final int INVALID_SLOPE = 999999;

    private static WindowManager windowManager;

    private static boolean isLess(int x, int y) {
        return x - y < 0;
    }

    /**
     * Returns 0 if either point is null. On the same row the result is |dx| with x taken as given.
     * Otherwise negative x values are first clamped to 0, and the result is |dy| for a shared x or
     * the Euclidean length; for example, (0,0) to (3,4) gives 5.
     */
    private static double distanceBetween(Point p1, Point p2) {
        double distance = 0;
        if (p1 != null && p2 != null) {
            if (p1.y == p2.y) {
                distance = Math.abs(p1.x - p2.x);
            } else {
                if (p1.x < 0) {
                    p1.x = 0;
                }
                if (p2.x < 0) {
                    p2.x = 0;
                }
                if (p1.x == p2.x) {
                    distance = Math.abs(p1.y - p2.y);
                } else {
                    distance = Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1
                            .y - p2.y, 2));
                }
            }
        }
        return distance;
    }

    /**
     * Returns 0 for a null point or for equal y, so callers cannot tell a horizontal line from a
     * missing point. For (10,20) and (30,60) it gives (20-60)/(10-30) = 2.
     */
    private static double slopeOf(Point p1, Point p2) {
        double slope = 0;
        if (p1 != null && p2 != null && p1.y != p2.y) {
            if (p1.x < 0) {
                p1.x = 0;
            }
            if (p2.x < 0) {
                p2.x = 0;
            }
            if (p1.x == p2.x) {
                // invalid value
                slope = INVALID_SLOPE;
            } else {
                slope = 1.0 * (p1.y - p2.y) / (p1.x - p2.x);
            }
        }
        return slope;
    }

    public static double calcOffsetX(Activity activity, Point startPoint,
                                     Point endPoint, int startSize, int endSize) {
        double actualOffsetX = 0;
        // slopeOf has already clamped startPoint.x, so the comparison below uses the clamped
        // value.
        double slope = slopeOf(startPoint, endPoint);
        if (INVALID_SLOPE != slope) {  //invalid slope means slope equals positive infinitive, or negative infinitive
            boolean less = isLess(startPoint.x, endPoint.x);
            // The horizontal cases subtract both sizes from the gap: start (100,50), end (400,50)
            // and sizes 40 and 60 give 300 - 100 = 200, and swapping the points gives -200. A
            // sloped move to the right ends at screenWidth - start.x - sizes, for example 1080 -
            // 100 - 100 = 880. A sloped move to the left ends at startSize - start.x.
            if ((0 == slope && less)) {
                double distance = distanceBetween(startPoint, endPoint);
                actualOffsetX = distance - (startSize + endSize);
            } else if ((0 == slope && !less)) {
                double distance = distanceBetween(startPoint, endPoint);
                actualOffsetX = -distance + (startSize + endSize);
            } else if (less) {
                actualOffsetX = Math.abs(getScreenWidth(activity) - startPoint.x - (startSize + endSize));
            } else {
                actualOffsetX = -Math.abs(startPoint.x) + startSize;
            }
        }

        return actualOffsetX;
    }

    public static double calcOffsetY(Activity activity, Point startPoint,
                                     Point endPoint, int startSize, int endSize) {
        double actualOffsetY = 0;
        double slope = slopeOf(startPoint, endPoint);
        boolean less = isLess(startPoint.y, endPoint.y);

        // A vertical line moves by the full distance, downward when start.y is smaller. A
        // horizontal line does not move vertically. A sloped line moves by |dy| with the same sign
        // rule; for example, start y 300 and end y 100 give -200.
        if ((INVALID_SLOPE == slope && less)) {       //slope equals positive infinitive
            double distance = distanceBetween(startPoint, endPoint);
            actualOffsetY = distance;
        } else if ((INVALID_SLOPE == slope && !less)) {  //slope equals negative infinitive
            double distance = distanceBetween(startPoint, endPoint);
            actualOffsetY = -distance;
        } else if (0 == slope) {     //slope equals zero

        } else {  //others
            if (!less)
                actualOffsetY = -Math.abs(startPoint.y - endPoint.y);
            else
                actualOffsetY = Math.abs(startPoint.y - endPoint.y);
        }
        return actualOffsetY;
    }

    /**
     * A null activity yields width 0, which turns the sloped rightward offset in calcOffsetX into
     * |-(start.x + sizes)|.
     */
    private static int getScreenWidth(Activity activity) {
        if (activity == null) {
            return 0;
        } else {
            return activity.getResources().getDisplayMetrics().widthPixels;
        }
    }

    private static int getScreenHeight(Activity activity) {
        if (activity == null) {
            return 0;
        } else {
            return activity.getResources().getDisplayMetrics().heightPixels;
        }
    }
}
