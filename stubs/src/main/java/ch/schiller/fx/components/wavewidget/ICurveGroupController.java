package ch.schiller.fx.components.wavewidget;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.AbstractCurveLayerLayout;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.ICurveGroupController, written from its
// callers: feeds sample data to the curve layout of a curve group.
public interface ICurveGroupController
{
    ObjectProperty<IImmutableSampleList2D> sampleDataProperty();

    default IImmutableSampleList2D getSampleData()
    {
        return sampleDataProperty().get();
    }

    default void setSampleData(IImmutableSampleList2D sampleData)
    {
        sampleDataProperty().set(sampleData);
    }

    /** Hands the sample data to whatever curve layout the group has. */
    abstract class AbstractController implements ICurveGroupController
    {
        private final CurveGroupLayer curveGroup;
        private final ObjectProperty<IImmutableSampleList2D> sampleData = new SimpleObjectProperty<>();

        protected AbstractController(CurveGroupLayer curveGroup)
        {
            this.curveGroup = curveGroup;
            sampleData.addListener((o, a, b) -> apply());
            curveGroup.curveLayerLayoutProperty().addListener((o, a, b) -> apply());
        }

        @Override
        public ObjectProperty<IImmutableSampleList2D> sampleDataProperty()
        {
            return sampleData;
        }

        public CurveGroupLayer getCurveGroup()
        {
            return curveGroup;
        }

        protected AbstractCurveLayerLayout getLayout()
        {
            return curveGroup.getCurveLayerLayout();
        }

        protected void apply()
        {
            AbstractCurveLayerLayout layout = getLayout();
            if (layout != null)
            {
                configure(layout);
                layout.sampleList2DProperty().set(sampleData.get());
            }
        }

        /** Sets the layout up before it gets the data. */
        protected void configure(AbstractCurveLayerLayout layout)
        {
        }
    }
}
