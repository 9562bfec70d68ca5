package ch.schiller.ecg.dataprocessor.spdi.impl;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.spdi.impl.SPDINative, written from its callers.
public class SPDINative {
}
