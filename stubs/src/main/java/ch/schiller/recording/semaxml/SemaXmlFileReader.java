package ch.schiller.recording.semaxml;

// Stand-in for the missing library type ch.schiller.recording.semaxml.SemaXmlFileReader, written from its callers.
public class SemaXmlFileReader {
}
