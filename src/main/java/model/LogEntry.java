/*
 * Mutable record filled through setters as a translation runs. Success depends only on error being
 * null, so an entry with neither result nor error set counts as a success.
 */
package model;

/**
 * One translation: the text, languages, and either the translated result or the error.
 */
public class LogEntry {
    private String text;
    private String sourceLanguage;
    private String targetLanguage;
    private String result;
    private Exception error;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSourceLanguage() {
        return sourceLanguage;
    }

    public void setSourceLanguage(String sourceLanguage) {
        this.sourceLanguage = sourceLanguage;
    }

    public String getTargetLanguage() {
        return targetLanguage;
    }

    public void setTargetLanguage(String targetLanguage) {
        this.targetLanguage = targetLanguage;
    }

    /** The translated text. */
    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public Exception getError() {
        return error;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    /**
     * result is not looked at, so a success may still carry a null result.
     */
    public boolean isSuccess() {
        return error == null;
    }

    /**
     * Only successes are logged by the engine that made them: a failed local translation is
     * retried on the server, which logs the outcome.
     */
    public boolean shouldReport() {
        return isSuccess();
    }
}
