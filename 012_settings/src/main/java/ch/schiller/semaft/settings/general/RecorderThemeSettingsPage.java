/*
 * Builds the settings page for the recorder's ECG display colors. It offers one button per theme
 * that overwrites several display settings at once, color pickers for the good, medium and bad
 * lead lines, grid color, grid lightness and line width, and a live preview canvas at the bottom.
 * The controls and the preview bind to the same static EcgOnlineDisplaySettings properties, so a
 * change made in any control or by a theme button redraws the preview. The theme buttons and the
 * grid box follow lockedProperty(), while the color boxes take the builder's disable binding for
 * each setting's level.
 */
package ch.schiller.semaft.settings.general;

import ch.schiller.commons.I18N;
import ch.schiller.commons.fx.IMapper;
import ch.schiller.commons.wave.EGridColor;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.EScaleUnit;
import ch.schiller.fx.components.FTBindings;
import ch.schiller.fx.components.canvas.CanvasUtils;
import ch.schiller.fx.components.canvas.EDepthOrder;
import ch.schiller.fx.components.canvas.FXLayeredCanvas;
import ch.schiller.fx.components.combobox.EnumChoiceBox;
import ch.schiller.fx.components.combobox.EnumComboBox;
import ch.schiller.fx.components.wavewidget.SampleDataUtils;
import ch.schiller.fx.components.wavewidget.colortheme.ColorCell;
import ch.schiller.fx.components.wavewidget.colortheme.DarkTheme;
import ch.schiller.fx.components.wavewidget.colortheme.EColor;
import ch.schiller.fx.components.wavewidget.colortheme.IRecorderTheme;
import ch.schiller.fx.components.wavewidget.colortheme.LightTheme;
import ch.schiller.fx.components.wavewidget.layer.AbstractEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layer.DefaultCurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.ECGCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.MillimeterPaperLayer;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.GridLayerLayout;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.semaft.settings.ecg.EcgOnlineDisplaySettings;
import ch.schiller.services.settings.ColorSettingsProperty;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;

public final class RecorderThemeSettingsPage extends AbstractSettingsPage {

    public RecorderThemeSettingsPage() {
        super(I18N.translate(RecorderThemeSettingsPage.class, "settings.generalsettings.recordertheme.title"), null);
    }

    @Override
    public Collection<String> getSearchKeys() {
        // The search keys are the theme label plus the display names of the six settings edited on
        // this page. Background color, text color and invert lightness are set by the theme
        // buttons but have no editor here, so they are not listed.
        return Arrays.asList(
                I18N.translate(RecorderThemeSettingsPage.class, "settings.generalsettings.recordertheme.theme.text"),
                EcgOnlineDisplaySettings.LEAD_LINE_COLOR_GOOD.getDisplayName(),
                EcgOnlineDisplaySettings.LEAD_LINE_COLOR_MEDIUM.getDisplayName(),
                EcgOnlineDisplaySettings.LEAD_LINE_COLOR_BAD.getDisplayName(),
                EcgOnlineDisplaySettings.GRID_COLOR.getDisplayName(),
                EcgOnlineDisplaySettings.GRID_COLOR_LIGHTNESS.getDisplayName(),
                EcgOnlineDisplaySettings.LEAD_LINE_WIDTH.getDisplayName()
        );
    }

    @Override
    protected Node createSettingsPageNode() {
        // The bidirectional binding works both ways: picking an entry writes GRID_COLOR, and a
        // theme load or another writer updates the box. NONE_OPTION lets the box show a null
        // GRID_COLOR, and that null is what the conditional lightness row below tests.
        EnumChoiceBox<EGridColor> gridColorBox = new EnumChoiceBox<>(EGridColor.class, false, EnumChoiceBox.NONE_OPTION, null);
        gridColorBox.getStyleClass().add("input-field");
        // A max width of Integer.MAX_VALUE lets the box stretch to fill its layout cell instead of
        // keeping its preferred width.
        gridColorBox.setMaxWidth(Integer.MAX_VALUE);
        gridColorBox.valueProperty().bindBidirectional(EcgOnlineDisplaySettings.GRID_COLOR);
        gridColorBox.disableProperty().bind(lockedProperty());

        HBox themeBox = new HBox();
        themeBox.disableProperty().bind(lockedProperty());
        themeBox.setSpacing(10d);
        // There is one button per theme singleton, and each button carries its own theme into
        // loadTheme.
        themeBox.getChildren().add(createThemeButton(DarkTheme.getInstance()));
        themeBox.getChildren().add(createThemeButton(LightTheme.getInstance()));

        // The color boxes are built from this builder before the pane is assembled, because they
        // need its getDisableBinding and the rows need its createElevateNode.
        SemaFTSettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty());

