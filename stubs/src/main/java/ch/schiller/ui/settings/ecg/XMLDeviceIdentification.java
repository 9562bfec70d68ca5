package ch.schiller.ui.settings.ecg;

// Stand-in for the missing library type ch.schiller.ui.settings.ecg.XMLDeviceIdentification, written from its callers.
public class XMLDeviceIdentification {
}
