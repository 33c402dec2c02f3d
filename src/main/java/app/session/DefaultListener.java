/*
 * Session listener whose constructor ignores the given context and adds no behavior of its own.
 */
package app.session;

final class DefaultListener implements SessionListener {
  DefaultListener(SessionContext param) {
  }
}
