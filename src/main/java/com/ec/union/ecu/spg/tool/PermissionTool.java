/*
 * Requests Android runtime permissions for a fixed array on behalf of an Activity and reports the
 * outcome to an OnApplyPermissionListener. applyPermissions either calls onPermissionReqSuccess
 * directly (below API 23, or when nothing is missing) or asks the Activity to request the missing
 * ones. The Activity must then forward its onRequestPermissionsResult and onActivityResult calls
 * here, where isAllRequestedPermissionGranted rechecks every permission to choose success or
 * failure. The listener must be set before applyPermissions, since the immediate success path
 * fires during that call.
 */
package com.ec.union.ecu.spg.tool;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionTool {

    // 权限回调监听接口
    public interface OnApplyPermissionListener {
        public void onPermissionReqSuccess();

        public void onPermissionReqFail();
    }

    // 多权限的 REQUEST CODE
    private final static int PERMISSION_REQUEST_CODE = 45540;
    // onActivityResult 使用的 REQUEST CODE
    private static final int ACTIVITY_RESULT_REQUEST_CODE = 54321;

    /**
     * Two 35-character ranges, [0,35) and [35,70), each decoded with its own key, give the
     * permission string skipped on API 29 and above in applyPermissions and in
     * isAllRequestedPermissionGranted respectively.
     */
    private static short[] ENCODED = {17138, 17149, 17143, 17121, 17148, 17146, 17143, 17085, 17123, 17142, 17121, 17150,
            17146, 17120, 17120, 17146, 17148, 17149, 17085, 17089, 17110, 17106, 17111, 17100, 17091, 17115, 17116,
            17117, 17110, 17100, 17088, 17095, 17106, 17095, 17110, 15476, 15483, 15473, 15463, 15482, 15484, 15473,
            15419, 15461, 15472, 15463, 15480, 15484, 15462, 15462, 15484, 15482, 15483, 15419, 15431, 15440, 15444,
            15441, 15434, 15429, 15453, 15450, 15451, 15440, 15434, 15430, 15425, 15444, 15425, 15440};

    private Activity activity;
    private String[] permissions;
    /**
     * Rebuilt on every applyPermissions call on API 23 and above, holding only the permissions not
     * yet granted.
     */
    private List<String> pendingPermissions;

    private OnApplyPermissionListener listener;

    public PermissionTool(Activity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    // 申请尚未授予的权限
    public void applyPermissions() {

        // Any exception, such as a null permissions array or activity on API 23 and above, is only
        // printed, and then no listener method is called.
        try {
            // API 23 以上才需要动态申请
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingPermissions = new ArrayList<>();

                for (String p : permissions) {
                    // 检查每个权限的状态
                    if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                        // API 29 及以上跳过一个特定权限, 其余的权限需要在此做检查/申请
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && decode(0, 35, 17043).equals(p)) {

                        } else {
                            // Input order is kept, and a permission listed twice is added twice.
                            pendingPermissions.add(p);
                        }
                    }
                }

                // 如果没有需要申请的权限, 则只需要回调方法
                if (pendingPermissions.size() == 0) {

                    if (listener != null) {
                        listener.onPermissionReqSuccess();
                    }

                } else {
                    String[] pendingArr = new String[pendingPermissions.size()];
                    pendingPermissions.toArray(pendingArr);
                    // The answer comes back through the Activity's onRequestPermissionsResult,
                    // which must forward it to this class's method of the same name with the
                    // request code unchanged.
                    activity.requestPermissions(pendingArr, PERMISSION_REQUEST_CODE);
                }

            } else {
                // 如果 API 23 以下不需要动态申请, 直接通知权限申请成功
                if (listener != null) {
                    listener.onPermissionReqSuccess();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is not read; the decision comes from rechecking every configured
        // permission, so any one still denied yields onPermissionReqFail.
        if (requestCode == PERMISSION_REQUEST_CODE) {

            if (this.isAllRequestedPermissionGranted()) {
                if (this.listener != null) {
                    this.listener.onPermissionReqSuccess();
                }
            } else {
                if (this.listener != null) {
                    this.listener.onPermissionReqFail();
                }
            }
        }

    }

    // 供 Activity 中回调处理应用申请权限
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to ACTIVITY_RESULT_REQUEST_CODE, ignores resultCode and data, and
        // re-evaluates grants the same way as the permission callback.
        if (requestCode == ACTIVITY_RESULT_REQUEST_CODE) {
            if (this.isAllRequestedPermissionGranted()) {
                if (this.listener != null) {
                    this.listener.onPermissionReqSuccess();
                }
            } else {
                if (this.listener != null) {
                    this.listener.onPermissionReqFail();
                }
            }
        }
    }

    // 检查是否所有提前设置的权限均已允许
    public boolean isAllRequestedPermissionGranted() {
        // API 23以下为认为已经允许所有权限
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // On API 23 and above a null activity counts as not granted, while a null permissions
        // array counts as all granted.
        if (this.activity == null) return false;

        if (this.permissions != null) {
            for (String p : this.permissions) {
                // Skipped on API 29 and above, so that permission never produces a false result
                // there.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && decode(35, 70, 15381).equals(p)) {
                    continue;
                }

                if (this.activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    // 设置回调监听
    public void setOnApplyPermissionListener(OnApplyPermissionListener listener) {
        this.listener = listener;
    }

    // 按异或密钥还原 ENCODED 中 [start, end) 区间的字符
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }


}
