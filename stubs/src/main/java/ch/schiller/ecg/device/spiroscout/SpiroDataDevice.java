package ch.schiller.ecg.device.spiroscout;

// Stand-in for the missing library type ch.schiller.ecg.device.spiroscout.SpiroDataDevice, written from its callers.
public class SpiroDataDevice {
}
