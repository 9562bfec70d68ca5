package ch.schiller.recording.model;

// Replacement for the missing library type ch.schiller.recording.model.PdfModel, written from its callers:
// the patient, visit and recording of a stored PDF, each part held by its own model.
public class PdfModel extends AbstractPatientVisitRecordingModel implements IPdfModel
{
    @Override
    public boolean isDirty()
    {
        return getPatientModel().isDirty() || getVisitModel().isDirty() || getRecordingModel().isDirty();
    }
}
