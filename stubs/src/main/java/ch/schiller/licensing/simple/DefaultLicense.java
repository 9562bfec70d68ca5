package ch.schiller.licensing.simple;

// Stand-in for the missing library type ch.schiller.licensing.simple.DefaultLicense, written from its callers.
public class DefaultLicense {
}
