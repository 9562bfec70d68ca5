/*
 * Builds the signal-averaged ECG summary screen from one ISaEcgModel: a magnitude plot with
 * measurement and magnifier tools, a measurement side panel and an interpretation editor. The
 * constructor only stores the model, and all nodes are created in onCreate. onCreate wires each
 * node's properties to model properties and to display settings through the bind helpers inherited
 * from ActivityView. The two observable lists are owned by the view and handed both to callers of
 * the IInterpretationEditorView getters and to the InterpretationEditor, so both refer to the same
 * list instances.
 */
package ch.schiller.semaft.activity.recording.saecg.analyze;

import ch.schiller.fx.components.ContentSplitPane;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.IInterpretationEditorView;
import ch.schiller.recording.saecg.ISaEcgModel;
import ch.schiller.recording.saecg.analyze.SaEcgMagnitudePane;
import ch.schiller.recording.saecg.analyze.SaEcgMeasurementNode;
import ch.schiller.semaft.settings.ecg.EcgDisplaySettings;
import ch.schiller.semaft.settings.general.FontSettings;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.semaft.settings.saecg.SaEcgScaleSettings;
import ch.schiller.ui.contentheader.ContentHeader;
import ch.schiller.ui.interpretationeditor.InterpretationEditor;
import ch.schiller.ui.interpretationeditor.InterpretationTemplate;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

final public class SaEcgSummaryView extends ActivityView implements IInterpretationEditorView {

    /**
     * Created once and never reassigned, so the list returned by getTextBlocks is the same
     * instance the editor receives in onCreate; the templates list below follows the same rule.
     */
    private final ObservableList<ITextBlock> textBlocks = FXCollections.observableArrayList();
    private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();
    /**
     * Single data source shared by the magnitude pane, the measurement node and the interpretation
     * editor.
     */
    private final ISaEcgModel saecgModel;

    public SaEcgSummaryView(Navigator navigator, ViewType viewType, ISaEcgModel saecgModel) {
        super(navigator, viewType, ESchillerIcon.COMPASS.createIconLabel());
        this.saecgModel = saecgModel;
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

        // magnitude pane with its bindings
        SaEcgMagnitudePane magnitudePane = new SaEcgMagnitudePane(SaEcgScaleSettings.MAGNITUDE_AMPLITUDE.getSettingValues(), SaEcgScaleSettings.MAGNITUDE_SPEED.getSettingValues());
        // Both tools are added before the toolbar is built further down, which places the pane's
        // scale change tool and magnifier tool in a VBox.
        magnitudePane.addMeasurementTool();
        magnitudePane.addMagnifierTool();
        // Only amplitude and speed use the bidirectional helper, so a scale change made in the
        // pane is carried back into the model. The values the pane offers come from the scale
        // settings passed to its constructor.
        bindBidirectionalWhenDisplayed(magnitudePane.amplitudeProperty(), saecgModel.magnitudeAmplitudeProperty());
        bindBidirectionalWhenDisplayed(magnitudePane.speedProperty(), saecgModel.magnitudeSpeedProperty());
        // The remaining pane properties are bound one way, from display settings or from the
        // model.
        bindWhenDisplayed(magnitudePane.fontSizeProperty(), FontSettings.SMALL_SIZE_MM);
        bindWhenDisplayed(magnitudePane.leadLineWidthProperty(), EcgDisplaySettings.LEAD_LINE_WIDTH);
        bindWhenDisplayed(magnitudePane.gridColorProperty(), EcgDisplaySettings.GRID_COLOR);
        bindWhenDisplayed(magnitudePane.gridColorLightnessProperty(), EcgDisplaySettings.GRID_COLOR_LIGHTNESS);
        bindWhenDisplayed(magnitudePane.sampleDataProperty(), saecgModel.filteredDataProperty());
        // The measurements property is bound here and again on the measurement node, so the plot
        // and the side panel read the same model value.
        bindWhenDisplayed(magnitudePane.measurementsProperty(), saecgModel.measurementsProperty());

        // measurement side pane
        SaEcgMeasurementNode measurementNode = new SaEcgMeasurementNode();
        bindWhenDisplayed(measurementNode.measurementsProperty(), saecgModel.measurementsProperty());
        bindWhenDisplayed(measurementNode.masterleadProperty(), saecgModel.masterleadProperty());
        bindWhenDisplayed(measurementNode.polarityProperty(), saecgModel.polarityProperty());

        // interpretation side pane
        InterpretationEditor interpretationEditor = new InterpretationEditor(textBlocks, templates, saecgModel, SemaRegionalSettings.DATE_FORMAT, SemaRegionalSettings.TIME_FORMAT);
        register(interpretationEditor);

        // arrange content header nodes
        ContentHeader contentHeader = new ContentHeader();
        // The order in addAll puts the measurement node before the interpretation editor in the
        // header.
        contentHeader.getNodes().addAll(measurementNode, interpretationEditor);

        VBox toolbar = new VBox(magnitudePane.getScaleChangeTool(), magnitudePane.getMagnifierTool());

        // create split pane with the content header on top
        return new ContentSplitPane(contentHeader, new BorderPane(magnitudePane, null, null, null, toolbar));
    }

}
