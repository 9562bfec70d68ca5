/*
 * Contract for one startup step: only startup must be implemented, and postInit and shutdown
 * default to doing nothing.
 */
package ch.schiller.semaft.init;

@FunctionalInterface
public interface IInitializer {
  void startup() throws InitException;

  default void postInit() {

  }

  default void shutdown() {

  }
}
