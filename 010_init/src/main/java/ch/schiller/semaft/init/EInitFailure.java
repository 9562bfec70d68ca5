/*
 * Names the startup failures that an InitException carries, each turned into its translated
 * message.
 */
package ch.schiller.semaft.init;

public enum EInitFailure {
  ApplicationAlreadyRunning,
  LoggingInitFailed,
  DatabaseUpdateFailed,
  ProgramDataFolderFailure,
  UnsupportedOperationSystem,
  Unknown
}
