package ch.schiller.semaft.activity.importexport;

/**
 * State of a {@link ImportExportFile}.
 */
public enum EImportExportState {
  /**
   * Files start as Ready. Ready is drawn without an icon, and each other state has its own icon.
   */
  Ready, Processing, Error, Done
}
