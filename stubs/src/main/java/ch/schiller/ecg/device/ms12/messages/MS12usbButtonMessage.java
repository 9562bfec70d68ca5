package ch.schiller.ecg.device.ms12.messages;

// Stand-in for the missing library type ch.schiller.ecg.device.ms12.messages.MS12usbButtonMessage, written from its callers.
public class MS12usbButtonMessage {
}
