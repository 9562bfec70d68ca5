package ch.schiller.ecg.dataprocessor.pipe;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.pipe.DataPipeBuilder, written from its callers.
public class DataPipeBuilder {
}
