/*
 * Supplies the settings panes with their base configuration and a wave preview widget. The
 * constructor looks up three privilege observables (user, system and elevated settings) from
 * ObservablePrivileges. It passes them to the base builder together with the lock property, the
 * regional time format, a flag and the network bootstrap setting. The static createWaveWidget
 * builds an ECG curve view from a fixed sample buffer. It binds grid colour, grid lightness and
 * lead line width to the given properties, so changing those settings restyles the preview
 * straight away. The two constants name style classes for title and warning labels.
 */
package ch.schiller.semaft.settings;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.wave.EGridColor;
import ch.schiller.commons.wave.EGridColorLightness;
import ch.schiller.commons.wave.ELineWidth;
import ch.schiller.ecg.data.EScaleUnit;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.fx.components.canvas.EDepthOrder;
import ch.schiller.fx.components.wavewidget.SampleDataUtils;
import ch.schiller.fx.components.wavewidget.SimpleDataController;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layer.DefaultCurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.ECGCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import ch.schiller.fx.components.wavewidget.layout.StackedLayerLayout;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.GridLayerLayout;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.settings.SettingPaneBuilder;
import ch.schiller.usermanagement.model.EPrivilege;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class SemaFTSettingPaneBuilder extends SettingPaneBuilder {
	
	public static final String TITLE_STYLE_CLASS = "title-text-label";
	public static final String WARNING_STYLE_CLASS = "warning-text-label";
	
	/**
	 * Each privilege is read from the ObservablePrivileges service at construction, so that
	 * service must already be registered with ServiceLookup when a builder is created.
	 */
	public SemaFTSettingPaneBuilder(final ReadOnlyBooleanProperty lockProperty) {
		super(lockProperty, 
				ServiceLookup.<ObservablePrivileges>lookup(ObservablePrivileges.class).get(EPrivilege.AdjustUserSettings), 
				ServiceLookup.<ObservablePrivileges>lookup(ObservablePrivileges.class).get(EPrivilege.AdjustSystemSettings), 
				ServiceLookup.<ObservablePrivileges>lookup(ObservablePrivileges.class).get(EPrivilege.ElevateSettings),
				SemaRegionalSettings.TIME_FORMAT,
				true,
				BootstrapSettingsProvider.NETWORK.get());
	}
	
	
    /**
     * Callers pass read-only setting properties; the widget follows their changes through bindings
     * and holds no values of its own for colour, lightness or line width.
     */
    public static final WaveDataWidget createWaveWidget(final ReadOnlyObjectProperty<EGridColor> gridColor,
    		final ReadOnlyObjectProperty<EGridColorLightness> gridColorLightness, final ReadOnlyObjectProperty<ELineWidth> leadLineWidth) {
        // The widget and the curve group below both use millimetres per millivolt, so curves and
        // grid are drawn on the same scale.
        final WaveDataWidget widget = WaveDataWidget.createWidget(EScaleUnit.Mm_Per_Millivolt);
        widget.setStyle("-fx-border-style: solid; -fx-border-width: 1; -fx-border-color: #000000");
        // These properties are bound from here on, so setting them directly afterwards would
        // throw; change the source properties instead.
        widget.gridColorLightnessProperty().bind(gridColorLightness);
        widget.gridColorProperty().bind(gridColor);

        final CurveGroupLayer curveGroup = new CurveGroupLayer(true, EScaleUnit.Mm_Per_Millivolt);
        // The group layer stacks its layers, and the curve group is placed at the CURVE depth
        // level.
        widget.getGroupLayer().setLayout(new StackedLayerLayout());
        widget.getGroupLayer().addLayer(EDepthOrder.CURVE.getLayerZ(), curveGroup);

        // Fixed comma-separated sample values give the preview something to draw; its metadata
        // also supplies the signal ids used by the layout below.
        final ISampleList2D sampleList = SampleDataUtils.createWaveDataBufferFromString("0,1,-2,-1,-1,0,-3,0,-1,-3,-2,-1,-5,-4,-2,-2,-2,0,0,-2,-2,-1,-3,-3,0,-2,-1,0,0,-2,-1,-1,-3,-3,0,-2,-2,-1,-1,-2,-1,-1,-5,-3,-1,-2,-2,1,0,0,-1,0,-3,-3,0,-4,-1,-1,-1,-1,-1,-1,-2,-2,-1,-1,-1,0,-2,-4,-1,0,-4,-3,-2,-3,-4,-1,0,-3,-1,0,-2,-2,0,-2,-2,2,2,-1,-2,-3,-3,-2,0,-2,-2,1,0,-3,0,-1,-4,-3,-1,-3,-3,0,1,0,0,0,-4,-2,0,-3,-4,2,1,0,0,-1,-2,-3,-2,-2,-2,-1,0,0,-1,-2,-6,-4,-1,-3,-3,0,0,-3,-1,-1,-2,-2,1,9,15,28,40,42,55,71,83,94,100,103,110,114,114,119,128,125,115,115,116,114,113,118,118,115,108,103,100,93,89,78,73,73,65,59,50,43,32,28,19,14,11,4,1,-2,-2,0,-2,-3,0,-2,-1,0,0,-2,-1,1,-2,-2,1,-2,-2,0,-1,-2,-1,-1,-3,-1,-1,0,-2,0,-1,-3,-1,0,-3,-3,-2,-3,0,1,0,-2,0,0,-1,0,1,-2,-3,2,2,-15,-44,-63,-90,-110,-102,-76,-20,131,261,332,437,564,696,822,927,1073,1190,1268,1298,1347,1382,1413,1420,1406,1388,1333,1277,1252,1182,1084,964,801,644,499,368,224,106,42,-100,-251,-294,-297,-256,-218,-178,-131,-110,-89,-87,-88,-87,-86,-87,-86,-86,-87,-85,-85,-86,-87,-86,-86,-89,-89,-86,-89,-91,-87,-88,-88,-85,-85,-87,-89,-86,-87,-86,-87,-87,-89,-87,-85,-87,-88,-86,-87,-88,-86,-86,-87,-88,-86,-88,-88,-86,-88,-89,-86,-85,-88,-86,-86,-89,-90,-87,-87,-88,-85,-87,-90,-86,-86,-87,-88,-85,-76,-73,-70,-68,-61,-58,-58,-55,-46,-44,-46,-41,-32,-30,-29,-22,-14,-16,-14,-9,-4,-1,8,19,33,49,58,58,67,81,94,108,118,128,138,156,171,182,188,202,214,228,242,246,248,258,263,267,272,277,281,288,292,292,286,282,279,275,275,278,270,264,265,262,246,238,233,230,222,219,208,196,193,191,179,167,161,148,135,133,130,120,116,107,101,104,100,91,87,86,76,73,76,70,59,60,60,52,45,46,38,31,30,24,16,15,13,5,0,2,0,0,2,1,-1,2,1,-1,0,0,0,-1,0,0,-1,0,1,-1,-1,-2,-3,-2,0,2,-1,1,-1,-4,-1,1,-1,-2,1,0,-2,1,1,-1,-1,1,-1,0,1,0,1,1,1,-2,-1,-1,-2,-3,1,1,0,-1,-1,-2,-1,2,0,-1,2,1,-1,-1,0,-1,0,0,-1,-1,1,0,0,1,0,-3,-2,-1,-2,-4,0,1,0,1,1,-3,-2,-2,-3,-3,-1,-2,-3,1,1,-2,-1,0,0,-1,2,1,0,2,1,-1,0,2,1,0,1,-1,-4,-1,-1,-2,-2,-1,-2,-2,2,0,-2,0,0,-1,-1,-1,-2,-1,1,1,-1");

        final DefaultCurveLayerFactory<ECGCurveLayer> curveLayerFactory = DefaultCurveLayerFactory.offlineFactory();
        // Binding the factory's line width lets each curve layer it creates pick up changes to the
        // lead line width setting.
        curveLayerFactory.leadLineWidthProperty().bind(leadLineWidth);
        
        // Lays out curve layers made by the factory inside the curve group; setSignalList decides
        // which signals from the sample data get a layer.
        final GridLayerLayout layout = new GridLayerLayout(curveGroup, curveLayerFactory, 4, 3);
        layout.setSignalList(sampleList.getMetaData().getSignalIds());
        curveGroup.setCurveLayerLayout(layout);

        final SimpleDataController controller = new SimpleDataController(curveGroup);
        // The controller receives a read-only clone of the buffer rather than the buffer itself.
        controller.setSampleData(sampleList.cloneReadOnly());
        
        // When placed in a GridPane, the widget spans every remaining column and grows in both
        // directions to fill the free space.
        GridPane.setColumnSpan(widget, Integer.MAX_VALUE);
        GridPane.setHgrow(widget, Priority.ALWAYS);
        GridPane.setVgrow(widget, Priority.ALWAYS);

        return widget;
    }
	
}
