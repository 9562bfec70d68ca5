package ch.schiller.recording.recg.ui;

// Stand-in for the missing library type ch.schiller.recording.recg.ui.EtmSportPane, written from its callers.
public class EtmSportPane {
}
