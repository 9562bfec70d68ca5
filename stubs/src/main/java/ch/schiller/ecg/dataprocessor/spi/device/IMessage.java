package ch.schiller.ecg.dataprocessor.spi.device;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.spi.device.IMessage, written
// from its callers: a message a device sends on its own (e.g. a key was pressed).
public interface IMessage
{
    String getMessageType();
}
