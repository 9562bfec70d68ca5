package ch.schiller.fx.components.wavewidget.layer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import ch.schiller.commons.wave.EGridColor;
import ch.schiller.commons.wave.EGridColorLightness;
import ch.schiller.ecg.data.EScaleUnit;
import ch.schiller.fx.components.canvas.CanvasUtils;
import ch.schiller.fx.components.canvas.EDepthOrder;
import ch.schiller.fx.components.canvas.FXLayeredCanvas;
import ch.schiller.fx.components.wavewidget.tool.IWaveDataWidgetTool;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.layer.WaveDataWidget, written from its
// callers: the ECG wave widget. A layered canvas holds the millimetre paper and a group with the curve group; JavaFX
// nodes can lie on top (FX layers). Mouse events go to the active tool, or to the default tool.
public class WaveDataWidget extends StackPane
{
    private final FXLayeredCanvas layeredCanvas = new FXLayeredCanvas(CanvasUtils.getDpiX(), CanvasUtils.getDpiY());
    private final MillimeterPaperLayer paperLayer = new MillimeterPaperLayer(CanvasUtils.getDpiX(), CanvasUtils.getDpiY());
    private final Layers.GroupLayer groupLayer = new Layers.GroupLayer();
    private final CurveGroupLayer curveGroup;
    private final ObjectProperty<EGridColor> gridColor = new SimpleObjectProperty<>(EGridColor.Grey);
    private final ObjectProperty<EGridColorLightness> gridColorLightness = new SimpleObjectProperty<>(EGridColorLightness.Normal);
    private final ObjectProperty<IWaveDataWidgetTool> activeTool = new SimpleObjectProperty<>();
    private final ObjectProperty<IWaveDataWidgetTool> defaultTool = new SimpleObjectProperty<>();
    private final List<Object[]> fxLayers = new ArrayList<>();

    protected WaveDataWidget(EScaleUnit yAxisScaleUnit)
    {
        curveGroup = new CurveGroupLayer(true, yAxisScaleUnit);
        paperLayer.gridColorProperty().bind(gridColor);
        paperLayer.gridColorLightnessProperty().bind(gridColorLightness);
        layeredCanvas.addLayer(EDepthOrder.BACKGROUND.getLayerZ(), paperLayer);
        layeredCanvas.addLayer(EDepthOrder.CURVE.getLayerZ(), groupLayer);
        groupLayer.addLayer(EDepthOrder.CURVE.getLayerZ(), curveGroup);
        getChildren().add(layeredCanvas);
        setMinSize(0, 0);
        getStyleClass().add("wave-data-widget");
        addEventHandler(MouseEvent.ANY, e -> {
            IWaveDataWidgetTool tool = activeTool.get() != null ? activeTool.get() : defaultTool.get();
            if (tool != null)
            {
                tool.handleMouseEvent(this, e);
            }
        });
    }

    public static WaveDataWidget createWidget(EScaleUnit yAxisScaleUnit)
    {
        return new WaveDataWidget(yAxisScaleUnit);
    }

    public FXLayeredCanvas getLayeredCanvas()
    {
        return layeredCanvas;
    }

    public Layers.GroupLayer getGroupLayer()
    {
        return groupLayer;
    }

    public CurveGroupLayer getCurveGroup()
    {
        return curveGroup;
    }

    /** All curve layers of the widget. */
    public List<IEcgCurveLayer> getCurveLayers()
    {
        return layeredCanvas.getLayers(IEcgCurveLayer.class, true);
    }

    public ObjectProperty<EGridColor> gridColorProperty()
    {
        return gridColor;
    }

    public ObjectProperty<EGridColorLightness> gridColorLightnessProperty()
    {
        return gridColorLightness;
    }

    public ObjectProperty<IWaveDataWidgetTool> activeToolProperty()
    {
        return activeTool;
    }

    public ObjectProperty<IWaveDataWidgetTool> defaultToolProperty()
    {
        return defaultTool;
    }

    /** Puts a JavaFX node over the canvas; nodes with a higher z lie on top. */
    public void addFXLayer(int z, Node node)
    {
        removeFXLayer(node);
        fxLayers.add(new Object[] { z, node });
        fxLayers.sort(Comparator.comparingInt(e -> (Integer) e[0]));
        List<Node> children = new ArrayList<>();
        children.add(layeredCanvas);
        for (Object[] e : fxLayers)
        {
            children.add((Node) e[1]);
        }
        getChildren().setAll(children);
    }

    public void removeFXLayer(Node node)
    {
        fxLayers.removeIf(e -> e[1] == node);
        getChildren().remove(node);
    }

    /** The point of a mouse event in canvas pixels. */
    public Point2D toCanvas(MouseEvent event)
    {
        return layeredCanvas.sceneToLocal(event.getSceneX(), event.getSceneY());
    }

    /** The curve layer drawn at a point in canvas pixels, or null. */
    public AbstractEcgCurveLayer getCurveLayerAt(Point2D point)
    {
        for (IEcgCurveLayer layer : getCurveLayers())
        {
            if (layer instanceof AbstractEcgCurveLayer && layer.visibleProperty().get()
                && layer.getBounds().contains(point.getX(), point.getY()))
            {
                return (AbstractEcgCurveLayer) layer;
            }
        }
        return null;
    }

    /** Paints the canvas again. */
    public void repaint()
    {
        layeredCanvas.repaint();
    }
}
