package ch.schiller.ecg.dataprocessor.spi;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.spi.IAcquisitionContext, written from its callers.
public interface IAcquisitionContext {
}
