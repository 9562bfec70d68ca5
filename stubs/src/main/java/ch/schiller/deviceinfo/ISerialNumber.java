package ch.schiller.deviceinfo;

// Replacement for the missing library type ch.schiller.deviceinfo.ISerialNumber, written from its callers.
public interface ISerialNumber
{
    String getAsString();

    String getSequenceNumberAsString();

    int getSequenceNumber();

    String getNumberGroupAsString();

    int getNumberGroup();
}
