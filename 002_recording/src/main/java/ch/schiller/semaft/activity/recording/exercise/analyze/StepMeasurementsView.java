/*
 * Shows a table of measurements for the current exercise step, with a step browser and an
 * interpretation editor above it. onCreate builds the header and a MeasurementTable. The table's
 * lead order, lead configuration and measurements are bound, through bindWhenDisplayed, to the
 * lead-order setting and the shared SemaExerciseEcgModel. The browser's actions and onResume both
 * move the model's start time. The view disables itself while no step has a measurement for any
 * displayed lead.
 */
package ch.schiller.semaft.activity.recording.exercise.analyze;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadMeasurement;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.fx.components.ContentSplitPane;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.IInterpretationEditorView;
import ch.schiller.recording.exercise.ExerciseStepModel;
import ch.schiller.recording.exercise.ui.StepBrowser;
import ch.schiller.recording.recg.ui.MeasurementTable;
import ch.schiller.semaft.settings.ecg.EcgGeneralSettings;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.ui.contentheader.ContentHeader;
import ch.schiller.ui.interpretationeditor.InterpretationEditor;
import ch.schiller.ui.interpretationeditor.InterpretationTemplate;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.layout.Region;

public class StepMeasurementsView extends ActivityView implements IInterpretationEditorView {

    /**
     * Both lists start empty and are passed to the InterpretationEditor in onCreate. The getters
     * return these same instances, so text blocks or templates a caller adds reach the editor.
     */
    private final ObservableList<ITextBlock> textBlocks = FXCollections.observableArrayList();
    private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();
    private final SemaExerciseEcgModel exerciseEcgModel;

    public StepMeasurementsView(
            final Navigator navigator,
            final ViewType viewType,
            final SemaExerciseEcgModel exerciseEcgModel) {

        super(navigator, viewType, ESchillerIcon.STEPVIEW_TABLE.createIconLabel());
        this.exerciseEcgModel = exerciseEcgModel;
        // The binding has two dependencies: the step model list and the lead configuration.
        // isViewDisabled is re-evaluated only when one of them changes.
        disableProperty().bind(
                Bindings.createBooleanBinding(this::isViewDisabled, exerciseEcgModel.getStepModels(), exerciseEcgModel.leadconfigProperty()));
    }

    @Override
    public ObservableList<ITextBlock> getTextBlocks() {

        return textBlocks;
    }

    @Override
    public ObservableList<InterpretationTemplate> getTemplates() {

        return templates;
    }

    @Override
    protected Region onCreate() {

        final StepBrowser stepBrowser = new StepBrowser(this.exerciseEcgModel.getStepModel());
        // Browsing does not change the step directly. It writes the previous or next step's start
        // time into the model's startTimeProperty, the same property the other step views in this
        // package set.
        stepBrowser.setBrowsePreviousAction(e -> {
            this.exerciseEcgModel.startTimeProperty().set(
                    this.exerciseEcgModel.getStepModel().getStartTimeForPreviousStep());
        });
        stepBrowser.setBrowseNextAction(e -> {
            this.exerciseEcgModel.startTimeProperty().set(this.exerciseEcgModel.getStepModel().getStartTimeForNextStep());
        });
        register(stepBrowser);

        final InterpretationEditor interpretationEditor = new InterpretationEditor(this.textBlocks, this.templates, this.exerciseEcgModel,
                SemaRegionalSettings.DATE_FORMAT, SemaRegionalSettings.TIME_FORMAT);
        register(interpretationEditor);

        final MeasurementTable measurementTable = new MeasurementTable();
        bindWhenDisplayed(measurementTable.leadOrderProperty(), EcgGeneralSettings.LEAD_ORDER);
        bindWhenDisplayed(measurementTable.leadConfigProperty(), this.exerciseEcgModel.leadconfigProperty());
        bindWhenDisplayed(measurementTable.measurementsProperty(), this.exerciseEcgModel.getStepModel()
                .measurementsProperty());

        final ContentHeader contentHeader = new ContentHeader();
        contentHeader.getNodes().addAll(stepBrowser, interpretationEditor);
        return new ContentSplitPane(contentHeader, measurementTable);
    }

    @Override
    public void onResume() {

        super.onResume();
        // apply the start time passed in from another view, if any
        if (this.exerciseEcgModel.getNextViewStartTime() != null) {
            exerciseEcgModel.startTimeProperty().set(this.exerciseEcgModel.getNextViewStartTime());
            exerciseEcgModel.setNextViewStartTime(null);
        }
    }

    /**
     * Returns true (disabled) when the lead configuration is UNDEFINED. It also returns true when
     * no step has a non-empty measurement set containing a measurement for any pair of
     * MeasurementTable.LEAD_MEASUREMENTS entry and configured lead signal. Example: with two
     * steps, the first with null measurements is skipped. If the second holds a measurement for
     * one pair's mapped signal, the method returns false at the first match.
     */
    private boolean isViewDisabled() {

        // enabled only if some step has a measurement for one of the displayed leads
        if (this.exerciseEcgModel.leadconfigProperty().get() == ELeadConfiguration.UNDEFINED) {
            return true;
        }
        for (final ExerciseStepModel step : exerciseEcgModel.getStepModels()) {
            if (step.measurementsProperty().get() != null && !step.measurementsProperty().get().isEmpty()) {
                for (final ELeadMeasurement lm : MeasurementTable.LEAD_MEASUREMENTS) {
                    // The signals come from the current lead configuration in the order given by
                    // the LEAD_ORDER setting.
                    for (final ISignal signal : exerciseEcgModel.leadconfigProperty().get().getSignals(EcgGeneralSettings.LEAD_ORDER.get())) {
                        // Measurements are looked up by the signal that getSignalForLead derives
                        // from the lead measurement and the displayed lead, not by the lead
                        // itself.
                        final ISignal measSignal = lm.getSignalForLead(signal);
                        if (step.measurementsProperty().get().containsMeasurementFor(measSignal)) {
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }
}
