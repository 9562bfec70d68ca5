/*
 * Shows the averaged beats of two resting ECG recordings one above the other for visual
 * comparison: the upper plot takes the main model's average sample data and the lower plot the
 * compare model's. Both plots use a time-line data controller and a grid layout whose row and
 * column counts come from the number of available signals. Beat markers are drawn on the curves,
 * and metadata info is hidden.
 */
package ch.schiller.semaft.activity.recording.restingecg.analyze.visualcompare;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.fx.components.wavewidget.ICurveGroupController;
import ch.schiller.fx.components.wavewidget.TimeLineDataController;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layer.DefaultCurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.ECGCurveLayer;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.AbstractColumnRowLayout;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.GridLayerLayout;
import ch.schiller.fx.components.wavewidget.timeline.TimeLine;
import ch.schiller.ui.workflow.Navigator;

import java.util.List;

import javafx.beans.property.ObjectProperty;

public final class AverageVisualCompareView extends AbstractVisualCompareView {

    public AverageVisualCompareView(Navigator navigator, VisualCompareModel dataModel) {
        super(navigator, EVisualCompareViews.AverageView, SchillerIconViewFactory.createGlyph(ESchillerIcon.ECG_A),
                dataModel);
    }

    @Override
    protected ICurveGroupController createController(final CurveGroupLayer curveGroupLayer, final TimeLine timeLine) {
        return new TimeLineDataController(curveGroupLayer,timeLine);
    }

    @Override
    protected void createDataBindings(ObjectProperty<IImmutableSampleList2D> upperData, ObjectProperty<IImmutableSampleList2D> lowerData) {
        // The upper plot always shows the main recording and the lower plot the compare recording;
        // unlike the rhythm views, no filtering state is bound here.
        bindWhenDisplayed(upperData, getDataModel().getMainRestingEcgModel().averageSampleDataProperty());
        bindWhenDisplayed(lowerData, getDataModel().getCompareRestingEcgModel().averageSampleDataProperty());
    }

    /**
     * Upper and lower plots share one layout rule, so equal signal counts give equal grids.
     */
    @Override
    protected void updateUpperLayout(final AbstractColumnRowLayout layout, final List<ISignal> availableSignals) {
        updateLayout(layout,availableSignals);
    }
    @Override
    protected void updateLowerLayout(AbstractColumnRowLayout layout, List<ISignal> signals) {
        updateLayout(layout, signals);
    }

    private void updateLayout(AbstractColumnRowLayout layout,List<ISignal> signals){
        final int signalCount = signals.size();

        // Use 4 rows for 16 signals and 3 rows otherwise. The row count must be set first because
        // the next line reads it. Columns are rounded up: 12 signals give 3x4, 16 give 4x4,
        // and 13 give 3x5, so every signal gets a cell.
        layout.setRowCount(signalCount == 16?4:3);
        // With no signals this gives 3 rows and (0 + 2) / 3 = 0 columns; with 8 signals it gives 3
        // rows and (8 + 2) / 3 = 3 columns, so one cell is left over.
        layout.setColumnCount((signalCount + layout.getRowCount() - 1) / layout.getRowCount());
        layout.setSignalList( signals);
    }

    @Override
    protected AbstractColumnRowLayout createLayout(final CurveGroupLayer curveGroupLayer, final DefaultCurveLayerFactory<ECGCurveLayer> curveLayerFactory) {
        // The six beat markers are added to the factory before it is passed to the layout below,
        // and metadata info is turned off on the group layer for this view only.
        curveLayerFactory.addMarkersToDisplay(EMarker.PM_TRIGGER, EMarker.P_ONSET, EMarker.P_OFFSET, EMarker.QRS_ONSET, EMarker.QRS_OFFSET, EMarker.T_OFFSET);
        curveGroupLayer.setMetaDataInfoVisible(false);
        return new GridLayerLayout(curveGroupLayer, curveLayerFactory,1,1);
    }



}
