package ch.schiller.semaft.activity.recording.restingecg.acquire;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.semaft.recording.RecordingInfoNode;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;

public class RestingRecorderInfo extends RecordingInfoNode<RestingRecorderModel> {

  public RestingRecorderInfo(RestingRecorderModel dataModel) {
    super(dataModel,
        createLeadConfigBinding(dataModel),
        null
    );
  }

  /**
   * Recomputed when the recording type or a submodel's lead configuration changes. The submodel's lead configuration is read at
   * that moment. Types other than RestingECG and RestingRhythm yield UNDEFINED.
   */
  private static ObjectBinding<ELeadConfiguration> createLeadConfigBinding(RestingRecorderModel dataModel) {
    return Bindings.createObjectBinding(()->{
      switch (dataModel.recordingTypeProperty().get()) {
        case RestingECG:
          return dataModel.getRestingEcgModel().leadconfigProperty().get();
        case RestingRhythm:
          return dataModel.getRhythmEcgModel().leadconfigProperty().get();
        default:
          return ELeadConfiguration.UNDEFINED;
      }
    }, dataModel.recordingTypeProperty(),
        dataModel.getRestingEcgModel().leadconfigProperty(),
        dataModel.getRhythmEcgModel().leadconfigProperty());
  }
}
