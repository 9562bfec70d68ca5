package ch.schiller.semaft.activity.recording.exercise.acquire;

import ch.schiller.ecg.EElectrodePosition;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.dataprocessor.lqm.hint.LeadToElectrodeMapping;
import ch.schiller.fx.components.electrode.ElectrodeInfo;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.fx.components.leadconfig.EecgElectrodePositionLookup3d;
import ch.schiller.fx.components.leadconfig.LeadConfig3dView;
import ch.schiller.recording.acquire.LeadEvent;
import ch.schiller.recording.exercise.acquire.AbstractLoadChangePane;
import ch.schiller.recording.exercise.acquire.BikeLoadChangePane;
import ch.schiller.recording.exercise.acquire.EBikeModel;
import ch.schiller.recording.exercise.acquire.ETreadmillModel;
import ch.schiller.recording.exercise.acquire.ExerciseEcgDataController;
import ch.schiller.recording.exercise.acquire.TreadmillLoadChangePane;
import ch.schiller.recording.ui.acquire.AbstractOnlineView;
import ch.schiller.semaft.settings.ecg.EcgOnlineDisplaySettings;
import ch.schiller.semaft.settings.exerciseecg.BicycleDeviceSettings;
import ch.schiller.semaft.settings.exerciseecg.TreadmillDeviceSettings;
import ch.schiller.semaft.settings.general.FontSettings;
import ch.schiller.services.datamanager.DataDevices;
import ch.schiller.ui.workflow.Navigator;

import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;

/**
 * View showing the lead configuration and allowing to select an electrode
 */
public final class ExerciseRecorderHookupView extends AbstractOnlineView {

	/** The controller holding all relevant data */
	private final ExerciseEcgDataController exerciseController;
	/** The selected lead configuration for highlighting */
	private final ObjectProperty<ELeadConfiguration> leadConfig = new SimpleObjectProperty<ELeadConfiguration>(
	    ELeadConfiguration.UNDEFINED);
	/** The 3D electrode config */
	private LeadConfig3dView leadConfigView;
	/** Information pane */
	private ElectrodeInfo electrodeInfo;
	/** The load change overlay shown on top of the online ECG */
	private AbstractLoadChangePane loadChangePane;

	/**
	 * Creates the view
	 *
	 * @param navigator the navigation instance
	 * @param exerciseController the controller
	 * @param recorderHeader the header to show at the top
	 */
	public ExerciseRecorderHookupView(Navigator navigator, ExerciseEcgDataController exerciseController,
	    ExerciseRecorderHeader recorderHeader) {
		super(navigator, EExerciseRecorderViews.HookupView, SchillerIconViewFactory
		    .createGlyph(ESchillerIcon.ELECTRODE_PLACEMENT), recorderHeader);
		register(recorderHeader);
		this.exerciseController = exerciseController;
	}

	@Override
	protected void initialize() {
		// Show the lead config on the left side
		leftNodeProperty().set(createLeadConfigPane());
		// Highlight the lead selected in the online view
		getOnlineEcgView().addEventHandler(LeadEvent.LEAD_SELECTED, event -> leadSelected(event));
		// Bind the selected configuration, make this unidirectional since we do not support any
		// changes inside the lead configuration view
		bindWhenDisplayed(leadConfig, DataDevices.getInstance().fxLeadConfigurationProperty());

		// Bind settings
		bindWhenDisplayed(goodColorProperty(), EcgOnlineDisplaySettings.LEAD_LINE_COLOR_GOOD);
		bindWhenDisplayed(mediumColorProperty(), EcgOnlineDisplaySettings.LEAD_LINE_COLOR_MEDIUM);
		bindWhenDisplayed(badColorProperty(), EcgOnlineDisplaySettings.LEAD_LINE_COLOR_BAD);
		bindWhenDisplayed(getOnlineEcgView().backgroundColorProperty(), EcgOnlineDisplaySettings.BACKGROUND_COLOR);
		bindWhenDisplayed(getOnlineEcgView().gridColorLightnessProperty(),
		    EcgOnlineDisplaySettings.GRID_COLOR_LIGHTNESS);
		bindWhenDisplayed(getOnlineEcgView().gridColorProperty(), EcgOnlineDisplaySettings.GRID_COLOR);
		bindWhenDisplayed(getOnlineEcgView().invertLightnessProperty(), EcgOnlineDisplaySettings.INVERT_LIGHTNESS_DELTA);
		bindWhenDisplayed(getOnlineEcgView().scaleColorProperty(), EcgOnlineDisplaySettings.TEXT_COLOR);
		bindWhenDisplayed(getOnlineEcgView().textColorProperty(), EcgOnlineDisplaySettings.TEXT_COLOR);
		bindWhenDisplayed(getOnlineEcgView().leadColorProperty(), EcgOnlineDisplaySettings.LEAD_LINE_COLOR_GOOD);
		bindWhenDisplayed(getOnlineEcgView().lineWidthProperty(), EcgOnlineDisplaySettings.LEAD_LINE_WIDTH);
		// Released in onDestroy together with the coding schema bindings made in
		// createLeadConfigPane.
		leadConfigView.leadConfigurationProperty().bind(leadConfig);
	}

