package ch.schiller.ecg.dataprocessor.lqm.factory;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.lqm.factory.LQMProcessor, written from its callers.
public class LQMProcessor {
}
