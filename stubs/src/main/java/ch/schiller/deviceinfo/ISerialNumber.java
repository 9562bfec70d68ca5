package ch.schiller.deviceinfo;

// Stand-in for the missing library type ch.schiller.deviceinfo.ISerialNumber, written from its callers.
public interface ISerialNumber {
}
