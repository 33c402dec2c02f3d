/*
 * Translates text on the device with ML Kit: translate identifies the source language, falling
 * back to the ranked list of possible languages, then translateText maps both languages to
 * translation codes and runs a cached Translator only when both models are already downloaded.
 * When a model is missing it starts a Wi-Fi-only download and reports a 'not ready' error instead.
 * availableModels, recentModels and downloadTasks are shared state: refreshModels fills the first
 * from the model manager, each finished translation moves its pair to the end of the recent list,
 * and languages pushed past six are deleted and the list persisted. Every outcome becomes a
 * LogEntry sent to the optional listener and possibly to analytics. loadRecentModels should run
 * first, since until a refresh completes every model counts as missing.
 */
package app.translate.mlkit;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LruCache;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.nl.languageid.IdentifiedLanguage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import analytics.AnalyticsLogger;

import app.logger.Logger;
import app.sdk.ResultCallback2;

import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;

import com.google.mlkit.nl.languageid.LanguageIdentification;
import com.google.mlkit.nl.languageid.LanguageIdentificationOptions;
import com.google.mlkit.nl.languageid.LanguageIdentifier;

import com.google.mlkit.nl.translate.TranslateLanguage;
import com.google.mlkit.nl.translate.TranslateRemoteModel;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;

import model.LogEntry;

import app.util.PrefsStore;

/**
 * ML Kit Translation service
 */
public class TranslationService {
    private static final String KIT_TYPE = "MLKit";
    private static final String TAG = "SFSDK";
    /**
     * Preference key under which updateRecentModels stores the recent list joined with commas and
     * from which loadRecentModels restores it.
     */
    private static final String RECENT_MODELS_KEY = "sf_translation_models";
    /**
     * Caps both the translator cache at six entries and the recent model list at six languages;
     * models pushed beyond that are deleted from the device.
     */
    private static final int MAX_MODEL_ITEMS = 6;

    private final RemoteModelManager modelManager = RemoteModelManager.getInstance();
    private final LanguageIdentifier languageIdentifier;
    /**
     * Language codes of downloaded models, rebuilt wholesale by refreshModels; empty until the
     * first refresh succeeds, which makes isModelMissing report every language as missing.
     */
    private final Set<String> availableModels = new HashSet<>();
    // Orders identified languages by descending confidence
    private final Comparator<IdentifiedLanguage> languageOrder = new Comparator<IdentifiedLanguage>() {
        @Override
        public int compare(IdentifiedLanguage o1, IdentifiedLanguage o2) {
            float confidence1 = o1.getConfidence();
            float confidence2 = o2.getConfidence();

            // Reversed order so higher confidence sorts first: comparing 0.9 with 0.4 returns -1,
            // placing 0.9 at index 0 for detectPossibleLanguages.
            if (confidence1 < confidence2) {
                return 1;
            } else if (confidence1 > confidence2) {
                return -1;
            } else {
                return 0;
            }
        }
    };
    /**
     * Pending model downloads keyed by language code; an entry is removed when its download
     * completes, whether it succeeded or not.
     */
    private final Map<String, Task<Void>> downloadTasks = new HashMap<>();

    /**
     * Usage order of model languages, least recently used first and most recent last;
     * updateRecentModels trims from the front.
     */
    private final List<String> recentModels = new ArrayList<>();

    /**
     * Optional receiver for every LogEntry; reportResult skips it when null.
     */
    private ResultCallback2 resultListener;

    public TranslationService() {
        // ML Kit answers 'und' when no language reaches this confidence, which identifyLanguage
        // treats as a cue to try the ranked candidates.
        LanguageIdentificationOptions options = new LanguageIdentificationOptions.Builder()
                .setConfidenceThreshold(0.34F)
                .build();

        languageIdentifier = LanguageIdentification.getClient(options);
    }

