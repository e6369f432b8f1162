/*
 * Stand-in for the umeng analytics SDK's OAID callback (com.umeng.umsdk:common, not served here).
 */
package com.umeng.commonsdk.listener;

public interface OnGetOaidListener {
    void onGetOaid(String oaid);
}
