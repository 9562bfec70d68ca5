package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.ecg.ELeadMeasurement;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.pdms.model.EJPoint;
import ch.schiller.fx.components.canvas.EDepthOrder;
import ch.schiller.fx.components.canvas.FontMetrics;
import ch.schiller.fx.components.canvas.IGraphicsContext;
import ch.schiller.fx.components.canvas.Rect2D;
import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.layer.AmplitudeSlopeLayer, written from its
// callers: for each curve of its group, the ST amplitude at the J point (QRS offset + J point ms) in mV and the ST slope
// in mV/s, as its measurements give them, else computed from the samples against the PR level (20 ms before QRS onset)
// and over the following 40 ms; it also marks the J point on the curves.
public class AmplitudeSlopeLayer extends AbstractAbsoluteDrawingLayer
{
    private static final int ISOELECTRIC_BEFORE_QRS_MS = 20;
    private static final int SLOPE_SPAN_MS = 40;

    private final CurveGroupLayer curveGroup;
    private final boolean showUnits;
    private final ObjectProperty<EJPoint> jPoint = new SimpleObjectProperty<>();
    private final ObjectProperty<IImmutableMeasurementSet> measurements = new SimpleObjectProperty<>();
    private final ObjectProperty<Color> backgroundColor = new SimpleObjectProperty<>(Color.TRANSPARENT);
    private final MarkerLayer markerLayer = new MarkerLayer();
    private Insets insets = Insets.EMPTY;

    public AmplitudeSlopeLayer(CurveGroupLayer curveGroup)
    {
        this(curveGroup, false);
    }

    public AmplitudeSlopeLayer(CurveGroupLayer curveGroup, boolean showUnits)
    {
        this.curveGroup = curveGroup;
        this.showUnits = showUnits;
        curveGroup.addLayer(EDepthOrder.MARKER.getLayerZ(), markerLayer);
        jPoint.addListener((o, a, b) -> markerLayer.setjPointTimeInMs(b == null ? 0 : b.getValue()));
        for (Observable o : new Observable[] { jPoint, measurements, backgroundColor })
        {
            o.addListener(e -> repaintAll());
        }
    }

    public ObjectProperty<EJPoint> jPointProperty()
    {
        return jPoint;
    }

    public ObjectProperty<IImmutableMeasurementSet> measurementsProperty()
    {
        return measurements;
    }

    public ObjectProperty<Color> backgroundColorProperty()
    {
        return backgroundColor;
    }

    public void setInsets(Insets insets)
    {
        this.insets = insets == null ? Insets.EMPTY : insets;
        repaintAll();
    }

    /** Index of the first sample of the curve carrying the marker, or -1. */
    static int findMarker(AbstractEcgCurveLayer curve, EMarker marker)
    {
        ISampleList list = curve.getSamples();
        if (list == null)
        {
            return -1;
        }
        for (int i = 0; i < list.getSampleCount(); i++)
        {
            if (list.isMarkerSet(i, marker))
            {
                return i;
            }
        }
        return -1;
    }

    private static Double valueAt(ISampleList list, int index)
    {
        return index < 0 || index >= list.getSampleCount() || !list.isSampleValid(index) ? null
            : AbstractEcgCurveLayer.getMillivolts(list, index);
    }

    @Override
    protected void drawLayer(IGraphicsContext graphics, Rect2D drawingRect)
    {
        EJPoint jp = jPoint.get();
        if (jp == null)
        {
            return;
        }
        Font font = Font.font(Math.max(8, mmToPixelY(curveGroup.fontSizeProperty().get())));
        graphics.setFont(font);
        for (AbstractEcgCurveLayer curve : curveGroup.getLayers(AbstractEcgCurveLayer.class, false))
        {
            ISampleList list = curve.getSamples();
            int qrsOn = findMarker(curve, EMarker.QRS_ONSET);
            int qrsOff = findMarker(curve, EMarker.QRS_OFFSET);
            double sps = curve.getSamplesPerSecond();
            if (list == null || qrsOn < 0 || qrsOff < 0 || sps <= 0)
            {
                continue;
            }
            int j = qrsOff + (int) Math.round(jp.getValue() * sps / 1000.0);
            Double iso = valueAt(list, qrsOn - (int) Math.round(ISOELECTRIC_BEFORE_QRS_MS * sps / 1000.0));
            Double atJ = valueAt(list, j);
            Double after = valueAt(list, j + (int) Math.round(SLOPE_SPAN_MS * sps / 1000.0));
            if (iso == null || atJ == null || after == null)
            {
                continue;
            }
            // the ST values measured on this average at the J point where they are given, so that they read as in the tables
            IImmutableMeasurementSet set = measurements.get();
            Measurement stAmplitude = set == null ? null : set.get(ELeadMeasurement.ST_AMPLITUDE.getSignalForLead(curve.getSignal()));
            Measurement stSlope = set == null ? null : set.get(ELeadMeasurement.ST_SLOPE.getSignalForLead(curve.getSignal()));
            double amplitude = stAmplitude != null ? stAmplitude.getValueInBaseUnit() * 1000 : atJ - iso;
            double slope = stSlope != null ? stSlope.getValueInBaseUnit() : (after - atJ) * 1000.0 / SLOPE_SPAN_MS;
            String text = String.format(showUnits ? "%.2f mV  %.1f mV/s" : "%.2f  %.1f", amplitude, slope);
            Rect2D r = curve.getBounds();
            double width = new FontMetrics(font).computeStringWidth(text);
            double x = r.getMaxX() - insets.getRight() - width;
            // at the foot of the curve: views lay their tools over its top (SingleAveragePane)
            double y = r.getMaxY() - insets.getBottom() - 4;
            if (backgroundColor.get() != null)
            {
                graphics.setColor(backgroundColor.get());
                graphics.fillRect(x - 2, y - 12, width + 4, 16);
            }
            graphics.setColor(curveGroup.textColorProperty().get() == null ? Color.BLACK : curveGroup.textColorProperty().get());
            graphics.drawText(text, x, y);
        }
    }
}
