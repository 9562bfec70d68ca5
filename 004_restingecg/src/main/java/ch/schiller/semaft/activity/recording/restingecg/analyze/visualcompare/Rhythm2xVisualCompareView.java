/*
 * Shows filtered rhythm leads in two columns, with the main recording above and the compare
 * recording below. A time-line data controller drives each plot, and a grid layout receives every
 * available signal.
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
import ch.schiller.fx.components.wavewidget.layout.curvelayout.AbstractColumnRowLayout;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.GridLayerLayout;
import ch.schiller.fx.components.wavewidget.timeline.TimeLine;
import ch.schiller.ui.workflow.Navigator;

import java.util.List;

import javafx.beans.property.ObjectProperty;

public final class Rhythm2xVisualCompareView extends AbstractVisualCompareView {


    public Rhythm2xVisualCompareView(Navigator navigator, VisualCompareModel dataModel) {
        super(navigator, EVisualCompareViews.Rhythm2xView, SchillerIconViewFactory.createGlyph(ESchillerIcon.ECG_2),
                dataModel);
    }

    @Override
    protected ICurveGroupController createController(final CurveGroupLayer curveGroupLayer, final TimeLine timeLine) {
        return new TimeLineDataController(curveGroupLayer,timeLine);
    }

    @Override
    protected void createDataBindings(ObjectProperty<IImmutableSampleList2D> upperData, ObjectProperty<IImmutableSampleList2D> lowerData) {
        // Filtering state is taken from the main model only; the compare model's filtering is not
        // bound in this view.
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

    private void updateLayout(final AbstractColumnRowLayout layout, final List<ISignal> availableSignals){
        // Two columns, and rows equal to half the signal count rounded up: 12 signals give 6x2 and
        // 15 give 8 rows, or 16 cells. Nine signals are a special case with 6 rows, which gives 12
        // cells for 9 signals.
        layout.setColumnCount(2);
        layout.setRowCount(availableSignals.size() == 9?6:(availableSignals.size() + 1) / 2);
        // Unlike the single-column view, the whole signal list is passed, so no signals are cut
        // off by the row count.
        layout.setSignalList( availableSignals);
    }

    @Override
    protected AbstractColumnRowLayout createLayout(final CurveGroupLayer curveGroupLayer, final DefaultCurveLayerFactory<ECGCurveLayer> curveLayerFactory) {
        return new GridLayerLayout(curveGroupLayer, curveLayerFactory,1, 1);
    }

}
