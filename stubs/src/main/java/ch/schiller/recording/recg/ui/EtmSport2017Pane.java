package ch.schiller.recording.recg.ui;

// Stand-in for the missing library type ch.schiller.recording.recg.ui.EtmSport2017Pane, written from its callers.
public class EtmSport2017Pane {
}
