/*
 * Online ECG view for exercise recording that adds an info pane, a single-average pane, an online
 * average pane and a sidebar holding a scale tool and a lead-rotation tool. The constructor
 * creates and registers the panes and derives the view's icon and display name from the current
 * layout. initialize places the panes and binds colours, font sizes, amplitude and speed to the
 * display settings and the exercise data model. onResume adds a bike or treadmill load-change pane
 * according to the exercise type, and onPause removes and disposes it again. Mouse-wheel scrolling
 * over the ECG steps the vertical scale, and layout changes update the rotation tool's row count.
 */
package ch.schiller.semaft.activity.recording.exercise.acquire;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.TextIcon;
import ch.schiller.fx.components.wavewidget.tool.PreviewRotateLeadsTool;
import ch.schiller.fx.components.wavewidget.tool.ScaleChangeTool;
import ch.schiller.recording.exercise.acquire.BikeLoadChangePane;
import ch.schiller.recording.exercise.acquire.EBikeModel;
import ch.schiller.recording.exercise.acquire.ETreadmillModel;
import ch.schiller.recording.exercise.acquire.ExerciseEcgDataController;
import ch.schiller.recording.exercise.acquire.TreadmillLoadChangePane;
import ch.schiller.recording.ui.EViewLayout;
import ch.schiller.recording.ui.acquire.AbstractOnlineView;
import ch.schiller.recording.ui.acquire.IRecorderHeader;
import ch.schiller.semaft.settings.ecg.EcgOnlineDisplaySettings;
import ch.schiller.semaft.settings.exerciseecg.BicycleDeviceSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseRecorderSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseScaleSettings;
import ch.schiller.semaft.settings.exerciseecg.TreadmillDeviceSettings;
import ch.schiller.semaft.settings.general.FontSettings;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;

import javafx.beans.binding.Bindings;
import javafx.geometry.Pos;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.VBox;

/**
 * Online view for the exercise ecg recording
 */
public final class ExerciseRecorderView extends AbstractOnlineView {

    private final ExerciseEcgDataController exerciseController;
    private final ExerciseInfoPane dataPane;
    private final OnlineAveragePane averagePane;
    private final SingleAveragePane singleAveragePane;
    /**
     * The sidebar tools are created in initialize and are null before it runs, so updateScale and
     * updateRowCount depend on initialize having run.
     */
    private ScaleChangeTool scaleChangeTool;
    private PreviewRotateLeadsTool rotateLeadsTool;
    /**
     * A load-change pane exists only between onResume and onPause, and only for its own exercise
     * type; otherwise the field is null.
     */
    private BikeLoadChangePane bikeLoadChangePane;
    private TreadmillLoadChangePane treadmillLoadChangePane;

    public ExerciseRecorderView(Navigator navigator, ViewType viewType, IRecorderHeader header,
                                ExerciseEcgDataController exerciseController) {
        super(navigator, viewType, null, header, false, true);
        this.exerciseController = exerciseController;
        dataPane = new ExerciseInfoPane(exerciseController);
        singleAveragePane = new SingleAveragePane(exerciseController.getDataModel());
        averagePane = new OnlineAveragePane(exerciseController.getDataModel());
        // managed follows visible, so a hidden average pane takes no layout space instead of
        // leaving a gap.
        bindWhenDisplayed(averagePane.managedProperty(), averagePane.visibleProperty());
        bindWhenDisplayed(averagePane.visibleProperty(), ExerciseRecorderSettings.SHOW_AVERAGE_COMPLEX);

        register(dataPane);
        register(singleAveragePane);
        register(averagePane);


        // Both bindings are rebuilt on every layout change, so the icon text and the display name
        // always show the translated name of the current layout.
        graphicProperty().bind(
                Bindings.createObjectBinding(
                        () -> new TextIcon(EnumTranslator.translate(layoutProperty().get()), ESchillerIcon.ECG_RECORDER, Pos.TOP_CENTER),
                        layoutProperty()));
        displayNameProperty().bind(
                Bindings.createStringBinding(
                        () -> I18N.translate(ExerciseRecorderView.class, "ExerciseRecorderView.Recorder.Text", EnumTranslator.translate(layoutProperty().get())),
                        layoutProperty()));
    }

