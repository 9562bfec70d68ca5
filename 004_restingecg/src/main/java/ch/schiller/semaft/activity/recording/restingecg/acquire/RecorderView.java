/*
 * Builds the live ECG recording screen. It has a main online ECG view whose colours, line width
 * and lead order follow the display settings, and a sidebar of tools to its left. It can also add
 * a single-lead strip underneath. The constructor derives the icon and title from the current
 * layout, with a "+1" suffix when the strip is requested. initialize wires the settings, the scale
 * tool, the lead-rotation tool and the optional strip parts. onResume and onPause start and stop
 * the strip and attach or detach its listeners in pairs, so they rely on the objects that
 * initialize creates. updateRowCount and isRotateToolVisible recompute the rotation state whenever
 * the layout, lead configuration or lead order changes.
 */
package ch.schiller.semaft.activity.recording.restingecg.acquire;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.TextIcon;
import ch.schiller.fx.components.wavewidget.layer.WaveWidgetScrollHandler;
import ch.schiller.fx.components.wavewidget.tool.PreviewRotateLeadsTool;
import ch.schiller.fx.components.wavewidget.tool.ScaleChangeTool;
import ch.schiller.fx.components.wavewidget.tool.SelectSingleLeadTool;
import ch.schiller.recording.ui.EViewLayout;
import ch.schiller.recording.ui.acquire.AbstractOnlineView;
import ch.schiller.recording.ui.acquire.IRecorderHeader;
import ch.schiller.recording.ui.acquire.OnlineEcgView;
import ch.schiller.semaft.settings.ecg.EcgGeneralSettings;
import ch.schiller.semaft.settings.ecg.EcgOnlineDisplaySettings;
import ch.schiller.semaft.settings.general.FontSettings;
import ch.schiller.semaft.settings.restingecg.RestingEcgScaleSettings;
import ch.schiller.services.datamanager.DataDevices;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;

import java.util.Arrays;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * View for the onlineview of a recording.
 */
public final class RecorderView extends AbstractOnlineView {

    /**
     * Recorder model whose amplitude, speed and first rhythm lead are bound two-way to the sidebar
     * tools.
     */
    private final RestingRecorderModel dataModel;
    /**
     * Fixed at construction; decides whether initialize builds the single-lead strip and whether
     * onResume and onPause manage it.
     */
    private final boolean addSingleLead;

    /**
     * Extra 1x1 view showing only the lead chosen in leadTool; it stays null unless addSingleLead
     * is true.
     */
    private OnlineEcgView singleLeadView;
    /**
     * Shown only when the layout displays fewer signals than the lead configuration offers, as
     * computed by isRotateToolVisible.
     */
    private PreviewRotateLeadsTool rotateLeadsTool;
    /**
     * Kept in a field so onPause can remove the same listener instance that onResume added.
     */
    private ChangeListener<ISignal> selectedSignalListener;
    /**
     * Lead picker for the single-lead strip; it stays null unless addSingleLead is true.
     */
    private SelectSingleLeadTool leadTool;

    /**
     * Creates a new view.
     *
     * @param name
     *            the view type of this view
     * @param navigator
     *            the navigator used to switch views in the flow
     * @param recorderHeader
     *            the recording related header
     * @param dataModel
     *            the recorder model
     * @param addSingleLead
     *            true if an additional single lead view should be added
     */
    public RecorderView(final ViewType name, final Navigator navigator, final IRecorderHeader recorderHeader,
                        final RestingRecorderModel dataModel, final boolean addSingleLead) {
        super(navigator, name, null, recorderHeader, false, true);
        this.dataModel = dataModel;
        this.addSingleLead = addSingleLead;

        // The icon is rebuilt whenever layoutProperty changes. If the translated layout reads
        // "6x2" and addSingleLead is true, the icon text becomes "6x2+1".
        graphicProperty().bind(Bindings.createObjectBinding(() -> new TextIcon(EnumTranslator.translate(layoutProperty().get())
                                                                               + (addSingleLead ? "+1" : ""), ESchillerIcon.ECG_RECORDER, Pos.TOP_CENTER),
                                                            layoutProperty()));

        // Same suffix rule for the display name: the translated layout text plus the optional "+1"
        // is passed as the argument of the "RecorderView.Recorder.Text" message.
        displayNameProperty().bind(Bindings.createStringBinding(() -> I18N.translate(RecorderView.class, "RecorderView.Recorder.Text", EnumTranslator
                                                                       .translate(layoutProperty().get())
                                                                       + (addSingleLead ? "+1" : "")),
                                                       layoutProperty()));
    }

