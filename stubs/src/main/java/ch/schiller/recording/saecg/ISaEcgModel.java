package ch.schiller.recording.saecg;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.fileformat.spi.model.SaEcgData;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.recording.model.IVisitModel;
import ch.schiller.ui.interpretationeditor.IInterpretationEditorModel;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;

// Replacement for the missing library type ch.schiller.recording.saecg.ISaEcgModel, written from its callers: the
// data model of a signal-averaged ECG: patient, visit, recording and interpretation plus the averaged and filtered
// X, Y, Z leads, their measurements and the display scales.
public interface ISaEcgModel extends IPatientModel, IVisitModel, IRecordingModel, IInterpretationEditorModel
{
    ObjectProperty<ELeadConfiguration> leadConfigProperty();
    ObjectProperty<IImmutableSampleList2D> averageDataProperty();
    ObjectProperty<IImmutableSampleList2D> filteredDataProperty();
    ObjectProperty<IImmutableMeasurementSet> measurementsProperty();
    ObjectProperty<ISignal> masterleadProperty();
    BooleanProperty polarityProperty();
    ObjectProperty<EWaveWidgetAmplitude> averageAmplitudeProperty();
    ObjectProperty<EWaveWidgetSpeed> averageSpeedProperty();
    ObjectProperty<EWaveWidgetAmplitude> filteredAmplitudeProperty();
    ObjectProperty<EWaveWidgetSpeed> filteredSpeedProperty();
    ObjectProperty<EWaveWidgetAmplitude> magnitudeAmplitudeProperty();
    ObjectProperty<EWaveWidgetSpeed> magnitudeSpeedProperty();
    void fillModelWithSaEcgData(SaEcgData saEcgData);
    SaEcgData fillSaEcgDataWithModel(SaEcgData saEcgData);
}
