package app.session;

/**
 * What a session hands to its listener when the listener is made.
 */
interface SessionContext {
}
