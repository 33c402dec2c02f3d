// Stand-in for ML Kit's com.google.mlkit.nl.translate.Translator (not served here).
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;

import java.io.Closeable;

/**
 * Translates by marking the text as the stand-in's: "[fr] text" for target fr. Its models
 * download at once into the RemoteModelManager.
 */
public class Translator implements Closeable {
    private final TranslatorOptions options;

    Translator(TranslatorOptions options) {
        this.options = options;
    }

    public Task<Void> downloadModelIfNeeded(DownloadConditions conditions) {
        RemoteModelManager manager = RemoteModelManager.getInstance();
        // Its task is dropped: a test's failNextDownload is used up here, yet the returned task
        // succeeds, unlike ML Kit.
        manager.download(new TranslateRemoteModel.Builder(options.getSourceLanguage()).build(), conditions);
        return manager.download(new TranslateRemoteModel.Builder(options.getTargetLanguage()).build(), conditions);
    }

    public Task<String> translate(String text) {
        return Tasks.forResult("[" + options.getTargetLanguage() + "] " + text);
    }

    @Override
    public void close() {
    }
}
