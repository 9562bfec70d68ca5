package ch.schiller.semaft.activity.importexport;

public class ImportExportRenderer<T> {
}
