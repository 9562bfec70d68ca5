/*
 * Lists the three file formats a recording can be exported in.
 */
package ch.schiller.semaft.activity.importexport.exp;

public enum EExportFormat {
	Sema3, 
	Dicom, 
	Aecg;
}
