package ch.schiller.semaft.settings.importexport;

/**
 * Selects the file format import reads; Disabled turns import off.
 */
public enum EImportInterface {

	/**
	 * No import interface selected - import disabled.
	 */
	Disabled,

	/** Import files in GDT normed format */
	GDT,

	/** Import files in Sema2 format */
	Sema2,

	/**
	 * Import files in the SEMA XML format.
	 */
	SemaXML
}
