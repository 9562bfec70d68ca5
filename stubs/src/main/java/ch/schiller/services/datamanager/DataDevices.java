package ch.schiller.services.datamanager;

// Stand-in for the missing library type ch.schiller.services.datamanager.DataDevices, written from its callers.
public class DataDevices {
}
