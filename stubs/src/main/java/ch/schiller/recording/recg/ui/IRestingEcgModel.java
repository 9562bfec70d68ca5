package ch.schiller.recording.recg.ui;

// Stand-in for the missing library type ch.schiller.recording.recg.ui.IRestingEcgModel, written from its callers.
public interface IRestingEcgModel {
}
