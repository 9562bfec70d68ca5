/*
 * Shows the main and compare recordings' filtered rhythm data in a sequence grid. A
 * SequenceLayoutDataController and a SequenceGridLayerLayout arrange the leads, and the layout is
 * handed the base view's start time property. The grid size follows the signal count the same way
 * as in the average view. The view's filtering property is bound to the main model's filtering.
 */
package ch.schiller.semaft.activity.recording.restingecg.analyze.visualcompare;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.fx.components.wavewidget.ICurveGroupController;
import ch.schiller.fx.components.wavewidget.SequenceLayoutDataController;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layer.DefaultCurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.ECGCurveLayer;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.AbstractColumnRowLayout;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.SequenceGridLayerLayout;
import ch.schiller.fx.components.wavewidget.timeline.TimeLine;
import ch.schiller.ui.workflow.Navigator;

import java.util.List;

import javafx.beans.property.ObjectProperty;

public final class SequenceVisualCompareView extends AbstractVisualCompareView {


    public SequenceVisualCompareView(Navigator navigator, VisualCompareModel dataModel) {
        super(navigator, EVisualCompareViews.SequentialView, SchillerIconViewFactory.createGlyph(ESchillerIcon.ECG_S),
                dataModel);
    }


    @Override
    protected ICurveGroupController createController(final CurveGroupLayer curveGroupLayer, final TimeLine timeLine) {
        return new SequenceLayoutDataController(curveGroupLayer,timeLine);
    }

    @Override
    protected void createDataBindings(ObjectProperty<IImmutableSampleList2D> upperData, ObjectProperty<IImmutableSampleList2D> lowerData) {
        bindWhenDisplayed(filteringProperty(), getDataModel().getMainRestingEcgModel().filteringProperty());
        bindWhenDisplayed(upperData, getDataModel().getMainRestingEcgModel().filteredRhythmSampleDataProperty());
        bindWhenDisplayed(lowerData, getDataModel().getCompareRestingEcgModel().filteredRhythmSampleDataProperty());
    }

    @Override
    protected void updateUpperLayout(final AbstractColumnRowLayout layout, final List<ISignal> availableSignals) {
        updateLayout(layout,availableSignals);
    }
    @Override
    protected void updateLowerLayout(final AbstractColumnRowLayout layout, final List<ISignal> availableSignals) {
        updateLayout(layout,availableSignals);
    }

    private void updateLayout(final AbstractColumnRowLayout layout,final List<ISignal> availableSignals){
        final int signalCount = availableSignals.size();

        // The signal list is set before the grid size here, but the column count must still come
        // after the row count because it divides by it.
        layout.setSignalList(availableSignals);
        // Four rows for 16 signals and 3 otherwise, with columns rounded up: 12 signals give 3x4,
        // 15 give 3x5, 16 give 4x4 and 0 give 3 rows by 0 columns.
        layout.setRowCount(signalCount == 16?4:3);
        layout.setColumnCount((signalCount + layout.getRowCount() - 1) / layout.getRowCount());
    }

    @Override
    protected AbstractColumnRowLayout createLayout(final CurveGroupLayer curveGroupLayer, final DefaultCurveLayerFactory<ECGCurveLayer> curveLayerFactory) {
        // The layout receives the view's start time property itself rather than a fixed value,
        // unlike the grid layouts of the other views.
        return new SequenceGridLayerLayout(curveGroupLayer, curveLayerFactory, startTimeProperty());
    }
}
