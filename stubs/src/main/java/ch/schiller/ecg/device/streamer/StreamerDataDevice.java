package ch.schiller.ecg.device.streamer;

// Stand-in for the missing library type ch.schiller.ecg.device.streamer.StreamerDataDevice, written from its callers.
public class StreamerDataDevice {
}
