package ch.schiller.ecg.device.streamer;

// Stand-in for the missing library type ch.schiller.ecg.device.streamer.StreamerDeviceFactory, written from its callers.
public class StreamerDeviceFactory {
}
