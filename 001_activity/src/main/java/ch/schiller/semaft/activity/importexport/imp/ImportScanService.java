package ch.schiller.semaft.activity.importexport.imp;

public class ImportScanService {
}
