package ch.schiller.recording.saecg;

// Stand-in for the missing library type ch.schiller.recording.saecg.ISaEcgModel, written from its callers.
public interface ISaEcgModel {
}
