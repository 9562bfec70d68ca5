/*
 * Header node showing spirometry recording metadata: normals, calibration humidity, pressure,
 * altitude and temperature, last calibration time, and smoking data. Three properties are its
 * inputs. Setting events rewrites every value label from the event list through SpirometryUtils,
 * smokingStatus drives a bound title label, and showLastCalibration hides or shows the last
 * calibration row. The constructor builds the header box, then the grid inside a scroll pane, and
 * attaches the events listener only after all labels exist. Value labels stay empty until the
 * events property changes, since the initial empty list is never rendered.
 */
package ch.schiller.semaft.activity.recording.spirometry.analyze;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.EventListUtils;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.pdms.model.ESmokingStatus;
import ch.schiller.fx.components.converter.ZonedAsLocalDateTimeConverter;
import ch.schiller.recording.spiro.SpirometryUtils;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.ui.contentheader.IContentHeaderNode;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

/**
 * getHeader and getContent return the nodes built in the constructor, so each call yields the same
 * instances.
 */
final class SpirometryMetaDataNode implements IContentHeaderNode {
    
    /**
     * Style class shared by the normals, sensor and smoking status title labels.
     */
    private static final String TITLE_LABEL_STYLECLASS = "title-label";
    
    private final BooleanProperty showLastCalibration = new SimpleBooleanProperty();
    
    /**
     * Starts as the empty event list so get() never returns null before a binding is in place;
     * because the listener fires only on change, this initial value never fills the labels.
     */
    private final ObjectProperty<IEventList> events = new SimpleObjectProperty<>(EventListUtils.EMPTY_EVENTLIST);
    
    /**
     * Starts as Unknown, and the status label binding is evaluated at once, so the label shows the
     * translated Unknown status from the start.
     */
    private final ObjectProperty<ESmokingStatus> smokingStatus = new SimpleObjectProperty<>(ESmokingStatus.Unknown);
    
    private final HBox header;
    
    private final GridPane contentGrid = new GridPane();
    
    /**
     * Setting min width to the preferred width keeps parent layouts from shrinking the scroll pane
     * below what its grid wants.
     */
    private final ScrollPane content = new ScrollPane(contentGrid) {
        @Override
        protected double computeMinWidth(double height) {
            return computePrefWidth(height);
        }
    };
    
    /**
     * Lives in the header box, not in the grid, but is still filled by updateLabels.
     */
    private Label normalsLabel;
    
    private Label humidityLabel;
    
    private Label pressureLabel;
    
    private Label altitudeLabel;
    
    private Label temperatureLabel;
    
    private Label lastCalibrationLabel;
    
    private Label cigsPerDayLabel;
    
    private Label smokingYearsLabel;
    
    private Label nonSmokingYearsLabel;
    
    private Label packYearsLabel;
    
    public SpirometryMetaDataNode() {
        header = createHeader();
        createContent();
        // Reacts only to a replaced event list, not to changes inside the same list; the listener
        // is added last so every label field is already set.
        events.addListener((obs, oldValue, newValue) -> updateLabels(newValue));
    }
    
    private HBox createHeader() {
        Label normalsTextLabel = new Label(
                I18N.translate(SpirometryMetaDataNode.class, "SpirometryMetaDataNode.Normals.Text"));
        normalsTextLabel.getStyleClass().add(TITLE_LABEL_STYLECLASS);
        normalsLabel = new Label();
        normalsLabel.setId("NormalsLabel");
        HBox box = new HBox(normalsTextLabel, normalsLabel);
        box.setId("SpirometryMetaDataHeaderBox");
        box.getStyleClass().add("spirometry-meta-data-header");
        // The styled box is wrapped in another HBox, and that outer box is what getHeader returns.
        return new HBox(box);
    }
    