    @Override
    protected void initialize() {
        // The lead order and every colour and width property of the main view follow the settings.
        // Scale and text colour both take TEXT_COLOR, and the main lead colour reuses the
        // good-quality colour.
        bindWhenDisplayed(leadOrderProperty(), EcgGeneralSettings.LEAD_ORDER);
        bindWhenDisplayed(getOnlineEcgView().backgroundColorProperty(), EcgOnlineDisplaySettings.BACKGROUND_COLOR);
        bindWhenDisplayed(getOnlineEcgView().gridColorLightnessProperty(), EcgOnlineDisplaySettings.GRID_COLOR_LIGHTNESS);
        bindWhenDisplayed(getOnlineEcgView().gridColorProperty(), EcgOnlineDisplaySettings.GRID_COLOR);
        bindWhenDisplayed(getOnlineEcgView().invertLightnessProperty(), EcgOnlineDisplaySettings.INVERT_LIGHTNESS_DELTA);
        bindWhenDisplayed(getOnlineEcgView().scaleColorProperty(), EcgOnlineDisplaySettings.TEXT_COLOR);
        bindWhenDisplayed(getOnlineEcgView().textColorProperty(), EcgOnlineDisplaySettings.TEXT_COLOR);
        bindWhenDisplayed(getOnlineEcgView().leadColorProperty(), EcgOnlineDisplaySettings.LEAD_LINE_COLOR_GOOD);
        bindWhenDisplayed(getOnlineEcgView().lineWidthProperty(), EcgOnlineDisplaySettings.LEAD_LINE_WIDTH);
        bindWhenDisplayed(goodColorProperty(), EcgOnlineDisplaySettings.LEAD_LINE_COLOR_GOOD);
        bindWhenDisplayed(mediumColorProperty(), EcgOnlineDisplaySettings.LEAD_LINE_COLOR_MEDIUM);
        bindWhenDisplayed(badColorProperty(), EcgOnlineDisplaySettings.LEAD_LINE_COLOR_BAD);

        // Both the layout and the lead configuration feed rotateLeadsTool, so a change to either
        // one re-pushes them.
        layoutProperty().addListener((obs, oldValue, newValue) -> updateRowCount());
        getOnlineEcgView().leadConfigurationProperty().addListener((obs, oldValue, newValue) -> updateRowCount());

        final VBox toolBox = new VBox();
        toolBox.getStyleClass().add("recorder-sidebar");

        final ScaleChangeTool scaleChangeTool = new ScaleChangeTool();
        scaleChangeTool.getStyleClass().add("recorder-menu-button");
        // The offered amplitudes and speeds come from the rhythm scale settings. The selection is
        // bound two-way to the model, so a change on either side reaches the other.
        scaleChangeTool.getAmplitudes().addAll(RestingEcgScaleSettings.RHYTHM_AMPLITUDE.getSettingValues());
        scaleChangeTool.getSpeeds().addAll(RestingEcgScaleSettings.RHYTHM_SPEED.getSettingValues());
        bindBidirectionalWhenDisplayed(scaleChangeTool.selectedAmplitudeProperty(), dataModel.amplitudeProperty());
        bindBidirectionalWhenDisplayed(scaleChangeTool.selectedSpeedProperty(), dataModel.speedProperty());
        toolBox.getChildren().add(scaleChangeTool);

        // Scroll events over the main view are routed through a handler built on its curve group
        // and the scale tool.
        final WaveWidgetScrollHandler scrollHandler = new WaveWidgetScrollHandler(getOnlineEcgView().getCurveGroup(), null, scaleChangeTool, null);
        getOnlineEcgView().setOnScroll(scrollHandler);

        rotateLeadsTool = new PreviewRotateLeadsTool();
        rotateLeadsTool.installOn(getOnlineEcgView().getCurveGroup());
        // The tool is visible only while fewer signals are shown than are available. managed
        // follows visible, so the hidden tool takes no room in the sidebar.
        bindWhenDisplayed(rotateLeadsTool.visibleProperty(), Bindings.createBooleanBinding(this::isRotateToolVisible, leadOrderProperty(),
                getOnlineEcgView().leadConfigurationProperty(), layoutProperty()));
        bindWhenDisplayed(rotateLeadsTool.managedProperty(), rotateLeadsTool.visibleProperty());
        // The tool takes its lead order from the main view's property rather than directly from
        // the settings.
        bindWhenDisplayed(rotateLeadsTool.leadOrderProperty(), getOnlineEcgView().leadOrderProperty());
        toolBox.getChildren().add(rotateLeadsTool);

        if (addSingleLead) {
            // Created before singleLeadView and leadTool exist. The lambda reads those fields only
            // when it fires, and that happens after onResume has registered it. Each selection
            // change replaces the strip's signal list with a one-element list.
            selectedSignalListener = (obs, oldValue, newValue) ->
                singleLeadView.getCurveGridLayout().setSignalList(Arrays.asList(leadTool.getSelectedSignal()));
            // The strip mirrors the main view's lead order, configuration and all colours. Its
            // scale is fixed at 10 mm/mV and 25 mm/s instead of following the scale tool.
            singleLeadView = new OnlineEcgView();
            singleLeadView.layoutProperty().set(EViewLayout._1x1);
            bindWhenDisplayed(singleLeadView.leadOrderProperty(), getOnlineEcgView().leadOrderProperty());
            bindWhenDisplayed(singleLeadView.leadConfigurationProperty(), getOnlineEcgView().leadConfigurationProperty());
            bindWhenDisplayed(singleLeadView.backgroundColorProperty(), getOnlineEcgView().backgroundColorProperty());
            bindWhenDisplayed(singleLeadView.gridColorLightnessProperty(), getOnlineEcgView().gridColorLightnessProperty());
            bindWhenDisplayed(singleLeadView.gridColorProperty(), getOnlineEcgView().gridColorProperty());
            bindWhenDisplayed(singleLeadView.invertLightnessProperty(), getOnlineEcgView().invertLightnessProperty());
            bindWhenDisplayed(singleLeadView.scaleColorProperty(), getOnlineEcgView().scaleColorProperty());
            bindWhenDisplayed(singleLeadView.textColorProperty(), getOnlineEcgView().textColorProperty());
            bindWhenDisplayed(singleLeadView.leadColorProperty(), getOnlineEcgView().leadColorProperty());
            bindWhenDisplayed(singleLeadView.lineWidthProperty(), getOnlineEcgView().lineWidthProperty());
            singleLeadView.mmPerYProperty().set(EWaveWidgetAmplitude._10_mm_per_mV.getAmplitude());
            singleLeadView.mmPerSecondProperty().set(EWaveWidgetSpeed._25_mm_per_s.getSpeed());
            // A minimum height of 200, unbounded width and ALWAYS horizontal grow let the strip
            // fill the bottom row beside the spacer.
            singleLeadView.setMinHeight(200);
            singleLeadView.setMaxWidth(Integer.MAX_VALUE);
            HBox.setHgrow(singleLeadView, Priority.ALWAYS);

            leadTool = new SelectSingleLeadTool();
            leadTool.getStyleClass().add("recorder-menu-button");
            bindWhenDisplayed(leadTool.leadOrderProperty(), singleLeadView.leadOrderProperty());
            bindWhenDisplayed(leadTool.leadConfigurationProperty(), singleLeadView.leadConfigurationProperty());
            // The chosen lead is bound two-way to the model's first rhythm lead, so a value
            // already held in the model preselects the lead on display.
            bindBidirectionalWhenDisplayed(leadTool.selectedSignalProperty(), dataModel.rhythmLead1Property());
            toolBox.getChildren().add(leadTool);

            // The spacer's minimum width tracks the sidebar's width, so the strip starts at the
            // same horizontal offset as the main curves above it.
            final VBox spaceBox = new VBox();
            spaceBox.getStyleClass().add("recorder-sidebar");
            bindWhenDisplayed(spaceBox.minWidthProperty(), toolBox.widthProperty());
            bottomNodeProperty().set(new HBox(spaceBox, singleLeadView));
        }

        // Index 0 places the sidebar before the content box's existing children.
        getContentBox().getChildren().add(0, toolBox);
        // Initial push to the rotation tool, because the listeners above fire only on later
        // changes.
        updateRowCount();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The font size is re-read from the settings on every resume, so a changed setting takes
        // effect the next time the view is shown.
        getOnlineEcgView().fontSizeProperty().set(FontSettings.getSmallFontSizeInMM());
        if (addSingleLead) {
            // The strip is reset, started and resumed in that order before its sample listener is
            // registered with the device data. The current selection is shown once before the
            // selection listener takes over.
            singleLeadView.reset();
            singleLeadView.start();
            singleLeadView.onResume();
            singleLeadView.fontSizeProperty().set(FontSettings.getSmallFontSizeInMM());
            DataDevices.getInstance().addVisualisationListener(singleLeadView.getSampleListener());
            singleLeadView.getCurveGridLayout().setSignalList(Arrays.asList(leadTool.getSelectedSignal()));
            leadTool.selectedSignalProperty().addListener(selectedSignalListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (addSingleLead) {
            // Mirrors onResume in reverse order: samples are detached first, then the strip pauses
            // and stops, then the selection listener is removed.
            DataDevices.getInstance().removeVisualisationListener(singleLeadView.getSampleListener());
            singleLeadView.onPause();
            singleLeadView.stop();
            leadTool.selectedSignalProperty().removeListener(selectedSignalListener);
        }
    }

    private void updateRowCount() {
        // The layout may still be null; in that case nothing is pushed to the tool.
        final EViewLayout layout = layoutProperty().get();
        if (layout == null) {
            return;
        }
        rotateLeadsTool.setLeadConfigAndRowCount(getOnlineEcgView().leadConfigurationProperty().get(), layout.getRowCount());
    }

    /**
     * @return true if the layout shows fewer signals than the lead configuration provides, false otherwise
     */
    private boolean isRotateToolVisible() {
        final ELeadConfiguration leadConfiguration = getOnlineEcgView().leadConfigurationProperty().get();
        final ELeadOrder leadOrder = leadOrderProperty().get();
        final EViewLayout layout = layoutProperty().get();

        // lead configuration, lead order or layout may not be set yet
        if (leadOrder == null || leadConfiguration == null || layout == null) {
            return false;
        }
        // Example: a layout showing 6 signals against a configuration that yields 12 signals for
        // the current order gives 6 < 12, so the tool is shown. With 12 of 12 it is hidden.
        return layout.getSignalCount() < leadConfiguration.getSignals(leadOrder).size();
    }
}
