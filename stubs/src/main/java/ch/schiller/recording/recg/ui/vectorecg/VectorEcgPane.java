package ch.schiller.recording.recg.ui.vectorecg;

// Stand-in for the missing library type ch.schiller.recording.recg.ui.vectorecg.VectorEcgPane, written from its callers.
public class VectorEcgPane {
}
