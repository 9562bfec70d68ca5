package ch.schiller.ecg.fileformat.dicom;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.dicom.DicomFileWriter, written from its callers.
public class DicomFileWriter {
}