    public void setResultListener(ResultCallback2 resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Holds up to six translators keyed by language pair; a get on a pair not yet held builds one
     * through create.
     */
    private final LruCache<TranslatorOptions, Translator> translatorCache =
            new LruCache<TranslatorOptions, Translator>(
                    MAX_MODEL_ITEMS) {
                @Override
                protected Translator create(TranslatorOptions translationKey) {
                    return Translation.getClient(translationKey);
                }

                @Override
                protected void entryRemoved(
                        boolean evicted,
                        TranslatorOptions key,
                        Translator oldValue,
                        Translator newValue) {
                    super.entryRemoved(evicted, key, oldValue, newValue);
                    // Runs when an entry is evicted or replaced, closing the translator that left
                    // the cache so its resources are released.
                    oldValue.close();
                }
            };


    /**
     * Identification runs first. If it fails or is canceled, the error is reported with a null
     * source language.
     */
    public void translate(final String text, final String targetLanguage) {
        identifyLanguage(text).addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    String sourceLanguage = task.getResult();
                    // The identified tag may carry a region, such as 'zh-CN', which translateText
                    // reduces to its base code.
                    translateText(text, sourceLanguage, targetLanguage);

                } else {
                    // A canceled identification (no language found) has no exception of its own.
                    Exception error = task.getException();
                    reportError(text, null, targetLanguage, error != null ? error : new IllegalArgumentException("The language can't be identified."));
                }
            }
        });
    }

    public void translateText(final String text, final String sourceLanguage, final String targetLanguage) {
        // Checked before regions are stripped, because baseLanguage would turn 'zh-TW' or 'zh-HK'
        // into plain 'zh' and let them through as Chinese.
        if (targetLanguage.startsWith("zh") && (targetLanguage.contains("TW") || targetLanguage.contains("HK"))) {
            reportError(text, sourceLanguage, targetLanguage, new IllegalArgumentException("The targetLanguage is not supported."));
            return;
        }

        // fromLanguageTag yields null for a language without a translation model, which the two
        // checks below report.
        final String sourceLanguageCode = TranslateLanguage.fromLanguageTag(baseLanguage(sourceLanguage));
        final String targetLanguageCode = TranslateLanguage.fromLanguageTag(baseLanguage(targetLanguage));

        if (sourceLanguageCode == null) {
            reportError(text, sourceLanguage, targetLanguage, new IllegalArgumentException("The sourceLanguage is not supported."));
            return;
        }

        if (targetLanguageCode == null) {
            reportError(text, sourceLanguage, targetLanguage, new IllegalArgumentException("The targetLanguage is not supported."));
            return;
        }

        // prepared stays true only when the source model is present; both missing models are
        // requested in one call, e.g. fr to de with neither downloaded starts two downloads and
        // reports 'not ready'.
        boolean prepared = true;
        if (isModelMissing(sourceLanguageCode)) {
            downloadModel(sourceLanguageCode);
            prepared = false;
        }

        if (isModelMissing(targetLanguageCode)) {
            // Any branch that started a download skips translation and falls through to the 'not
            // ready' error at the end.
            downloadModel(targetLanguageCode);

        } else if (prepared) {
            Logger.info(TAG, "Translate ==> Start translating from " + sourceLanguageCode + " to " + targetLanguageCode);

            // Latency covers the on-demand model check in translateWithModel plus the translation
            // itself.
            final long startTime = SystemClock.elapsedRealtime();
            translateWithModel(sourceLanguageCode, targetLanguageCode, text).addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    long latencyMs = SystemClock.elapsedRealtime() - startTime;
                    if (task.isSuccessful()) {
                        Logger.info(TAG, "Translate ==> Translated successfully. (" + latencyMs + " ms)");
                        Logger.debug(TAG, "Translate ==> Translated result:" + task.getResult());

                        reportResult(text, sourceLanguage, targetLanguage, task.getResult(), null, latencyMs);
                    } else {
                        Logger.info(TAG, "Translate ==> Translated failed." + task.getException());
                        reportError(text, sourceLanguage, targetLanguage, task.getException());
                    }

                    // Runs after both success and failure, moving the pair to the most recent end
                    // of the list, then re-reads the downloaded models.
                    updateRecentModels(sourceLanguageCode, targetLanguageCode);
                    refreshModels();
                }
            });
            return;
        }

        reportError(text, sourceLanguage, targetLanguage, new IllegalArgumentException("The language model is not ready."));
    }

    /**
     * Resolves to the source tag for translate: the identifier's answer, or the top ranked
     * candidate when that answer is 'und' or the call fails.
     */
    public Task<String> identifyLanguage(String text) {
        final long startTime = SystemClock.elapsedRealtime();
        return languageIdentifier.identifyLanguage(text)
                .continueWithTask(new Continuation<String, Task<String>>() {
                    @Override
                    public Task<String> then(Task<String> task) {
                        long latencyMs = SystemClock.elapsedRealtime() - startTime;
                        if (task.isSuccessful()) {
                            Logger.info(TAG, "Translate ==> Identify language: " + task.getResult() + " (" + latencyMs + "ms)");
                            if ("und".equalsIgnoreCase(task.getResult())) {
                                return detectPossibleLanguages(text);
                            }

                            return Tasks.forResult(task.getResult());
                        } else {
                            Logger.info(TAG, "Translate ==> Can't identify language.");
                            // A failed identification is retried through the candidate list rather
                            // than reported directly; that second call's failure or cancel then
                            // decides the outcome.
                            return detectPossibleLanguages(text);
                        }
                    }
                });

    }

    /**
     * Ranks the identifier's candidate languages by confidence and resolves to the best tag, or
     * fails or cancels when none is usable.
     */
    private Task<String> detectPossibleLanguages(String text) {
        return languageIdentifier.identifyPossibleLanguages(text)
                .continueWithTask(new Continuation<List<IdentifiedLanguage>, Task<String>>() {
                    @Override
                    public Task<String> then(Task<List<IdentifiedLanguage>> task) {
                        if (task.isSuccessful()) {
                            IdentifiedLanguage firstLanguage = null;
                            if (task.getResult() != null) {
                                // Sorted on a copy so the task's own result list is left
                                // untouched.
                                List<IdentifiedLanguage> languageList = new ArrayList<>(task.getResult());
                                Collections.sort(languageList, languageOrder);

                                firstLanguage = languageList.get(0);
                            }

                            // An absent answer or a top candidate of 'und' resolves without a
                            // language instead of passing 'und' on as a source.
                            if (firstLanguage == null || "und".equalsIgnoreCase(firstLanguage.getLanguageTag())) {
                                if (task.getException() != null) {
                                    return Tasks.forException(task.getException());
                                }

                                return Tasks.forCanceled();
                            }

                            Logger.info(TAG, "Translate ==> Identify possible language: " + firstLanguage);
                            return Tasks.forResult(firstLanguage.getLanguageTag());

                        } else {
                            if (task.getException() != null) {
                                Logger.warn(TAG, "Translate ==> Can't identify possible language.");
                                return Tasks.forException(task.getException());
                            } else {
                                Logger.warn(TAG, "Translate ==> Identify possible language tasks that have been cancelled.");
                                return Tasks.forCanceled();
                            }
                        }
                    }
                });
    }

    private Task<String> translateWithModel(String sourceLanguage, String targetLanguage, final String text) {
        final TranslatorOptions key = new TranslatorOptions.Builder()
                .setSourceLanguage(sourceLanguage)
                .setTargetLanguage(targetLanguage)
                .build();

        Translator model = translatorCache.get(key);
        // Ensures the pair's model is present over Wi-Fi before translating; a failure or cancel
        // is passed through so translateText reports it.
        return model.downloadModelIfNeeded(downloadConditions()).continueWithTask(new Continuation<Void, Task<String>>() {
            @Override
            public Task<String> then(Task<Void> task) {
                if (task.isSuccessful()) {
                    // Fetched again by the same key; if the entry was dropped meanwhile, create
                    // builds a fresh translator instead of reusing the closed one.
                    Translator translator = translatorCache.get(key);
                    return translator.translate(text);
                } else {
                    if (task.getException() != null) {
                        return Tasks.forException(task.getException());
                    } else {
                        return Tasks.forCanceled();
                    }
                }
            }
        });
    }

    /**
     * Asynchronously reloads the downloaded translation models; availableModels and recentModels
     * change only when the query succeeds.
     */
    public void refreshModels() {
        modelManager.getDownloadedModels(TranslateRemoteModel.class).addOnSuccessListener(new OnSuccessListener<Set<TranslateRemoteModel>>() {
            @Override
            public void onSuccess(Set<TranslateRemoteModel> modelIdentifiers) {
                // The set is replaced, not merged, so deleted models disappear from it.
                availableModels.clear();
                for (TranslateRemoteModel model : modelIdentifiers) {
                    availableModels.add(model.getLanguage());
                }

                // With no stored history, the list is seeded from the downloaded languages in set
                // iteration order.
                if (recentModels.isEmpty()) {
                    recentModels.addAll(availableModels);
                } else if (recentModels.size() != availableModels.size()) {
                    for (TranslateRemoteModel model : modelIdentifiers) {
                        String language = model.getLanguage();
                        if (!recentModels.contains(language)) {
                            recentModels.add(0, language);
                        }
                    }
                }

                Logger.info(TAG, "Translate ==> The available models:" + availableModels);
            }
        });
    }

    /**
     * Synchronized because it reads, trims and persists recentModels as one step.
     */
    private synchronized void updateRecentModels(String... models) {
        // Removing before appending moves an existing language to the end instead of duplicating
        // it; for a source fr and target de, both end up last in that order.
        for (String model : models) {
            recentModels.remove(model);
            recentModels.add(model);
        }

        // With seven entries diff is 1, so the oldest language is dropped from the list and its
        // downloaded model deleted.
        int diff = recentModels.size() - MAX_MODEL_ITEMS;
        if (diff > 0) {
            List<String> expiredModels = new ArrayList<>(recentModels.subList(0, diff));
            recentModels.removeAll(expiredModels);

            for (String language : expiredModels) {
                // Empty entries, such as those split from a stored string with adjacent commas,
                // leave the list without a delete request.
                if (!TextUtils.isEmpty(language)) {
                    deleteModel(language);
                }
            }
        }

        // Stored after every update, so loadRecentModels can restore the order on the next run.
        PrefsStore.putString(RECENT_MODELS_KEY, TextUtils.join(",", recentModels));
    }

    public void loadRecentModels() {
        String storedModels = PrefsStore.getString(RECENT_MODELS_KEY, null);
        if (!TextUtils.isEmpty(storedModels)) {
            // Restored entries are appended to whatever the list already holds; the refresh then
            // syncs availableModels and may add downloaded languages missing from the list.
            recentModels.addAll(Arrays.asList(storedModels.split(",")));
        }
        refreshModels();
    }

    private void downloadModel(final String language) {
        Task<Void> currentTask = downloadTasks.get(language);
        // A recorded task that is not canceled means a download for this language is already in
        // flight, so repeated translations don't start duplicates.
        if (currentTask != null && !currentTask.isCanceled()) {
            return;
        }

        final long startTime = SystemClock.elapsedRealtime();
        Logger.info(TAG, "Translate ==> Start download language model: " + language);

        TranslateRemoteModel identifier = new TranslateRemoteModel.Builder(language).build();
        Task<Void> task = modelManager.download(identifier, downloadConditions())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            long latencyMs = SystemClock.elapsedRealtime() - startTime;

                            Logger.info(TAG, "Translate ==> Language model downloaded successfully: " + language + " (" + latencyMs + " ms)");
                            // The entry is cleared on both outcomes so a later request can retry
                            // the download; only success triggers the refresh that makes the model
                            // count as available.
                            downloadTasks.remove(language);
                            refreshModels();
                        } else {
                            Logger.warn(TAG, "Translate ==> Language model download failed." + task.getException());
                            downloadTasks.remove(language);
                        }
                    }
                });

        // Registered after the listener is attached; that listener removes it again on completion.
        downloadTasks.put(language, task);
    }

    private void deleteModel(final String language) {
        TranslateRemoteModel identifier = new TranslateRemoteModel.Builder(language).build();
        modelManager.deleteDownloadedModel(identifier).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // Only a successful delete refreshes availableModels; a failed delete leaves the
                // model counted as available.
                if (task.isSuccessful()) {
                    Logger.info(TAG, "Translate ==> Language model delete successfully: " + language);
                    refreshModels();
                }
            }
        });
    }

    private boolean isModelMissing(String language) {
        // An empty set, including before any refresh has finished, counts every language as
        // missing.
        if (availableModels.isEmpty()) {
            return true;
        }

        return !availableModels.contains(language);
    }

    private String baseLanguage(String language) {
        // Keeps only the part before the first hyphen: 'en-US' becomes 'en' and 'zh-Hant-TW'
        // becomes 'zh'; a tag without a hyphen is returned unchanged.
        if (language.contains("-")) {
            return language.split("-")[0];
        }
        return language;
    }

    private static DownloadConditions downloadConditions() {
        // Both download paths use these conditions, so models are fetched only over Wi-Fi.
        return new DownloadConditions.Builder().requireWifi().build();
    }

    private void reportError(String text, String sourceLanguage, String targetLanguage, Exception exception) {
        // A latency of -1 marks an outcome without a measured translation.
        reportResult(text, sourceLanguage, targetLanguage, null, exception, -1L);
    }

    private void reportResult(String text, String sourceLanguage, String targetLanguage, String result, Exception exception, long latencyMs) {
        final LogEntry logEntry = new LogEntry();
        logEntry.setText(text);
        logEntry.setResult(result);
        logEntry.setSourceLanguage(sourceLanguage);
        logEntry.setTargetLanguage(targetLanguage);
        logEntry.setError(exception);

        // The listener is optional; the analytics step below still runs without it.
        if (resultListener != null) {
            resultListener.onResult(logEntry);
        }


        // Analytics receives only entries the LogEntry itself marks as reportable.
        if (logEntry.shouldReport()) {
            AnalyticsLogger.log(KIT_TYPE, logEntry, latencyMs);
        }
    }

}