    @Override
    protected void initialize() {
        // The average pane is appended here, and the toolbox is later inserted at index 0, so the
        // sidebar ends up in front of it.
        getContentBox().getChildren().add(averagePane);

        rightNodeProperty().set(new VBox(dataPane, singleAveragePane));
        bindWhenDisplayed(getOnlineEcgView().backgroundColorProperty(), EcgOnlineDisplaySettings.BACKGROUND_COLOR);
        bindWhenDisplayed(getOnlineEcgView().gridColorLightnessProperty(), EcgOnlineDisplaySettings.GRID_COLOR_LIGHTNESS);
        bindWhenDisplayed(getOnlineEcgView().gridColorProperty(), EcgOnlineDisplaySettings.GRID_COLOR);
        bindWhenDisplayed(getOnlineEcgView().invertLightnessProperty(), EcgOnlineDisplaySettings.INVERT_LIGHTNESS_DELTA);
        bindWhenDisplayed(getOnlineEcgView().scaleColorProperty(), EcgOnlineDisplaySettings.TEXT_COLOR);
        bindWhenDisplayed(getOnlineEcgView().textColorProperty(), EcgOnlineDisplaySettings.TEXT_COLOR);
        // The lead line colour and goodColorProperty both read LEAD_LINE_COLOR_GOOD, so
        // good-quality leads look the same as the default line.
        bindWhenDisplayed(getOnlineEcgView().leadColorProperty(), EcgOnlineDisplaySettings.LEAD_LINE_COLOR_GOOD);
        bindWhenDisplayed(getOnlineEcgView().lineWidthProperty(), EcgOnlineDisplaySettings.LEAD_LINE_WIDTH);
        bindWhenDisplayed(goodColorProperty(), EcgOnlineDisplaySettings.LEAD_LINE_COLOR_GOOD);
        bindWhenDisplayed(mediumColorProperty(), EcgOnlineDisplaySettings.LEAD_LINE_COLOR_MEDIUM);
        bindWhenDisplayed(badColorProperty(), EcgOnlineDisplaySettings.LEAD_LINE_COLOR_BAD);
        // Both pane font sizes follow the ECG view's font size, which onResume sets to the small
        // font size on every resume.
        bindWhenDisplayed(singleAveragePane.fontSizeProperty(), getOnlineEcgView().fontSizeProperty());
        bindWhenDisplayed(averagePane.fontSizeProperty(), getOnlineEcgView().fontSizeProperty());

        // This binding and the sidebar tool's binding below both target the same model amplitude
        // property. Changing the amplitude in either tool therefore updates the model and the
        // other tool.
        bindBidirectionalWhenDisplayed(averagePane.getScaleChangeTool().selectedAmplitudeProperty(), exerciseController.getDataModel().amplitudeProperty());

        final VBox toolBox = new VBox();
        toolBox.getStyleClass().add("recorder-sidebar");
        getContentBox().getChildren().add(0, toolBox);

        scaleChangeTool = new ScaleChangeTool();
        scaleChangeTool.getStyleClass().add("recorder-menu-button");
        // The choice lists are copied from the rhythm scale settings at this point, so later
        // changes to those settings do not reach this tool until the view is initialised again.
        scaleChangeTool.getAmplitudes().setAll(ExerciseScaleSettings.RHYTHM_AMPLITUDE.getSettingValues());
        scaleChangeTool.getSpeeds().setAll(ExerciseScaleSettings.RHYTHM_SPEED.getSettingValues());
        bindBidirectionalWhenDisplayed(scaleChangeTool.selectedAmplitudeProperty(), exerciseController.getDataModel().amplitudeProperty());
        bindBidirectionalWhenDisplayed(scaleChangeTool.selectedSpeedProperty(), exerciseController.getDataModel().speedProperty());
        toolBox.getChildren().add(scaleChangeTool);

        rotateLeadsTool = new PreviewRotateLeadsTool();
        rotateLeadsTool.installOn(getOnlineEcgView().getCurveGroup());
        // The tool is visible only when the layout shows fewer signals than the lead configuration
        // supplies for the current lead order. For example, a 4-signal layout with a 12-signal
        // lead set shows the tool, while a 12-signal layout hides it; if any of the three inputs
        // is null, the tool is hidden.
        bindWhenDisplayed(rotateLeadsTool.visibleProperty(), Bindings.createBooleanBinding(this::isRotateToolVisible,
                leadOrderProperty(), getOnlineEcgView().leadConfigurationProperty(), layoutProperty()));
        bindWhenDisplayed(rotateLeadsTool.managedProperty(), rotateLeadsTool.visibleProperty());
        bindWhenDisplayed(rotateLeadsTool.leadOrderProperty(), getOnlineEcgView().leadOrderProperty());
        toolBox.getChildren().add(rotateLeadsTool);

        // The listener fires only on later changes, so updateRowCount is also called once directly
        // below to handle the layout present at start.
        layoutProperty().addListener((ob, o, n) -> updateRowCount());
        getOnlineEcgView().addEventHandler(ScrollEvent.SCROLL, this::updateScale);

        updateRowCount();

    }

