/*
 * Converts a byte array to a lowercase hex string, two characters per byte, and returns an empty
 * string for null or empty input.
 */
package com.ec.ke.shen;

import android.annotation.SuppressLint;

/**
 * 解析bytes 为hex
 */
@SuppressLint("UseValueOf")
public class HexUtils {

    public static String toHex(byte[] bytes){

        String result="";

        if(bytes!=null&&bytes.length>0){

            StringBuffer buffer=new StringBuffer();

            for(int i=0;i<bytes.length;i++){
                // Because & binds tighter than |, the masked byte is OR-ed into 0xFFFFFF00, which
                // always gives eight hex digits; substring(6) keeps the last two, so 0x0A becomes
                // "ffffff0a" and then "0a", keeping the leading zero.
                String tmp=Integer.toHexString(0xFFFFFF00|bytes[i]&0xFF).substring(6);
                buffer.append(tmp);
            }

            result=buffer.toString();
        }

        return result;
    }

}