        EnumComboBox<EColor> goodCB = createColorComboBox(builder, EcgOnlineDisplaySettings.LEAD_LINE_COLOR_GOOD);
        EnumComboBox<EColor> mediumCB = createColorComboBox(builder, EcgOnlineDisplaySettings.LEAD_LINE_COLOR_MEDIUM);
        EnumComboBox<EColor> badCB = createColorComboBox(builder, EcgOnlineDisplaySettings.LEAD_LINE_COLOR_BAD);

        // The rows are added in this order: theme buttons, a separator, then an ECG heading. Next
        // come the three lead colors and the grid color, each with its elevate node. After those
        // come the lightness row, which depends on GRID_COLOR being null, then the line width, and
        // last the preview canvas.
        return builder.
                addLabeledRow(
                        I18N.translate(RecorderThemeSettingsPage.class, "settings.generalsettings.recordertheme.theme.text"),
                        themeBox
                ).
                addSeparator().
                setCssStyleClassForComponents("title-text-label").
                addTextNodes(
                        I18N.translate(RecorderThemeSettingsPage.class, "settings.generalsettings.recordertheme.ecg.text"))
                .setCssStyleClassForComponents(null).
                addLabeledRow(EcgOnlineDisplaySettings.LEAD_LINE_COLOR_GOOD.getDisplayName(), goodCB, builder.createElevateNode(EcgOnlineDisplaySettings.LEAD_LINE_COLOR_GOOD)).
                addLabeledRow(EcgOnlineDisplaySettings.LEAD_LINE_COLOR_MEDIUM.getDisplayName(), mediumCB, builder.createElevateNode(EcgOnlineDisplaySettings.LEAD_LINE_COLOR_MEDIUM)).
                addLabeledRow(EcgOnlineDisplaySettings.LEAD_LINE_COLOR_BAD.getDisplayName(), badCB, builder.createElevateNode(EcgOnlineDisplaySettings.LEAD_LINE_COLOR_BAD)).
                addLabeledRow(EcgOnlineDisplaySettings.GRID_COLOR.getDisplayName(), gridColorBox, builder.createElevateNode(EcgOnlineDisplaySettings.GRID_COLOR)).
                addConditionalSetting(EcgOnlineDisplaySettings.GRID_COLOR.isNull(), EcgOnlineDisplaySettings.GRID_COLOR_LIGHTNESS).
                addSetting(EcgOnlineDisplaySettings.LEAD_LINE_WIDTH).
                addNodes(createWidget()).
                build();
    }

    @Override
    public int getPosition() {
        return 1000;
    }

    /**
     * The button's graphic is a swatch painted with the theme's background color, at least 10 by
     * 10 pixels, so each theme can be recognised by its background.
     */
    private Button createThemeButton(IRecorderTheme theme) {
        Pane colorPane = new Pane();
        colorPane.setMinWidth(10d);
        colorPane.setMinHeight(10d);
        colorPane.setBackground(new Background(new BackgroundFill(theme.getBackgroundColor(), CornerRadii.EMPTY, Insets.EMPTY)));
        Button button = new Button(theme.getDisplayName(), colorPane);

        button.setOnAction((e) -> loadTheme(theme));

        return button;
    }

    /**
     * Writes eight display settings from the theme in one pass. Every bound control and the
     * preview then update from those properties. LEAD_LINE_WIDTH is not part of a theme and keeps
     * its current value.
     */
    private void loadTheme(IRecorderTheme theme) {
        EcgOnlineDisplaySettings.BACKGROUND_COLOR.set(theme.getBackgroundColor());
        EcgOnlineDisplaySettings.TEXT_COLOR.set(theme.getTextColor());
        EcgOnlineDisplaySettings.LEAD_LINE_COLOR_GOOD.set(theme.getGoodQualityColor());
        EcgOnlineDisplaySettings.LEAD_LINE_COLOR_MEDIUM.set(theme.getMediumQualityColor());
        EcgOnlineDisplaySettings.LEAD_LINE_COLOR_BAD.set(theme.getBadQualityColor());
        EcgOnlineDisplaySettings.GRID_COLOR.set(theme.getGridColor());
        EcgOnlineDisplaySettings.GRID_COLOR_LIGHTNESS.set(theme.getGridColorLightness());
        EcgOnlineDisplaySettings.INVERT_LIGHTNESS_DELTA.set(theme.invertLightnessDelta());
    }

    /**
     * The canvas takes its DPI from CanvasUtils, whose value ScreenResolutionSettings.initDPI
     * sets. Read the DPI here at build time, so the millimetre grid and curve sizes follow that
     * setting.
     */
    private Node createWidget() {
        FXLayeredCanvas canvas = new FXLayeredCanvas(CanvasUtils.getDpiX(), CanvasUtils.getDpiY());

        // The millimetre paper layer is bound to the grid color, grid lightness, invert flag and
        // background color. Each of those settings therefore repaints the background layer
        // directly.
        MillimeterPaperLayer millimeterPaperLayer = new MillimeterPaperLayer(CanvasUtils.getDpiX(), CanvasUtils.getDpiY());
        millimeterPaperLayer.gridColorProperty().bind(EcgOnlineDisplaySettings.GRID_COLOR);
        millimeterPaperLayer.gridColorLightnessProperty().bind(EcgOnlineDisplaySettings.GRID_COLOR_LIGHTNESS);
        millimeterPaperLayer.invertLightnessProperty().bind(EcgOnlineDisplaySettings.INVERT_LIGHTNESS_DELTA);
        millimeterPaperLayer.backgroundColorProperty().bind(EcgOnlineDisplaySettings.BACKGROUND_COLOR);
        canvas.addLayer(EDepthOrder.BACKGROUND.getLayerZ(), millimeterPaperLayer);

        // Curves are drawn at 25 mm per second and 10 mm per Y unit, with the scale unit given as
        // mm per millivolt. The scale text and metadata info are shown, while the scale graphic
        // and the bandwidth info are hidden.
        CurveGroupLayer curveGroupLayer = new CurveGroupLayer(true, EScaleUnit.Mm_Per_Millivolt);
        curveGroupLayer.setScaleTextVisible(true);
        curveGroupLayer.setScaleVisible(false);
        curveGroupLayer.setMetaDataInfoVisible(true);
        curveGroupLayer.setBandwidthInfoVisible(false);
        curveGroupLayer.setMmPerSecond(25);
        curveGroupLayer.setMmPerY(10);
        curveGroupLayer.textColorProperty().bind(EcgOnlineDisplaySettings.TEXT_COLOR);
        canvas.addLayer(EDepthOrder.CURVE.getLayerZ(), curveGroupLayer);

        // Layers made by the factory get the good-quality color and the configured line width
        // through these bindings.
        DefaultCurveLayerFactory<ECGCurveLayer> curveFactory = DefaultCurveLayerFactory.offlineFactory();
        curveFactory.leadColorProperty().bind(EcgOnlineDisplaySettings.LEAD_LINE_COLOR_GOOD);
        curveFactory.leadLineWidthProperty().bind(EcgOnlineDisplaySettings.LEAD_LINE_WIDTH);
        // The layout is created with the arguments 1 and 3 for the three limb signals set below.
        // It must be attached to the group layer and given its signal list before
        // getLayersBySignal can return layers.
        GridLayerLayout layout = new GridLayerLayout(curveGroupLayer, curveFactory, 1, 3);
        curveGroupLayer.setCurveLayerLayout(layout);
        layout.setSignalList(Arrays.asList(EECGSignal.ECG_I, EECGSignal.ECG_II, EECGSignal.ECG_III));
        // The preview draws a fixed comma-separated sample buffer, parsed by SampleDataUtils, not
        // live data.
        layout.sampleList2DProperty().set(SampleDataUtils.createWaveDataBufferFromString(
                "0,1,-2,-1,-1,0,-3,0,-1,-3,-2,-1,-5,-4,-2,-2,-2,0,0,-2,-2,-1,-3,-3,0,-2,-1,0,0,-2,-1,-1,-3,-3,0,-2,-2,-1,-1,-2,-1,-1,-5,-3,-1,-2,-2,1,0,0,-1,0,-3,-3,0,-4,-1,-1,-1,-1,-1,-1,-2,-2,-1,-1,-1,0,-2,-4,-1,0,-4,-3,-2,-3,-4,-1,0,-3,-1,0,-2,-2,0,-2,-2,2,2,-1,-2,-3,-3,-2,0,-2,-2,1,0,-3,0,-1,-4,-3,-1,-3,-3,0,1,0,0,0,-4,-2,0,-3,-4,2,1,0,0,-1,-2,-3,-2,-2,-2,-1,0,0,-1,-2,-6,-4,-1,-3,-3,0,0,-3,-1,-1,-2,-2,1,9,15,28,40,42,55,71,83,94,100,103,110,114,114,119,128,125,115,115,116,114,113,118,118,115,108,103,100,93,89,78,73,73,65,59,50,43,32,28,19,14,11,4,1,-2,-2,0,-2,-3,0,-2,-1,0,0,-2,-1,1,-2,-2,1,-2,-2,0,-1,-2,-1,-1,-3,-1,-1,0,-2,0,-1,-3,-1,0,-3,-3,-2,-3,0,1,0,-2,0,0,-1,0,1,-2,-3,2,2,-15,-44,-63,-90,-110,-102,-76,-20,131,261,332,437,564,696,822,927,1073,1190,1268,1298,1347,1382,1413,1420,1406,1388,1333,1277,1252,1182,1084,964,801,644,499,368,224,106,42,-100,-251,-294,-297,-256,-218,-178,-131,-110,-89,-87,-88,-87,-86,-87,-86,-86,-87,-85,-85,-86,-87,-86,-86,-89,-89,-86,-89,-91,-87,-88,-88,-85,-85,-87,-89,-86,-87,-86,-87,-87,-89,-87,-85,-87,-88,-86,-87,-88,-86,-86,-87,-88,-86,-88,-88,-86,-88,-89,-86,-85,-88,-86,-86,-89,-90,-87,-87,-88,-85,-87,-90,-86,-86,-87,-88,-85,-76,-73,-70,-68,-61,-58,-58,-55,-46,-44,-46,-41,-32,-30,-29,-22,-14,-16,-14,-9,-4,-1,8,19,33,49,58,58,67,81,94,108,118,128,138,156,171,182,188,202,214,228,242,246,248,258,263,267,272,277,281,288,292,292,286,282,279,275,275,278,270,264,265,262,246,238,233,230,222,219,208,196,193,191,179,167,161,148,135,133,130,120,116,107,101,104,100,91,87,86,76,73,76,70,59,60,60,52,45,46,38,31,30,24,16,15,13,5,0,2,0,0,2,1,-1,2,1,-1,0,0,0,-1,0,0,-1,0,1,-1,-1,-2,-3,-2,0,2,-1,1,-1,-4,-1,1,-1,-2,1,0,-2,1,1,-1,-1,1,-1,0,1,0,1,1,1,-2,-1,-1,-2,-3,1,1,0,-1,-1,-2,-1,2,0,-1,2,1,-1,-1,0,-1,0,0,-1,-1,1,0,0,1,0,-3,-2,-1,-2,-4,0,1,0,1,1,-3,-2,-2,-3,-3,-1,-2,-3,1,1,-2,-1,0,0,-1,2,1,0,2,1,-1,0,2,1,0,1,-1,-4,-1,-1,-2,-2,-1,-2,-2,2,0,-2,0,0,-1,-1,-1,-2,-1,1,1,-1"
        ));

        AbstractEcgCurveLayer layerI = (AbstractEcgCurveLayer) layout.getLayersBySignal(EECGSignal.ECG_I).get(0);
        layerI.leadColorProperty().bind(EcgOnlineDisplaySettings.LEAD_LINE_COLOR_GOOD);

        AbstractEcgCurveLayer layerII = (AbstractEcgCurveLayer) layout.getLayersBySignal(EECGSignal.ECG_II).get(0);
        layerII.leadColorProperty().bind(EcgOnlineDisplaySettings.LEAD_LINE_COLOR_MEDIUM);

        AbstractEcgCurveLayer layerIII = (AbstractEcgCurveLayer) layout.getLayersBySignal(EECGSignal.ECG_III).get(0);
        layerIII.leadColorProperty().bind(EcgOnlineDisplaySettings.LEAD_LINE_COLOR_BAD);

        // These GridPane constraints take effect only when the builder places the canvas inside a
        // GridPane. There the canvas spans three columns and grows in both directions.
        GridPane.setColumnSpan(canvas, 3);
        GridPane.setVgrow(canvas, Priority.ALWAYS);
        GridPane.setHgrow(canvas, Priority.ALWAYS);

        return canvas;
    }

    /**
     * The initial entry is the EColor matching the setting's default color. The mapper converts
     * between the stored Color and the EColor entry: an entry maps to its color, a null entry maps
     * to null, and a stored color maps to the first EColor with an equal color.
     */
    private EnumComboBox<EColor> createColorComboBox(SemaFTSettingPaneBuilder builder, ColorSettingsProperty colorProperty) {
        EnumComboBox<EColor> combobox = new EnumComboBox<>(EColor.class, false, EColor.fromColor(colorProperty.getDefaultValue()));
        FTBindings.bind(combobox.valueProperty(), colorProperty, new IMapper<Color, EColor>() {
            @Override
            public Color toSourceType(EColor target) {
                return target == null ? null : target.getColor();
            }

            @Override
            public EColor toTargetType(Color source) {
                // This is a linear scan in declaration order, so the first entry with an equal
                // color wins. A color that is not in the palette, including null, falls through to
                // the default color's entry.
                for(EColor color : EColor.values()){
                    if (Objects.equals(color.getColor(), source)) {
                        return color;
                    }
                }
                return EColor.fromColor(colorProperty.getDefaultValue());
            }
        });
        // Disabling depends on the setting's own level, not just on the page lock.
        combobox.disableProperty().bind(builder.getDisableBinding(null, colorProperty.getLevel()));
        combobox.setMaxWidth(Integer.MAX_VALUE);
        // ColorCell renders each entry in the dropdown list.
        combobox.setCellFactory((x) -> new ColorCell());
        return combobox;
    }
}