    @Override
    public void onResume() {
        // The switch on an enum throws NullPointerException if the exercise type is null. Any type
        // other than Bicycle or Treadmill throws IllegalStateException before super.onResume is
        // reached.
        switch (exerciseController.getDataModel().exerciseTypeProperty().get()) {
            case Bicycle:
                bikeLoadChangePane = new BikeLoadChangePane(exerciseController.getDataModel());
                // The pane is shown only while the configured bike model equals
                // EBikeModel.Unsupported.
                bikeLoadChangePane.visibleProperty().bind(BicycleDeviceSettings.MODEL.isEqualTo(EBikeModel.Unsupported));
                bikeLoadChangePane.backgroundColorProperty().bind(EcgOnlineDisplaySettings.BACKGROUND_COLOR);
                getOnlineEcgView().getChildren().add(bikeLoadChangePane);
                break;
            case Treadmill:
                treadmillLoadChangePane = new TreadmillLoadChangePane(exerciseController.getDataModel());
                treadmillLoadChangePane.visibleProperty().bind(TreadmillDeviceSettings.MODEL.isEqualTo(ETreadmillModel.Unsupported));
                treadmillLoadChangePane.backgroundColorProperty().bind(EcgOnlineDisplaySettings.BACKGROUND_COLOR);
                treadmillLoadChangePane.speedUnitProperty().bind(SemaRegionalSettings.SPEED_UNIT);
                getOnlineEcgView().getChildren().add(treadmillLoadChangePane);
                break;
            default:
                throw new IllegalStateException("Only bike and treadmill are supported");
        }
        // The font size is reset on each resume, and the two average panes follow it through their
        // bindings made in initialize.
        getOnlineEcgView().fontSizeProperty().set(FontSettings.getSmallFontSizeInMM());

        super.onResume();
    }

    @Override
    public void onPause() {
        // Each pane is unbound before it is removed and disposed, and its field is then set to
        // null. This lets a pause without a matching resume pass harmlessly and makes the next
        // resume build a fresh pane.
        if (bikeLoadChangePane != null) {
            bikeLoadChangePane.visibleProperty().unbind();
            bikeLoadChangePane.backgroundColorProperty().unbind();
            getOnlineEcgView().getChildren().remove(bikeLoadChangePane);
            bikeLoadChangePane.dispose();
            bikeLoadChangePane = null;
        }
        if (treadmillLoadChangePane != null) {
            treadmillLoadChangePane.visibleProperty().unbind();
            treadmillLoadChangePane.backgroundColorProperty().unbind();
            treadmillLoadChangePane.speedUnitProperty().unbind();
            getOnlineEcgView().getChildren().remove(treadmillLoadChangePane);
            treadmillLoadChangePane.dispose();
            treadmillLoadChangePane = null;
        }
        super.onPause();
    }

    /**
     * Only the sign of deltaY counts, so each scroll event moves the scale exactly one step
     * whatever its size. A zero delta, such as from purely horizontal scrolling, changes nothing.
     */
    private void updateScale(ScrollEvent event) {
        if (event.getDeltaY() == 0) {
            return;
        }
        if (event.getDeltaY() > 0) {
            scaleChangeTool.increaseVerticalScale();
        } else {
            scaleChangeTool.decreaseVerticalScale();
        }
    }

    /**
     * The lead configuration is always Standard12 here, and only the row count comes from the
     * layout. A null layout leaves the tool unchanged.
     */
    private void updateRowCount() {
        EViewLayout layout = layoutProperty().get();
        if (layout == null) {
            return;
        }
        rotateLeadsTool.setLeadConfigAndRowCount(ELeadConfiguration.Standard12, layout.getRowCount());
    }

    private boolean isRotateToolVisible() {
        ELeadConfiguration leadConfiguration = getOnlineEcgView().leadConfigurationProperty().get();
        ELeadOrder leadOrder = leadOrderProperty().get();
        EViewLayout layout = layoutProperty().get();
        if (leadOrder == null || leadConfiguration == null || layout == null) {
            return false;
        }

        return layout.getSignalCount() < leadConfiguration.getSignals(leadOrder).size();
    }

}
