package ch.schiller.semaft.activity.importexport.imp;

public class ImportFileResult {
}
