package ch.schiller.ecg.device.ms12;

// Stand-in for the missing library type ch.schiller.ecg.device.ms12.MS12Device, written from its callers.
public class MS12Device {
}
