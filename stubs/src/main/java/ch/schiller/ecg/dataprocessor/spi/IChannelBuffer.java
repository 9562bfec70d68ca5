package ch.schiller.ecg.dataprocessor.spi;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.spi.IChannelBuffer, written from its callers.
public interface IChannelBuffer {
}
