package ch.schiller.ecg.fileformat.sema;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.sema.SemaFileImporter, written from its callers.
public class SemaFileImporter {
}
