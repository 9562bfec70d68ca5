package ch.schiller.licensing.simple;

// Stand-in for the missing library type ch.schiller.licensing.simple.ILicense, written from its callers.
public interface ILicense {
}
