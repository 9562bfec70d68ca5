package ch.schiller.reporting;

// Stand-in for the missing library type ch.schiller.reporting.IPdfGenerator, written from its callers.
public interface IPdfGenerator {
}
