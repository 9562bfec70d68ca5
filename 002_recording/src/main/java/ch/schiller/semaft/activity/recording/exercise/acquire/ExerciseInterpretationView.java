package ch.schiller.semaft.activity.recording.exercise.acquire;

import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.fx.components.wavewidget.tool.ScaleChangeTool;
import ch.schiller.recording.exercise.acquire.AbstractLoadChangePane;
import ch.schiller.recording.exercise.acquire.BikeLoadChangePane;
import ch.schiller.recording.exercise.acquire.EBikeModel;
import ch.schiller.recording.exercise.acquire.ETreadmillModel;
import ch.schiller.recording.exercise.acquire.ExerciseEcgDataController;
import ch.schiller.recording.exercise.acquire.TreadmillLoadChangePane;
import ch.schiller.recording.ui.acquire.AbstractOnlineView;
import ch.schiller.recording.ui.acquire.IRecorderHeader;
import ch.schiller.semaft.recording.RecgTextBlockProvider;
import ch.schiller.semaft.settings.ecg.EcgOnlineDisplaySettings;
import ch.schiller.semaft.settings.exerciseecg.BicycleDeviceSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseScaleSettings;
import ch.schiller.semaft.settings.exerciseecg.TreadmillDeviceSettings;
import ch.schiller.semaft.settings.general.FontSettings;
import ch.schiller.semaft.settings.interpretation.InterpretationSettings;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.ui.interpretationeditor.InterpretationEditor;
import ch.schiller.ui.interpretationeditor.InterpretationTemplate;
import ch.schiller.ui.workflow.Navigator;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * The interpretation view for exercise recordings containing the interpretation editor and allowing the 
 * user to inspect a single signal and the exercise information while writing the interpretation.
 */
public final class ExerciseInterpretationView extends AbstractOnlineView {

	/** The controller holding all relevant data and models */
	private final ExerciseEcgDataController exerciseController;
	/** The information panel on the right side */
	private final ExerciseInfoPane dataPane;
	/** The single beat overview */
	private final SingleAveragePane singleAveragePane;
	/** The interpretation text area */
	private final InterpretationEditor interpretationEditor;
	/** The interpretation templates */
	private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();
	/** The textblock and acronym store */
	private final RecgTextBlockProvider textblockProvider;
	/** The scale tool shown in the side-bar */
	private ScaleChangeTool scaleChangeTool;
	/** The load change overlay shown on top of the online ECG */
	private AbstractLoadChangePane loadChangePane;

	/**
	 * Creates the view
	 *
	 * @param navigator the navigation instance
	 * @param header the recorder header
	 * @param exerciseController the controller
	 */
	public ExerciseInterpretationView(Navigator navigator, IRecorderHeader header,
	    ExerciseEcgDataController exerciseController) {
		// The two trailing flags are passed as false and true; this view is registered as the
		// InterpretationView step.
		super(navigator, EExerciseRecorderViews.InterpretationView, SchillerIconViewFactory
		    .createGlyph(ESchillerIcon.FILE_TEXT), header, false, true);
		this.exerciseController = exerciseController;
		this.dataPane = new ExerciseInfoPane(exerciseController);
		this.textblockProvider = new RecgTextBlockProvider();
		// The editor receives the templates list itself, which is still empty here and is only
		// filled in onResume.
		this.interpretationEditor = new InterpretationEditor(textblockProvider.getTextBlocks(), templates,
		    exerciseController.getDataModel(), SemaRegionalSettings.DATE_FORMAT, SemaRegionalSettings.TIME_FORMAT);
		this.interpretationEditor.showInterpretationBrowser(false);
		this.interpretationEditor.showValidateButton(false);
		this.singleAveragePane = new SingleAveragePane(exerciseController.getDataModel());
		register(dataPane);
		register(singleAveragePane);
		register(interpretationEditor);
	}

