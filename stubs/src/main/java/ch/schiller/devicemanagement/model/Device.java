package ch.schiller.devicemanagement.model;

// Stand-in for the missing library type ch.schiller.devicemanagement.model.Device, written from its callers.
public class Device {
}
