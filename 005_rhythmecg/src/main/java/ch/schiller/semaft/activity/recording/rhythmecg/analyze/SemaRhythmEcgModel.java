package ch.schiller.semaft.activity.recording.rhythmecg.analyze;

public interface SemaRhythmEcgModel {
}
