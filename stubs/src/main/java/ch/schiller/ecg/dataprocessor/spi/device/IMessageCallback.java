package ch.schiller.ecg.dataprocessor.spi.device;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.spi.device.IMessageCallback,
// written from its callers: receives the messages of a device.
@FunctionalInterface
public interface IMessageCallback
{
    void messageReceived(IMessage message);
}
