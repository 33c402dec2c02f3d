/*
 * Translates text with a local engine and falls back to a server request when the local result is
 * not a success. init creates the engine once and attaches a listener. translate checks its input
 * and then hands the text to the engine, whose listener either reports the result or calls
 * translateRemotely. Results reach the single registered callback on the main thread through
 * notifyResult, and remote outcomes are also logged with their duration. detectLanguage uses the
 * same engine but reports to the callback passed in.
 */
package app.translation;

import android.content.res.Resources;
import android.os.SystemClock;
import android.text.TextUtils;

import app.logger.Logger;
import app.sdk.ResultCallback;
import app.sdk.ResultCallback2;
import app.translate.mlkit.TranslationService;

import app.api.TranslateApi;
import analytics.AnalyticsLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.sf.sdk.data.SFTranslationException;

import org.json.JSONObject;

import model.LogEntry;

import thread.ThreadUtils;

import java.util.Locale;

class TranslatorImpl extends Translator {
	private TranslationService engine;
	/**
	 * The single listener for local, remote and validation results; setCallback replaces it, and
	 * results are dropped while it is null.
	 */
	private ResultCallback2 callback;
	private boolean initialized = false;
	/**
	 * Guards against re-entry: an init call made while this is set only logs and returns.
	 */
	private boolean initializing = false;

	/**
	 * Set by loadSystemLocale and null until translateToLocale first runs.
	 */
	private Locale locale;

	private TranslatorImpl() {
	}

	public static TranslatorImpl getInstance() {
		return SingletonHolder.instance;
	}

	private LogEntry createErrorResult(String originalText, String sourceLanguage,
	                                   String targetLanguage, String message) {
		LogEntry result = new LogEntry();
		result.setText(originalText);
		result.setSourceLanguage(sourceLanguage);
		result.setTargetLanguage(targetLanguage);
		result.setError(new IllegalArgumentException(message));
		return result;
	}

	/**
	 * Posts to the main thread, so onResult runs there even when the result comes from a
	 * background callback; does nothing when no callback is set.
	 */
	private void notifyResult(final LogEntry result) {
		if (callback != null) {
			ThreadUtils.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					callback.onResult(result);
				}
			});
		}
	}

	private void loadSystemLocale() {
		locale = Resources.getSystem().getConfiguration().getLocales().get(0);
	}

	private void translateRemotely(final LogEntry result) {
		Logger.info("SFSDK", "Translate ==> Start translate from server.");
		// Elapsed realtime is monotonic, so the measured duration is not affected by wall clock
		// changes.
		final long startTime = SystemClock.elapsedRealtime();
		TranslateApi.checkTranslation(result.getText(), result.getTargetLanguage(),
				new ResultCallback() {
					public void handleSuccess(JSONObject data) {
						long duration = SystemClock.elapsedRealtime() - startTime;
						Logger.info("SFSDK", "Translate ==> Translated successfully. (" + duration + " ms)");
						// A null payload leaves the text and error from the local attempt in
						// place, but the result is still reported and logged.
						if (data != null) {
							result.setResult(data.optString("lastText"));
							result.setError(null);
						}

						notifyResult(result);

						AnalyticsLogger.log("Server", result, duration);
					}

					@Override
					public void onFailed(int code, String reason) {
						long duration = SystemClock.elapsedRealtime() - startTime;
						result.setResult(null);
						// A null reason is replaced by a default message, so the exception always
						// carries text.
						result.setError(new SFTranslationException(code, reason != null ? reason : "Translation failed."));

						notifyResult(result);

						AnalyticsLogger.log("Server", result, duration);
					}

					@Override
					public void onSuccess(Object data) {
						// Untyped success path: it casts the payload to JSONObject and reuses
						// handleSuccess.
						handleSuccess((JSONObject) data);
					}
				});
	}

	@Override
	public void detectLanguage(final String text, final ResultCallback2 callback) {
		engine.identifyLanguage(text)
				.addOnCompleteListener(new OnCompleteListener() {
					@Override
					public void onComplete(Task task) {
						String result = null;
						// A failed task is reported to the callback as a null result rather than
						// as an error.
						if (task.isSuccessful()) {
							result = (String) task.getResult();
						}

						if (callback != null) {
							final String finalResult = result;
							ThreadUtils.runOnMainThread(new Runnable() {
								@Override
								public void run() {
									callback.onResult(finalResult);
								}
							});
						}
					}
				});
	}

	@Override
	public void init() {
		if (initialized) {
			return;
		}

		if (initializing) {
			Logger.verbose("SFSDK", "Translate Sdk is initializing.");
			return;
		}

		initializing = true;
		Logger.info("SFSDK", "Translate Sdk start to initialize.");
		engine = new TranslationService();
		engine.loadRecentModels();
		engine.setResultListener(new ResultCallback2() {
			public void handleResult(LogEntry result) {
				// Results the local engine could not translate go to the server.
				if (result.isSuccess()) {
					notifyResult(result);
				} else {
					translateRemotely(result);
				}
			}

			@Override
			public void onResult(Object result) {
				handleResult((LogEntry) result);
			}
		});
		// Both flags change only after the listener is attached, and every later init call returns
		// at once.
		initialized = true;
		initializing = false;
		Logger.info("SFSDK", "Translate Sdk initialization successful.");
	}

	@Override
	public void setCallback(ResultCallback2 callback) {
		this.callback = callback;
	}

	@Override
	public void translateToLocale(String text) {
		// The locale is re-read on every call, so system locale changes are picked up. Example: en
		// and US give "en-US". An empty country gives "en".
		loadSystemLocale();
		translate(text, locale.getLanguage() + (TextUtils.isEmpty(locale.getCountry()) ? "" : "-" + locale.getCountry()));
	}

	@Override
	public void translate(String text, String targetLanguage) {
		// Validation errors are delivered at once on the calling thread, unlike engine results,
		// and the engine is not called.
		if (TextUtils.isEmpty(targetLanguage)) {
			if (callback != null) {
				callback.onResult(createErrorResult(text, null, targetLanguage,
						"The targetLanguage must not be empty or null."));
			}

			return;
		}

		if (TextUtils.isEmpty(text)) {
			if (callback != null) {
				callback.onResult(createErrorResult(text, null, targetLanguage,
						"The text must not be empty or null."));
			}

			return;
		}

		// No value is returned here: the engine reports through the listener attached in init.
		engine.translate(text, targetLanguage);
	}

	private static abstract class SingletonHolder {
		/**
		 * Built when the holder class is first used, which the JVM does once, so every getInstance
		 * call returns the same object.
		 */
		private static final TranslatorImpl instance =
				new TranslatorImpl();
	}
}