	/**
	 * @return a new pane showing the lead configuration
	 */
	private BorderPane createLeadConfigPane() {
		BorderPane leadConfigPane = new BorderPane();

		// 3D Visualisation
		leadConfigView = new LeadConfig3dView();
		leadConfigView.electrodePositionLookupProperty().set(new EecgElectrodePositionLookup3d());
		leadConfigView.manualCameraControlProperty().set(true);
		leadConfigView.codingSchemaProperty().bind(codingSchemaProperty());

		// Information panel showing the selected electrode positions
		electrodeInfo = new ElectrodeInfo();
		electrodeInfo.codingSchemaProperty().bind(codingSchemaProperty());

		// A new lead configuration makes the previous electrode selection meaningless, so both the
		// 3D selection and the info list are reset.
		leadConfig.addListener((InvalidationListener) e -> {
			leadConfigView.setSelectedElectrode(null);
			electrodeInfo.getElectrodePositions().clear();
		});
		// Choosing an electrode in the 3D view shows just that one in the info pane; clearing the
		// selection empties it.
		leadConfigView.selectedElectrodeProperty().addListener((InvalidationListener) e -> {
			if (leadConfigView.getSelectedElectrode() == null) {
				electrodeInfo.getElectrodePositions().clear();
			} else {
				electrodeInfo.getElectrodePositions().setAll(leadConfigView.getSelectedElectrode());
			}
		});
		// The info panel sits at the bottom, on top of the 3D view in the stack.
		StackPane.setAlignment(electrodeInfo, Pos.BOTTOM_CENTER);

		StackPane visualizationStack = new StackPane(leadConfigView, electrodeInfo);

		leadConfigPane.setCenter(visualizationStack);

		return leadConfigPane;
	}

	@Override
	public void onResume() {
		// Same lifecycle as the interpretation view: a new overlay per resume, disposed in
		// onPause. Unknown exercise types throw before super.onResume.
		switch (exerciseController.getDataModel().exerciseTypeProperty().get()) {
			case Bicycle:
				loadChangePane = new BikeLoadChangePane(exerciseController.getDataModel());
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

		super.onResume();
	}

	@Override
	public void onPause() {
		// Assumes a preceding onResume; with no overlay, the calls below throw
		// NullPointerException.
		getOnlineEcgView().getChildren().remove(loadChangePane);
		loadChangePane.visibleProperty().unbind();
		loadChangePane.backgroundColorProperty().unbind();
		loadChangePane.dispose();
		loadChangePane = null;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The base class is destroyed first, then the 3D view and info pane are detached from the
		// properties bound during initialization.
		super.onDestroy();
		leadConfigView.leadConfigurationProperty().unbind();
		leadConfigView.codingSchemaProperty().unbind();
		electrodeInfo.codingSchemaProperty().unbind();
	}

	/**
	 * Handles a lead selected from the online ECG view, calculates the corresponding electrode positions and
	 * marks them
	 * 
	 * @param event the lead event
	 */
	private void leadSelected(LeadEvent event) {
		List<EElectrodePosition> position = LeadToElectrodeMapping.getElectrodePositions(event.getLeadSignal());
		// Leads that map to no electrode leave the current selection unchanged.
		if (!position.isEmpty()) {
			// This set fires the selection listener, which narrows the info list to this single
			// electrode. The next line must come afterwards so the info shows all mapped
			// positions.
			leadConfigView.selectedElectrodeProperty().set(position.get(0));
			electrodeInfo.getElectrodePositions().setAll(position);
		}
	}

}
