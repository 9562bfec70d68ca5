package ch.schiller.semaserver.util.impl;

// Stand-in for the missing library type ch.schiller.semaserver.util.impl.HttpsClientFactory, written from its callers.
public class HttpsClientFactory {
}
