/*
 * Shows stored calibration history elements as a configurable table whose layout is saved in
 * HISTORY_TABLE_LAYOUT. Most columns are ECalibrationTableColumns constants, bound by name through
 * PropertyValueFactory. Temperature and altitude instead use their own column definitions, whose
 * titles include a unit, and value factories that convert each element to the regional unit. Six
 * ratio columns are stored as integers in thousandths and shown with three decimals through
 * FactorCellRenderer.
 */
package ch.schiller.semaft.activity.recording.spirometry.calibration;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.EAltitude;
import ch.schiller.ecg.pdms.model.ETemperature;
import ch.schiller.fx.components.cellrenderer.DateTimeCellRenderer;
import ch.schiller.fx.components.configurabletable.ConfigurableTable;
import ch.schiller.fx.components.configurabletable.IColumnDefinition;
import ch.schiller.recording.spiro.calibration.CalibrationHistoryElement;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;

public final class SpirometryCalibrationHistoryTable
        extends ConfigurableTable<CalibrationHistoryElement, IColumnDefinition> {
    // fields and properties
    private final ObjectProperty<ETemperature> temperatureUnit = new SimpleObjectProperty<>();
    /**
     * These two properties drive only the temperature and altitude column titles; the cell values
     * are converted with SemaRegionalSettings units, and this class sets neither property itself.
     */
    private final ObjectProperty<EAltitude> altitudeUnit = new SimpleObjectProperty<>();

    // constructor
    public SpirometryCalibrationHistoryTable() {
        super(SpirometryCalibrationSettings.HISTORY_TABLE_LAYOUT);

        setId("SpirometryCalibrationHistoryTable");
        getStyleClass().add("calibration-history-table");

        // Column definitions are built once here, after the unit properties exist, because the
        // custom temperature and altitude definitions bind to them.
        setColumnDefinitions(createColumnDefinitions());
    }

    // methods
    public <T> Callback<TableColumn.CellDataFeatures<CalibrationHistoryElement, T>, ObservableValue<T>>
    createCellValueFactory(final IColumnDefinition definition) {
        // Matching is by column id, so the custom temperature and altitude definitions, which
        // report the enum names, get the unit-converting factories. Every other column uses
        // PropertyValueFactory with its id as the property name; for example, averageAbsoluteFlow
        // reads averageAbsoluteFlowProperty() or getAverageAbsoluteFlow() on the element.
        if (Objects.equals(definition.getColumnId(), ECalibrationTableColumns.temperature.getColumnId())) {
            return new TemperatureValueFactory<>();
        } else if (Objects.equals(definition.getColumnId(), ECalibrationTableColumns.altitude.getColumnId())) {
            return new AltitudeValueFactory<>();
        } else {
            return new PropertyValueFactory<>(definition.getColumnId());
        }
    }

    public Callback createCellRenderer(final IColumnDefinition definition) {
        // Only enum constants get special renderers; the custom temperature and altitude
        // definitions are not ECalibrationTableColumns and fall through to the default cell
        // factory.
        if (definition instanceof ECalibrationTableColumns) {
            switch ((ECalibrationTableColumns) definition) {
                case dateTime:
                    // The date-time column is formatted with the regional date and time format
                    // settings.
                    return new DateTimeCellRenderer(false,
                            SemaRegionalSettings.DATE_FORMAT,
                            SemaRegionalSettings.TIME_FORMAT);
                case relInspirationVolume:
                case relExpirationVolume:
                case inspirationGainCorrection:
                case expirationGainCorrection:
                case inspirationBTPSGainFactor:
                case expirationBTPSGainFactor:
                    // These six columns hold values scaled by 1000 and share the three-decimal
                    // renderer.
                    return new FactorCellRenderer<>();
                default:
                    return TableColumn.DEFAULT_CELL_FACTORY;
            }
        }

        return TableColumn.DEFAULT_CELL_FACTORY;
    }

    public ObjectProperty<ETemperature> temperatureUnitProperty() {
        return temperatureUnit;
    }

    public ObjectProperty<EAltitude> altitudeUnitProperty() {
        return altitudeUnit;
    }

    /**
     * The temperature and altitude enum constants are left out here; their custom definitions take
     * their place so the titles can show the unit.
     */
    private Set<IColumnDefinition> createColumnDefinitions() {
        return new HashSet<>(Arrays.asList(
                ECalibrationTableColumns.dateTime,
                ECalibrationTableColumns.user,
                ECalibrationTableColumns.relPressure,
                new TemperatureColumnDefinition(temperatureUnitProperty()),
                ECalibrationTableColumns.humidity,
                new AltitudeColumnDefinition(altitudeUnitProperty()),
                ECalibrationTableColumns.refVolume,
                ECalibrationTableColumns.averageAbsoluteFlow,
                ECalibrationTableColumns.absInspirationVolume,
                ECalibrationTableColumns.absExpirationVolume,
                ECalibrationTableColumns.relInspirationVolume,
                ECalibrationTableColumns.relExpirationVolume,
                ECalibrationTableColumns.inspirationGainCorrection,
                ECalibrationTableColumns.expirationGainCorrection,
                ECalibrationTableColumns.inspirationBTPSGainFactor,
                ECalibrationTableColumns.expirationBTPSGainFactor,
                ECalibrationTableColumns.deviceModel,
                ECalibrationTableColumns.deviceSerial,
                ECalibrationTableColumns.deviceVersion));
    }

    // inner classes
    public enum ECalibrationTableColumns implements IColumnDefinition {
        /**
         * Each constant's name serves as its column id and entity path, so it must match a
         * property name on CalibrationHistoryElement for PropertyValueFactory to find a value.
         */
        dateTime,
        user,
        relPressure,
        temperature,
        humidity,
        altitude,
        refVolume,
        averageAbsoluteFlow,
        absInspirationVolume,
        absExpirationVolume,
        relInspirationVolume,
        relExpirationVolume,
        inspirationGainCorrection,
        expirationGainCorrection,
        inspirationBTPSGainFactor,
        expirationBTPSGainFactor,
        deviceModel,
        deviceSerial,
        deviceVersion;

        @Override
        public String getColumnId() {
            return name();
        }

        public StringProperty displayNameProperty() {
            // Builds a new, unbound property on every call from the enum's translated name, so the
            // title does not follow later changes.
            return new SimpleStringProperty(EnumTranslator.translate(this));
        }

        public String getEntityPath() {
            return name();
        }
    }

    /**
     * Converts the element's temperature into the regional temperature unit at the time the cell
     * value is requested, and returns null when there is no row or element.
     */
    private static class TemperatureValueFactory<T>
            implements Callback<TableColumn.CellDataFeatures<CalibrationHistoryElement, T>, ObservableValue<T>> {
        @Override
        public ObservableValue<T>
        call(final TableColumn.CellDataFeatures<CalibrationHistoryElement, T> param) {
            if (param == null || param.getValue() == null) {
                return null;
            }

            // Wrapped in a raw SimpleObjectProperty so the converted value fits the column's
            // generic type T.
            return new SimpleObjectProperty(param.getValue().getTemperature(
                    SemaRegionalSettings.TEMPERATURE_UNIT.get()));
        }
    }

    /**
     * Same as the temperature factory, but for altitude in the regional altitude unit.
     */
    private static class AltitudeValueFactory<T>
            implements Callback<TableColumn.CellDataFeatures<CalibrationHistoryElement, T>, ObservableValue<T>> {
        @Override
        public ObservableValue<T>
        call(final TableColumn.CellDataFeatures<CalibrationHistoryElement, T> param) {
            if (param == null || param.getValue() == null) {
                return null;
            }

            return new SimpleObjectProperty(param.getValue().getAltitude(
                    SemaRegionalSettings.ALTITUDE_UNIT.get()));
        }
    }

    /**
     * Shows an integer in thousandths as a decimal with three places; for example, 1234 becomes
     * "1.234" and 5 becomes "0.005". Dividing an integer by 1000 at scale 3 is exact, so HALF_UP
     * never has to round.
     */
    private static class FactorCellRenderer<S> implements Callback<TableColumn<S, Integer>, TableCell<S, Integer>> {
        @Override
        public TableCell<S, Integer> call(final TableColumn<S, Integer> param) {
            return new TableCell<S, Integer>() {
                @Override
                protected void updateItem(final Integer factor, final boolean empty) {
                    super.updateItem(factor, empty);

                    // Cells are reused while scrolling, so empty or null cells must clear their
                    // text or they would keep an old value.
                    if (factor == null || empty) {
                        setText(null);
                        return;
                    }

                    setText(BigDecimal.valueOf(factor)
                            .divide(BigDecimal.valueOf(1000), 3, RoundingMode.HALF_UP)
                            .toPlainString());
                }
            };
        }
    }

    /**
     * Column definition for temperature whose title is re-translated whenever the bound unit
     * changes, with the unit's translated name inserted into the title text.
     */
    private static class TemperatureColumnDefinition implements IColumnDefinition {
        // fields and properties
        private final StringProperty title = new SimpleStringProperty();

        // constructor
        public TemperatureColumnDefinition(final ReadOnlyObjectProperty<ETemperature> temperatureUnit) {
            super();

            title.bind(Bindings
                    .createStringBinding(() -> I18N.translate(TemperatureColumnDefinition.class,
                            "ECalibrationTableColumns.temperature.Text",
                            EnumTranslator.translate(temperatureUnit.get())),
                            temperatureUnit));
        }

        // methods
        public StringProperty displayNameProperty() {
            return title;
        }

        @Override
        public String getColumnId() {
            // Returns the enum's temperature id so createCellValueFactory chooses
            // TemperatureValueFactory for this column.
            return ECalibrationTableColumns.temperature.name();
        }

        /**
         * Sorting is turned off for this column.
         */
        public boolean isSortable() {
            return false;
        }
    }

    /**
     * Altitude counterpart of TemperatureColumnDefinition: the title follows the bound altitude
     * unit, the id is the enum's altitude name, and sorting is off.
     */
    private static class AltitudeColumnDefinition implements IColumnDefinition {
        // fields and properties
        private final StringProperty title = new SimpleStringProperty();

        // constructor
        public AltitudeColumnDefinition(final ReadOnlyObjectProperty<EAltitude> altitudeUnit) {
            super();

            title.bind(Bindings.createStringBinding(() -> I18N.translate(AltitudeColumnDefinition.class,
                    "ECalibrationTableColumns.altitude.Text",
                    EnumTranslator.translate(altitudeUnit.get())),
                    altitudeUnit));
        }

        // methods
        public StringProperty displayNameProperty() {
            return title;
        }

        @Override
        public String getColumnId() {
            return ECalibrationTableColumns.altitude.name();
        }

        public boolean isSortable() {
            return false;
        }
    }
}
