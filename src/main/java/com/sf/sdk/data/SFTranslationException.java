/*
 * Unchecked exception that carries an integer code, set once at construction, alongside its
 * message.
 */
package com.sf.sdk.data;

public class SFTranslationException extends RuntimeException{

    private  final int code;
    public SFTranslationException(int code,String msg){
        super(msg);
        this.code =code;
    }

}
