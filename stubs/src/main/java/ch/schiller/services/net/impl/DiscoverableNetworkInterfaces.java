package ch.schiller.services.net.impl;

// Stand-in for the missing library type ch.schiller.services.net.impl.DiscoverableNetworkInterfaces, written from its callers.
public class DiscoverableNetworkInterfaces {
}
