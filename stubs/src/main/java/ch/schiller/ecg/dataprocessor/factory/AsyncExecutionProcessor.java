package ch.schiller.ecg.dataprocessor.factory;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.factory.AsyncExecutionProcessor, written from its callers.
public class AsyncExecutionProcessor {
}
