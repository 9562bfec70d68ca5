package ch.schiller.semaft.activity.importexport.imp;

public interface ImportFile {
}
