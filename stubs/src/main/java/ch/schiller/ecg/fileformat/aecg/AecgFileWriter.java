package ch.schiller.ecg.fileformat.aecg;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.aecg.AecgFileWriter, written from its callers.
public class AecgFileWriter {
}
