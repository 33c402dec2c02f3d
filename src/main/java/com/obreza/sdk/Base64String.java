/*
 * Converts between text and Base64 using Android's NO_WRAP flag, so encoded output has no line
 * breaks; the String overloads use the platform default charset on both ends.
 */
package com.obreza.sdk;

import android.util.Base64;

import androidx.annotation.Keep;

@Keep
public class Base64String {

    static String decode(String str){
        byte[] bt = Base64.decode(str, Base64.NO_WRAP);
        return new String(bt);
    }

    static String encode(String str){
        return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
    }

    static String decode(byte[] bytes) {
        byte[] bt = Base64.decode(bytes, Base64.NO_WRAP);
        return new String(bt);
    }

    static String encode(byte[] bytes){
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

}