	@Override
	protected void initialize() {
		// Wrap the header and the editor into a VBox
		final VBox interpretationVBox = new VBox(interpretationEditor.getHeader(), interpretationEditor.getContent());
		interpretationVBox.getStyleClass().add("interpretation-vbox");
		interpretationVBox.setFillWidth(true);
		// The header keeps its preferred height while the editor content takes all remaining
		// vertical space.
		VBox.setVgrow(interpretationEditor.getHeader(), Priority.NEVER);
		VBox.setVgrow(interpretationEditor.getContent(), Priority.ALWAYS);
		getContentBox().getChildren().add(interpretationVBox);

		// Action bar side near the ECG
		rightNodeProperty().set(new VBox(dataPane, singleAveragePane));

		// Bind settings, this needs to update as well if the settings change while this screen is active!
		bindWhenDisplayed(getOnlineEcgView().backgroundColorProperty(),
		    EcgOnlineDisplaySettings.BACKGROUND_COLOR);
		bindWhenDisplayed(getOnlineEcgView().gridColorLightnessProperty(),
		    EcgOnlineDisplaySettings.GRID_COLOR_LIGHTNESS);
		bindWhenDisplayed(getOnlineEcgView().gridColorProperty(), EcgOnlineDisplaySettings.GRID_COLOR);
		bindWhenDisplayed(getOnlineEcgView().invertLightnessProperty(), EcgOnlineDisplaySettings.INVERT_LIGHTNESS_DELTA);
		bindWhenDisplayed(getOnlineEcgView().scaleColorProperty(), EcgOnlineDisplaySettings.TEXT_COLOR);
		bindWhenDisplayed(getOnlineEcgView().textColorProperty(), EcgOnlineDisplaySettings.TEXT_COLOR);
		bindWhenDisplayed(getOnlineEcgView().leadColorProperty(), EcgOnlineDisplaySettings.LEAD_LINE_COLOR_GOOD);
		bindWhenDisplayed(getOnlineEcgView().lineWidthProperty(), EcgOnlineDisplaySettings.LEAD_LINE_WIDTH);
		bindWhenDisplayed(goodColorProperty(), EcgOnlineDisplaySettings.LEAD_LINE_COLOR_GOOD);
		bindWhenDisplayed(mediumColorProperty(), EcgOnlineDisplaySettings.LEAD_LINE_COLOR_MEDIUM);
		bindWhenDisplayed(badColorProperty(), EcgOnlineDisplaySettings.LEAD_LINE_COLOR_BAD);

		final VBox toolBox = new VBox();
		toolBox.getStyleClass().add("recorder-sidebar");
		// Index 0 puts the sidebar before the interpretation box that was added to the content box
		// above.
		getContentBox().getChildren().add(0, toolBox);
		// Scale change tool in side-bar
		scaleChangeTool = new ScaleChangeTool();
		scaleChangeTool.getStyleClass().add("recorder-menu-button");
		scaleChangeTool.getAmplitudes().setAll(ExerciseScaleSettings.RHYTHM_AMPLITUDE.getSettingValues());
		scaleChangeTool.getSpeeds().setAll(ExerciseScaleSettings.RHYTHM_SPEED.getSettingValues());
		// Both-way binding: picking a value in the tool changes the data model, and a model change
		// moves the tool's selection.
		bindBidirectionalWhenDisplayed(scaleChangeTool.selectedAmplitudeProperty(),
		    exerciseController.getDataModel().amplitudeProperty());
		bindBidirectionalWhenDisplayed(scaleChangeTool.selectedSpeedProperty(),
		    exerciseController.getDataModel().speedProperty());

		toolBox.getChildren().add(scaleChangeTool);
		// Update the vertical scale on scroll events
		getOnlineEcgView().addEventHandler(ScrollEvent.SCROLL, event -> updateScale(event));
	}

	@Override
	public void onResume() {
		// The overlay is built fresh on every resume and disposed in onPause. Any exercise type
		// other than Bicycle or Treadmill throws here, before super.onResume runs. A null type
		// throws NullPointerException from the enum switch.
		switch (exerciseController.getDataModel().exerciseTypeProperty().get()) {
			case Bicycle:
				loadChangePane = new BikeLoadChangePane(exerciseController.getDataModel());
				// The bike overlay is shown only while the configured bike model is Unsupported,
				// and it follows later changes of that setting.
				loadChangePane.visibleProperty().bind(BicycleDeviceSettings.MODEL.isEqualTo(EBikeModel.Unsupported));
				break;
			case Treadmill:
				loadChangePane = new TreadmillLoadChangePane(exerciseController.getDataModel());
				loadChangePane.visibleProperty().bind(TreadmillDeviceSettings.MODEL.isEqualTo(ETreadmillModel.Unsupported));
				break;
			default:
				throw new IllegalStateException("Only bike and treadmill are supported");
		}
		// Add the dialog on top of the online ECG
		getOnlineEcgView().getChildren().add(loadChangePane);
		getOnlineEcgView().fontSizeProperty().set(FontSettings.getSmallFontSizeInMM());
		loadChangePane.backgroundColorProperty().bind(EcgOnlineDisplaySettings.BACKGROUND_COLOR);

		// Templates are reloaded on every resume, so template changes made while this view was
		// paused are picked up.
		templates.setAll(InterpretationSettings.getTemplatesByRecordingType(ERecordingType.ExerciseECG));
		// Add the custom acronyms
		Bindings.bindContent(textblockProvider.getCustomAcronyms(),
		    InterpretationSettings.CUSTOM_EXERCISE_ECG_ACRONYMS.getItemsProperty());

		// Called last, so the overlay, templates and acronyms are already in place when the base
		// class resumes.
		super.onResume();
	}

	@Override
	public void onPause() {
		// Assumes a preceding onResume. A second onPause without a resume dereferences the null
		// overlay and throws.
		getOnlineEcgView().getChildren().remove(loadChangePane);
		loadChangePane.visibleProperty().unbind();
		loadChangePane.backgroundColorProperty().unbind();
		loadChangePane.dispose();
		loadChangePane = null;
		// Remove the custom acronyms
		Bindings.unbindContent(textblockProvider.getCustomAcronyms(),
		    InterpretationSettings.CUSTOM_EXERCISE_ECG_ACRONYMS.getItemsProperty());
		super.onPause();
	}

	/**
	 * Adjusts the scale depending on the vertical scroll event
	 *
	 * @param event the event
	 */
	private void updateScale(ScrollEvent event) {
		// A scroll with no vertical part, for example a purely horizontal one, leaves the scale
		// unchanged.
		if (event.getDeltaY() == 0) {
			return;
		}
		// One scroll event changes the scale by one step, whatever the size of the delta: positive
		// raises it, negative lowers it.
		if (event.getDeltaY() > 0) {
			scaleChangeTool.increaseVerticalScale();
		} else {
			scaleChangeTool.decreaseVerticalScale();
		}
	}

}
