package ch.schiller.semaft.app.statemachine.worklist.recorder;

import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.semaft.activity.recording.spirometry.acquire.svc.SpirometrySvcRecorderModel;
import ch.schiller.semaft.activity.worklist.recorder.WorklistRecorderModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public final class WorklistRecorderToSpirometrySvcRecorderConverter
   implements
      IActivityModelConverter<WorklistRecorderModel, SpirometrySvcRecorderModel>
{

   @Override
   public void convert(final WorklistRecorderModel inputDataModel, final SpirometrySvcRecorderModel outputDataModel)
   {
      // reset the model to a well defined state
      outputDataModel.reset();

      // initialize the model with the spirometry pre data held by the worklist recorder model
      final SpirometryData preData = inputDataModel.spirometryPreDataProperty().get();
      // The fill runs after reset and before the step type is set, so Post_SVC replaces any step
      // type set while filling.
      outputDataModel.fillModelWithSpirometryData(preData);

      // make sure that the StepType is correct
      outputDataModel.stepTypeProperty().set(ESpirometryStepType.Post_SVC);

      // The pre data is handed over only once: clearing it after reading means a later conversion
      // receives null.
      inputDataModel.spirometryPreDataProperty().set(null);
   }

}
