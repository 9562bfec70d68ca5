package ch.schiller.fx.components.wavewidget.layer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ch.schiller.commons.wave.ELineWidth;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.EMarker;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.paint.Color;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.layer.DefaultCurveLayerFactory, written
// from its callers: makes ECG curve layers that follow the factory's colour, line width, font size and title settings.
public class DefaultCurveLayerFactory<T extends AbstractEcgCurveLayer> implements ICurveLayerFactory<T>
{
    private final ObjectProperty<Color> leadColor = new SimpleObjectProperty<>(Color.BLACK);
    private final ObjectProperty<ELineWidth> leadLineWidth = new SimpleObjectProperty<>(ELineWidth.Normal);
    private final DoubleProperty leadFontSize = new SimpleDoubleProperty(3);
    private final BooleanProperty showLeadName = new SimpleBooleanProperty(true);
    private final BooleanProperty clipToBounds = new SimpleBooleanProperty(false);
    private final ObjectProperty<EVerticalAlign> titleVAlign = new SimpleObjectProperty<>(EVerticalAlign.CENTER);
    private final List<EMarker> markers = new ArrayList<>();
    private Color markerColor = Color.BLUE;
    private int markerHeightInMm = 2;

    /** A factory of {@link ECGCurveLayer}s for recorded (offline) data. */
    public static DefaultCurveLayerFactory<ECGCurveLayer> offlineFactory()
    {
        return new DefaultCurveLayerFactory<>();
    }

    @Override
    @SuppressWarnings("unchecked")
    public T createCurveLayer(ISignal lead)
    {
        return configureLayer((T) new ECGCurveLayer(lead));
    }

    /** Ties the layer to the settings of this factory. */
    protected T configureLayer(T layer)
    {
        layer.leadColorProperty().bind(leadColor);
        layer.lineWidthProperty().bind(leadLineWidth);
        layer.fontSizeProperty().bind(leadFontSize);
        layer.showLeadNameProperty().bind(showLeadName);
        layer.clipToBoundsProperty().bind(clipToBounds);
        layer.titleVAlignProperty().set(titleVAlign.get());
        layer.setMarkersToDisplay(markers, markerColor, markerHeightInMm);
        return layer;
    }

    public ObjectProperty<Color> leadColorProperty()
    {
        return leadColor;
    }

    public void setLeadColor(Color color)
    {
        leadColor.set(color);
    }

    public ObjectProperty<ELineWidth> leadLineWidthProperty()
    {
        return leadLineWidth;
    }

    public DoubleProperty leadFontSizeProperty()
    {
        return leadFontSize;
    }

    public void setLeadFontSize(double size)
    {
        leadFontSize.set(size);
    }

    public void setShowLeadName(boolean value)
    {
        showLeadName.set(value);
    }

    public void setClipToBounds(boolean value)
    {
        clipToBounds.set(value);
    }

    public void setTitleVAlign(EVerticalAlign align)
    {
        titleVAlign.set(align);
    }

    public EVerticalAlign getTitleVAlign()
    {
        return titleVAlign.get();
    }

    /** Markers that layers made from now on show. */
    public void addMarkersToDisplay(EMarker... markersToDisplay)
    {
        markers.clear();
        markers.addAll(Arrays.asList(markersToDisplay));
    }

    public void setMarkerColor(Color color)
    {
        markerColor = color;
    }

    public void setMarkerHeightInMm(int heightInMm)
    {
        markerHeightInMm = heightInMm;
    }
}
