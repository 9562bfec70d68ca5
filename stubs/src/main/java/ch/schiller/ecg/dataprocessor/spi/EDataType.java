package ch.schiller.ecg.dataprocessor.spi;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.spi.EDataType, written from its callers.
public enum EDataType {
}
