package ch.schiller.ecg.device.spiroscout.impl;

// Stand-in for the missing library type ch.schiller.ecg.device.spiroscout.impl.SpiroScoutUsbDeviceFactory, written from its callers.
public class SpiroScoutUsbDeviceFactory {
}
