/*
 * Fills the PDF analysis model with patient, visit and recording data taken from the parameter
 * start model's PDF recording, then clears that recording.
 */
package ch.schiller.semaft.app.statemachine.parameterstart;

import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.semaft.activity.parameterstart.ParameterStartModel;
import ch.schiller.semaft.recording.analyze.pdf.SemaPdfModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

/**
 * Converter instance to transform model from a {@link ParameterStartModel} to
 * a {@link SemaPdfModel}.
 */
public class ParamStartToAnalyzePdfConverter implements IActivityModelConverter<ParameterStartModel, SemaPdfModel> {

	@Override
	public void convert(ParameterStartModel inputDataModel, SemaPdfModel outputDataModel) {
		// The property is read three times. All three calls see the same recording only because
		// nothing sets it in between. A null recording throws NullPointerException here.
		outputDataModel.fillModelWithPatientData(inputDataModel.pdfRecordingProperty().get().getVisit().getPatient());
		outputDataModel.fillModelWithVisitData(inputDataModel.pdfRecordingProperty().get().getVisit());
		outputDataModel.fillModelWithRecordingData(inputDataModel.pdfRecordingProperty().get());
		inputDataModel.pdfRecordingProperty().set(null); // reset pdf recording context
	}
}
