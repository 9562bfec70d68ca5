package ch.schiller.semaft.activity.recording.spirometry.analyze;

public interface SemaSpirometryModel {
}
