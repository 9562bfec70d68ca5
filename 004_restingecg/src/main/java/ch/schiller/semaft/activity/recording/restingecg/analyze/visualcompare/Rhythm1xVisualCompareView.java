/*
 * Shows one column of filtered rhythm leads, with the main recording above and the compare
 * recording below, using only the first rows' worth of available signals per plot. Each plot has
 * its own lead-rotation tool, which receives the full signal list and the row count on every
 * layout update. Only the upper tool is offered as an extra tool. Its rotate events are forwarded
 * to the lower tool, so both plots rotate together. The view's filtering property is bound to the
 * main model's filtering.
 */
package ch.schiller.semaft.activity.recording.restingecg.analyze.visualcompare;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.fx.components.wavewidget.ICurveGroupController;
import ch.schiller.fx.components.wavewidget.TimeLineDataController;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layer.DefaultCurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.ECGCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.AbstractColumnRowLayout;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.GridLayerLayout;
import ch.schiller.fx.components.wavewidget.timeline.TimeLine;
import ch.schiller.fx.components.wavewidget.tool.RotateLeadsTool;
import ch.schiller.ui.workflow.Navigator;

import java.util.Arrays;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.scene.Node;

public final class Rhythm1xVisualCompareView extends AbstractVisualCompareView {
    /**
     * One rotation tool per plot; the upper one drives the lower one through the handlers set in
     * getAdditionalTools.
     */
    private final RotateLeadsTool upperRotateTool = new RotateLeadsTool();
    private final RotateLeadsTool lowerRotateTool = new RotateLeadsTool();


    public Rhythm1xVisualCompareView(Navigator navigator, VisualCompareModel dataModel) {
        super(navigator, EVisualCompareViews.Rhythm1xView, SchillerIconViewFactory.createGlyph(ESchillerIcon.ECG_1),
                dataModel);
    }

    @Override
    protected ICurveGroupController createController(final CurveGroupLayer curveGroupLayer, final TimeLine timeLine) {
        return new TimeLineDataController(curveGroupLayer,timeLine);
    }

    @Override
    protected void createDataBindings(ObjectProperty<IImmutableSampleList2D> upperData, ObjectProperty<IImmutableSampleList2D> lowerData) {
        bindWhenDisplayed(filteringProperty(), getDataModel().getMainRestingEcgModel().filteringProperty());
        bindWhenDisplayed(upperData, getDataModel().getMainRestingEcgModel().filteredRhythmSampleDataProperty());
        bindWhenDisplayed(lowerData, getDataModel().getCompareRestingEcgModel().filteredRhythmSampleDataProperty());
    }

    @Override
    protected void updateUpperLayout(final AbstractColumnRowLayout layout, final List<ISignal> availableSignals) {
        // The layout is updated first because the tool then reads the row count that updateLayout
        // has just set.
        updateLayout(layout,availableSignals);
        upperRotateTool.setAvailableSignals(availableSignals);
        upperRotateTool.setRowCount(layout.getRowCount());
    }


    @Override
    protected void updateLowerLayout(final AbstractColumnRowLayout layout, final List<ISignal> availableSignals) {
        updateLayout(layout,availableSignals);
        lowerRotateTool.setAvailableSignals(availableSignals);
        lowerRotateTool.setRowCount(layout.getRowCount());
    }

    private void updateLayout(final AbstractColumnRowLayout layout, final List<ISignal> availableSignals){
        layout.setColumnCount(1);
        // Nine signals give 6 rows; otherwise the row count is half the signal count rounded up,
        // so 12 give 6, 15 give 8, 1 gives 1 and 0 gives 0.
        layout.setRowCount(availableSignals.size() == 9?6:(availableSignals.size() + 1) / 2);
        // Only the first rowCount signals fill the single column, e.g. signals 0 to 5 of 12. The
        // subList end stays in range because the row count never exceeds the signal count: 6 is at
        // most 9, (n + 1) / 2 is at most n for n of 1 or more, and 0 stays 0.
        layout.setSignalList( availableSignals.subList(0,layout.getRowCount()));

    }

    @Override
    protected AbstractColumnRowLayout createLayout(final CurveGroupLayer curveGroupLayer, final DefaultCurveLayerFactory<ECGCurveLayer> curveLayerFactory) {
        return new GridLayerLayout(curveGroupLayer, curveLayerFactory,1, 1);
    }

    @Override
    protected List<Node> getAdditionalTools(final WaveDataWidget upperWidget, final WaveDataWidget lowerWidget) {
        upperRotateTool.installOn(upperWidget,false);
        lowerRotateTool.installOn(lowerWidget,false);
        // Rotating the upper plot rotates the lower plot the same way. The lower tool is installed
        // on its widget but not returned, so the returned list holds only the upper tool.
        upperRotateTool.setOnRotateUp(ev->lowerRotateTool.rotateUp());
        upperRotateTool.setOnRotateDown(ev->lowerRotateTool.rotateDown());
        return Arrays.asList(upperRotateTool);
    }



}
