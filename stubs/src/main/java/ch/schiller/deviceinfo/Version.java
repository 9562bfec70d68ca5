package ch.schiller.deviceinfo;

// Stand-in for the missing library type ch.schiller.deviceinfo.Version, written from its callers.
public class Version {
}
