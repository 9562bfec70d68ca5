/*
 * Names the six views of the spirometry analysis activity as workflow view types, with keys built
 * from class and constant name and translated display names.
 */
package ch.schiller.semaft.activity.recording.spirometry.analyze;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

public enum ESpirometryAnalyzeViews implements ViewType {
    FvcView,
    SvcView,
    MvvView,
    MeasurementsView,
    RecordingDetailView,
    PdfView;

    @Override
    public String getKey() {
        return ESpirometryAnalyzeViews.class.getSimpleName() + "." + name();
    }

    @Override
    public String getDisplayName() {
        return EnumTranslator.translate(this);
    }

}
