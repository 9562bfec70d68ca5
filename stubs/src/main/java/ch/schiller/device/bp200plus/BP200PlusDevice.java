package ch.schiller.device.bp200plus;

// Stand-in for the missing library type ch.schiller.device.bp200plus.BP200PlusDevice, written from its callers.
public class BP200PlusDevice {
}
