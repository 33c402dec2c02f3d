/*
 * Public entry point for text translation and language detection: getInstance hands out the single
 * TranslatorImpl, and init must run before any translate or detect call.
 */
package app.translation;

import app.sdk.ResultCallback2;

public abstract class Translator {
	public static Translator getInstance() {
		return TranslatorImpl.getInstance();
	}
	
	public abstract void init();
	
	public abstract void setCallback(ResultCallback2 callback);
	
	public abstract void translateToLocale(String text);
	
	public abstract void translate(String text, String targetLanguage);
	
	public abstract void detectLanguage(String text, ResultCallback2 callback);
}