    private void createContent() {
        Label sensorLabel = new Label(
                I18N.translate(SpirometryMetaDataNode.class, "SpirometryMetaDataNode.Sensor.Text"));
        sensorLabel.getStyleClass().add(TITLE_LABEL_STYLECLASS);
        Label smokingStatusLabel = new Label();
        smokingStatusLabel.setId("SmokingStatusLabel");
        // Recomputes when smokingStatus changes and inserts the translated enum name as an
        // argument into the localized message.
        smokingStatusLabel.textProperty().bind(Bindings.createStringBinding(() -> I18N.translate(SpirometryMetaDataNode.class,
                "SpirometryMetaDataNode.SmokingStatus.Text", EnumTranslator.translate(smokingStatus.get())),
                smokingStatus));
        smokingStatusLabel.getStyleClass().add(TITLE_LABEL_STYLECLASS);
        humidityLabel = new Label();
        humidityLabel.setId("HumidityLabel");
        pressureLabel = new Label();
        pressureLabel.setId("PressureLabel");
        altitudeLabel = new Label();
        altitudeLabel.setId("AltitudeLabel");
        temperatureLabel = new Label();
        temperatureLabel.setId("TemperatureLabel");
        lastCalibrationLabel = new Label();
        lastCalibrationLabel.setId("LastCalibrationLabel");
        cigsPerDayLabel = new Label();
        cigsPerDayLabel.setId("CigsPerDayLabel");
        smokingYearsLabel = new Label();
        smokingYearsLabel.setId("SmokingYearsLabel");
        nonSmokingYearsLabel = new Label();
        nonSmokingYearsLabel.setId("NonSmokingYearsLabel");
        packYearsLabel = new Label();
        packYearsLabel.setId("PackYearsLabel");
        contentGrid.setId("SpirometryMetaDataContentPane");
        contentGrid.getStyleClass().add("spirometry-meta-data-content");
        // The grid has three columns: calibration values on the left, a separator in the middle,
        // smoking values on the right; row 0 holds the two section titles.
        contentGrid.addRow(0, sensorLabel, createSeparatorPane(), smokingStatusLabel);
        contentGrid.addRow(1,
                createTitledNode(
                        I18N.translate(SpirometryMetaDataNode.class, "SpirometryMetaDataNode.Humidity.Text"),
                        humidityLabel),
                createSeparatorPane(),
                createTitledNode(
                        I18N.translate(SpirometryMetaDataNode.class, "SpirometryMetaDataNode.CigsPerDay.Text"),
                        cigsPerDayLabel));
        contentGrid.addRow(2,
                createTitledNode(
                        I18N.translate(SpirometryMetaDataNode.class, "SpirometryMetaDataNode.Pressure.Text"),
                        pressureLabel),
                createSeparatorPane(),
                createTitledNode(
                        I18N.translate(SpirometryMetaDataNode.class, "SpirometryMetaDataNode.SmokingYears.Text"),
                        smokingYearsLabel));
        contentGrid.addRow(3,
                createTitledNode(
                        I18N.translate(SpirometryMetaDataNode.class, "SpirometryMetaDataNode.Altitude.Text"),
                        altitudeLabel),
                createSeparatorPane(),
                createTitledNode(
                        I18N.translate(SpirometryMetaDataNode.class, "SpirometryMetaDataNode.NonSmokingYears.Text"),
                        nonSmokingYearsLabel));
        contentGrid.addRow(4,
                createTitledNode(
                        I18N.translate(SpirometryMetaDataNode.class, "SpirometryMetaDataNode.Temperature.Text"),
                        temperatureLabel),
                createSeparatorPane(),
                createTitledNode(
                        I18N.translate(SpirometryMetaDataNode.class, "SpirometryMetaDataNode.PackYears.Text"),
                        packYearsLabel));
        // All three nodes of row 5 bind both visible and managed to showLastCalibration, so when
        // it is false the row is hidden and takes no layout space.
        Label lastCalibration = new Label(
                I18N.translate(SpirometryMetaDataNode.class, "SpirometryMetaDataNode.LastCalibration.Text"));
        lastCalibration.visibleProperty().bind(showLastCalibration);
        lastCalibration.managedProperty().bind(showLastCalibration);
        Pane lastCalibrationSeparator = createSeparatorPane();
        lastCalibrationSeparator.visibleProperty().bind(showLastCalibration);
        lastCalibrationSeparator.managedProperty().bind(showLastCalibration);
        lastCalibrationLabel.visibleProperty().bind(showLastCalibration);
        lastCalibrationLabel.managedProperty().bind(showLastCalibration);
        contentGrid.addRow(5, lastCalibration, lastCalibrationSeparator, lastCalibrationLabel);
    }
    
    /**
     * Pairs a fixed-width title with a value node that takes all spare horizontal space; the
     * left-side and right-side style classes let the stylesheet align the two parts.
     */
    private Node createTitledNode(String title, Node node) {
        Label titleLabel = new Label(title);
        titleLabel.getStyleClass().add("left-side");
        node.getStyleClass().add("right-side");
        HBox box = new HBox(titleLabel, node);
        HBox.setHgrow(titleLabel, Priority.NEVER);
        HBox.setHgrow(node, Priority.ALWAYS);
        box.getStyleClass().add("titled-node");
        return box;
    }
    
    /**
     * A new pane is created for each call because a JavaFX node can have only one parent, so one
     * separator cannot be reused across rows.
     */
    private Pane createSeparatorPane() {
        Pane pane = new Pane();
        pane.getStyleClass().add("separator-pane");
        return pane;
    }
    
    public ObjectProperty<IEventList> eventsProperty() {
        return events;
    }
    
    public ObjectProperty<ESmokingStatus> smokingStatusProperty() {
        return smokingStatus;
    }
    
    public BooleanProperty showLastCalibrationProperty() {
        return showLastCalibration;
    }
    
    /**
     * Each label text is derived from the given event list by SpirometryUtils. The altitude and
     * temperature units and the date and time formats are read at call time, so a settings change
     * appears only after the next event list change.
     */
    private void updateLabels(IEventList eventList) {
        normalsLabel.setText(SpirometryUtils.getNormalAsString(eventList));
        humidityLabel.setText(SpirometryUtils.getCalibrationRelHumidityAsString(eventList));
        pressureLabel.setText(SpirometryUtils.getCalibrationAbsPressureAsString(eventList));
        altitudeLabel.setText(
                SpirometryUtils.getCalibrationAltitudeAsString(eventList, SemaRegionalSettings.ALTITUDE_UNIT.get()));
        temperatureLabel.setText(SpirometryUtils.getCalibrationTemperatureAsString(eventList,
                SemaRegionalSettings.TEMPERATURE_UNIT.get()));
        lastCalibrationLabel.setText(SpirometryUtils.getLastCalibrationAsString(eventList,
                new ZonedAsLocalDateTimeConverter(false, SemaRegionalSettings.DATE_FORMAT,
                        SemaRegionalSettings.TIME_FORMAT)));
        cigsPerDayLabel.setText(SpirometryUtils.getCigarettesPerDayAsString(eventList));
        smokingYearsLabel.setText(SpirometryUtils.getSmokingYearsAsString(eventList));
        nonSmokingYearsLabel.setText(SpirometryUtils.getNonSmokingYearsAsString(eventList));
        packYearsLabel.setText(SpirometryUtils.getPackYearsAsString(eventList));
    }
    
    @Override
    public HBox getHeader() {
        return header;
    }
    
    @Override
    public Region getContent() {
        return content;
    }
    
}
