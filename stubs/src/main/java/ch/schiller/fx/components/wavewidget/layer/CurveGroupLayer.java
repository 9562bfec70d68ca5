package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.ecg.data.EScaleUnit;
import ch.schiller.fx.components.canvas.EDepthOrder;
import ch.schiller.fx.components.canvas.IGraphicsContext;
import ch.schiller.fx.components.canvas.Rect2D;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.AbstractCurveLayerLayout;
import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer, written from its
// callers: the group of curve layers sharing one paper speed (mm/s) and amplitude (mm per unit of its y axis), placed
// by its curve layout, with the scale text, a scale bar and the sampling rate.
public class CurveGroupLayer extends Layers.GroupLayer
{
    private final boolean decorated;
    private final EScaleUnit yAxisScaleUnit;
    private final DoubleProperty mmPerY = new SimpleDoubleProperty(10);
    private final DoubleProperty fontSize = new SimpleDoubleProperty(3);
    private final ObjectProperty<Color> textColor = new SimpleObjectProperty<>(Color.BLACK);
    private final BooleanProperty scaleTextVisible = new SimpleBooleanProperty(true);
    private final BooleanProperty scaleVisible = new SimpleBooleanProperty(true);
    private final BooleanProperty metaDataInfoVisible = new SimpleBooleanProperty(true);
    private final BooleanProperty bandwidthInfoVisible = new SimpleBooleanProperty(true);
    private final ObjectProperty<AbstractCurveLayerLayout> curveLayerLayout = new SimpleObjectProperty<>();
    private final TextLayer scaleTextLayer = new TextLayer();

    /**
     * @param decorated whether this group shows its scale text and scale bar
     * @param yAxisScaleUnit the unit of the amplitude (mm per mV or mm per Ohm)
     */
    public CurveGroupLayer(boolean decorated, EScaleUnit yAxisScaleUnit)
    {
        this.decorated = decorated;
        this.yAxisScaleUnit = yAxisScaleUnit;
        scaleTextLayer.setInsets(new Insets(5, 5, 0, 5));
        scaleTextLayer.fontSizeProperty().bind(fontSize);
        scaleTextLayer.colorProperty().bind(textColor);
        scaleTextLayer.visibleProperty().bind(scaleTextVisible);
        addLayer(EDepthOrder.MEASURE.getLayerZ(), scaleTextLayer);
        for (Observable o : new Observable[] { mmPerSecondProperty(), mmPerY })
        {
            o.addListener(e -> {
                updateScaleText();
                if (getCurveLayerLayout() != null)
                {
                    getCurveLayerLayout().updateSampleData();
                }
            });
        }
        for (Observable o : new Observable[] { textColor, scaleVisible, metaDataInfoVisible, bandwidthInfoVisible })
        {
            o.addListener(e -> repaintAll());
        }
        updateScaleText();
    }

    private void updateScaleText()
    {
        scaleTextLayer.setText(decorated ? formatScale(getMmPerSecond()) + " mm/s  " + formatScale(mmPerY.get()) + " "
            + (yAxisScaleUnit == EScaleUnit.Mm_Per_Ohm ? "mm/Ohm" : "mm/mV") : null);
    }

    private static String formatScale(double value)
    {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    public EScaleUnit getYAxisScaleUnit()
    {
        return yAxisScaleUnit;
    }

    public DoubleProperty mmPerYProperty()
    {
        return mmPerY;
    }

    public double getMmPerY()
    {
        return mmPerY.get();
    }

    public void setMmPerY(double value)
    {
        mmPerY.set(value);
    }

    public DoubleProperty fontSizeProperty()
    {
        return fontSize;
    }

    public void setFontSize(double value)
    {
        fontSize.set(value);
    }

    public ObjectProperty<Color> textColorProperty()
    {
        return textColor;
    }

    public void setTextColor(Color value)
    {
        textColor.set(value);
    }

    public TextLayer getScaleTextLayer()
    {
        return scaleTextLayer;
    }

    public void setScaleTextVisible(boolean value)
    {
        scaleTextVisible.set(value);
    }

    public void setScaleVisible(boolean value)
    {
        scaleVisible.set(value);
    }

    public void setMetaDataInfoVisible(boolean value)
    {
        metaDataInfoVisible.set(value);
    }

    public boolean isMetaDataInfoVisible()
    {
        return metaDataInfoVisible.get();
    }

    public void setBandwidthInfoVisible(boolean value)
    {
        bandwidthInfoVisible.set(value);
    }

    public ObjectProperty<AbstractCurveLayerLayout> curveLayerLayoutProperty()
    {
        return curveLayerLayout;
    }

    public AbstractCurveLayerLayout getCurveLayerLayout()
    {
        return curveLayerLayout.get();
    }

    /** Replaces the layout; the curve layers of the old one leave this group. */
    public void setCurveLayerLayout(AbstractCurveLayerLayout layout)
    {
        AbstractCurveLayerLayout old = curveLayerLayout.get();
        if (old == layout)
        {
            return;
        }
        if (old != null)
        {
            old.removeLayers();
        }
        curveLayerLayout.set(layout);
        if (layout != null)
        {
            layout.rebuildLayers();
        }
        layoutLayers();
        repaintAll();
    }

    @Override
    protected void layoutLayers()
    {
        super.layoutLayers();
        AbstractCurveLayerLayout layout = curveLayerLayout == null ? null : curveLayerLayout.get();
        if (layout != null)
        {
            layout.layout(getBounds());
        }
    }

    @Override
    protected void drawLayer(IGraphicsContext graphics, Rect2D r)
    {
        super.drawLayer(graphics, r);
        if (decorated && metaDataInfoVisible.get() && getCurveLayerLayout() != null && getCurveLayerLayout().getSamplingFrequency() != null)
        {
            // the sampling rate of the shown data, at the bottom left
            graphics.setColor(textColor.get() == null ? Color.BLACK : textColor.get());
            graphics.setFont(Font.font(Math.max(8, mmToPixelY(fontSize.get()))));
            graphics.drawText(getCurveLayerLayout().getSamplingFrequency().getSamplesForMilliseconds(1000) + " Hz", r.getMinX() + 5,
                              r.getMaxY() - 5);
        }
        if (decorated && scaleVisible.get() && getCurveLayerLayout() != null && !getCurveLayerLayout().getEcgCurveLayers().isEmpty())
        {
            // calibration pulse: 1 unit high, 200 ms wide, at the left of the first curve
            IEcgCurveLayer first = getCurveLayerLayout().getEcgCurveLayers().get(0);
            double base = first instanceof AbstractEcgCurveLayer ? ((AbstractEcgCurveLayer) first).getBaselineY(0)
                : first.getBounds().getMinY() + first.getBounds().getHeight() / 2;
            double height = mmToPixelY(mmPerY.get());
            double width = getMillisecondsInPixel(200);
            double x = first.getBounds().getMaxX() - width - 2;
            graphics.setColor(textColor.get() == null ? Color.BLACK : textColor.get());
            graphics.setLineWidth(1);
            graphics.drawPolyline(new double[] { x, x, x + width, x + width }, new double[] { base, base - height, base - height, base }, 4);
        }
    }
}
