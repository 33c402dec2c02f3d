package app.session;

/**
 * Listener of a session; DefaultListener is the one that reacts to nothing.
 */
interface SessionListener {
}
