package ch.schiller.semaft.settings.importexport;

/**
 * Controls whether files are imported, and whether automatically or manually.
 */
public enum EImportMode {

	/**
	 * Import disabled - no files are imported.
	 */
	Disabled,

	/**
	 * Files are imported automatically.
	 */
	Automatic,

	/**
	 * Imports have to be initiated manually.
	 */
	Manual
}
