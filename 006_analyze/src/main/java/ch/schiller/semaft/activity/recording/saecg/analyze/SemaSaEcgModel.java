package ch.schiller.semaft.activity.recording.saecg.analyze;

public interface SemaSaEcgModel {
}
