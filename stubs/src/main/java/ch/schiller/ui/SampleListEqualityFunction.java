package ch.schiller.ui;

// Stand-in for the missing library type ch.schiller.ui.SampleListEqualityFunction, written from its callers.
public class SampleListEqualityFunction {
}
