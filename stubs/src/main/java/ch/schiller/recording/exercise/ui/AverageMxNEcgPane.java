package ch.schiller.recording.exercise.ui;

// Stand-in for the missing library type ch.schiller.recording.exercise.ui.AverageMxNEcgPane, written from its callers.
public class AverageMxNEcgPane {
}
