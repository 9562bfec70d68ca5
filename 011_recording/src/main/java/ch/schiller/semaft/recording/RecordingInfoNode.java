/*
 * Builds a card that shows patient data (ids, name, age, gender) on the left and recording data
 * (type icon, start date and time, lead configuration, device) on the right, plus a menu button
 * for related recordings. Every label text is bound to the model through lifecycleHelper, whose
 * resume and pause notifications are issued from onResume and onPause. onResume also hands the
 * patient and recording UUIDs to the menu button, which loads the related recordings, and onPause
 * clears them. The menu is shown only while menuEnabled is true, and it starts false.
 */
package ch.schiller.semaft.recording;

import static javafx.beans.binding.Bindings.concat;
import static javafx.beans.binding.Bindings.createStringBinding;
import static javafx.beans.binding.Bindings.when;

import ch.schiller.commons.EnumStringConverter;
import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.fx.components.converter.PeriodToAgeStringConverter;
import ch.schiller.fx.components.converter.ZonedAsLocalDateConverter;
import ch.schiller.fx.components.converter.ZonedAsLocalTimeConverter;
import ch.schiller.fx.components.icon.RecordingTypeIcon;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.recording.model.IVisitModel;
import ch.schiller.semaft.recording.analyze.IRecordingSelectionListener;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.ui.workflow.lifecyclehelper.LifecycleComponentHelper;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * This card displays the patient demographics data for a recording. Optionally a recording selection menu can be displayed which is
 * expected to be handled by a {@link IRecordingSelectionListener}.
 *
 * @param <T>
 *         The type of the DTDG for which this card should show patient information
 */
public abstract class RecordingInfoNode<T extends IPatientModel & IVisitModel & IRecordingModel> extends BorderPane implements ILifecycleComponent {

    private final static String SEPARATOR = "|";

    private final BooleanProperty menuEnabled = new SimpleBooleanProperty(false);
    private final LifecycleComponentHelper lifecycleHelper = new LifecycleComponentHelper();

    private final Label pidLabel, vidLabel, nameLabel, ageLabel, genderLabel;
    private final RecordingTypeIcon icon;
    private final Label dateLabel, timeLabel, leadConfigLabel, deviceLabel;
    private final RecordingMenuButton menuButton;
    private final T dataModel;
    /**
     * The lead configuration shown in the card comes from the constructor argument, not from
     * dataModel.
     */
    private final ObjectExpression<ELeadConfiguration> leadConfigExpression;

    /**
     * Creates the card which will show informations of the provided model
     */
    public RecordingInfoNode(final T dataModel, final ObjectExpression<ELeadConfiguration> leadConfig, final IRecordingSelectionListener menuHandler) {
        this.dataModel = dataModel;
        leadConfigExpression = leadConfig;

        // patient information
        VBox patientInfo = new VBox();
        pidLabel = new Label();
        pidLabel.setId("PatientIdLabel");
        vidLabel = new Label();
        vidLabel.setId("VisitIdLabel");
        nameLabel = new Label();
        nameLabel.setId("NameLabel");
        ageLabel = new Label();
        ageLabel.setId("AgeLabel");
        genderLabel = new Label();
        genderLabel.setId("GenderLabel");

        // The top row shows patient id and visit id, and the bottom row shows name, age and
        // gender, with each pair split by a separator label.
        HBox patientTop = new HBox(pidLabel, new Label(SEPARATOR), vidLabel);
        HBox patientBottom = new HBox(nameLabel, new Label(SEPARATOR), ageLabel, new Label(SEPARATOR), genderLabel);
        patientInfo.getChildren().addAll(patientTop, patientBottom);

        // CSS styles
        setId("RecordingInfoNode");
        getStyleClass().add("recordinginfo");
        patientTop.getStyleClass().add("topbox");
        patientBottom.getStyleClass().add("hbox");

        // recording information and menu
        dateLabel = new Label();
        dateLabel.setId("RecordingDateLabel");
        timeLabel = new Label();
        timeLabel.setId("RecordingTimeLabel");
        leadConfigLabel = new Label();
        leadConfigLabel.setId("RecordingLeadConfigLabel");
        deviceLabel = new Label();
        deviceLabel.setId("DeviceLabel");

        HBox dateTimeBox = new HBox(dateLabel, timeLabel);
        dateTimeBox.getStyleClass().add("topbox");

        menuButton = new RecordingMenuButton(menuHandler);
        menuButton.setId("RecordingSelectorButton");
        // The button is disabled while it holds no menu items, for example before related
        // recordings arrive or after a failed load clears them.
        menuButton.disableProperty().bind(Bindings.isEmpty(menuButton.getItems()));
        icon = new RecordingTypeIcon();
        Label iconLabel = new Label();
        iconLabel.setId("RecordingIconLabel");
        iconLabel.setGraphic(icon);
        // The type icon is shown only when a start date is displayed; binding managed to visible
        // removes the hidden icon from layout so it takes no space.
        iconLabel.visibleProperty().bind(dateLabel.textProperty().isNotEmpty());
        iconLabel.managedProperty().bind(iconLabel.visibleProperty());
        final GridPane recordings = new GridPane();
        recordings.getStyleClass().add("grid-pane");
        // Row 0 holds icon, date/time, lead configuration and menu button in columns 0 to 3. The
        // device label sits in row 1 under the date and spans columns 1 and 2, while the menu
        // button spans both rows.
        recordings.addRow(0, iconLabel, dateTimeBox, leadConfigLabel, menuButton);
        recordings.add(deviceLabel, 1, 1);
        GridPane.setRowSpan(menuButton, 2);
        GridPane.setColumnSpan(deviceLabel, 2);

        // Bindings are set up only after every label, the icon and the menu button exist, because
        // bindValues dereferences each of them.
        bindValues();

        // build the card
        setLeft(patientInfo);
        setRight(recordings);
    }

    /**
     * Binds to the properties of the model
     */
    private void bindValues() {

        lifecycleHelper.bindOnResume(pidLabel.textProperty(), dataModel.patientIdProperty());

        lifecycleHelper.bindOnResume(vidLabel.textProperty(),
                when(dataModel.visitIdProperty().isEmpty()).then("-").otherwise(dataModel.visitIdProperty()));

        // Shows a dash only when both names are empty. Otherwise it shows lastname, a space and
        // firstname, with an empty part replaced by an empty string; for example, lastname A and
        // no firstname give "A " with a trailing space.
        lifecycleHelper.bindOnResume(nameLabel.textProperty(),
                when(dataModel.lastnameProperty().isEmpty().and(dataModel.firstnameProperty().isEmpty())).then("-")
                        .otherwise(concat(when(dataModel.lastnameProperty().isEmpty()).then("").otherwise(dataModel.lastnameProperty()), " ",
                                when(dataModel.firstnameProperty().isEmpty()).then("").otherwise(dataModel.firstnameProperty()))));

        // The binding is bidirectional, so text written to the label is converted back through
        // EnumStringConverter into the model's gender property.
        lifecycleHelper.bindBidirectionalOnResume(genderLabel.textProperty(), dataModel.genderProperty(), new EnumStringConverter(EGender.class));

        // The converter receives the translated NoAge text as its fallback string.
        lifecycleHelper.bindOnResume(ageLabel.textProperty(), dataModel.ageProperty(), new PeriodToAgeStringConverter(I18N.translate(RecordingInfoNode.class, "RecordingInfoNode.NoAge")));

        lifecycleHelper.bindOnResume(icon.recordingTypeProperty(), dataModel.recordingTypeProperty());

        // The date and time labels both derive from the same start time, formatted with the
        // regional date and time formats.
        lifecycleHelper.bindOnResume(dateLabel.textProperty(), dataModel.recordingStartTimeProperty(), new ZonedAsLocalDateConverter(SemaRegionalSettings.DATE_FORMAT));

        lifecycleHelper.bindOnResume(timeLabel.textProperty(), dataModel.recordingStartTimeProperty(), new ZonedAsLocalTimeConverter(true, SemaRegionalSettings.TIME_FORMAT));

        // UNDEFINED shows an empty label and any other value is translated; the string binding
        // depends on the expression, so it retranslates on each change.
        lifecycleHelper.bindOnResume(leadConfigLabel.textProperty(),
                when(leadConfigExpression.isEqualTo(ELeadConfiguration.UNDEFINED)).then("")
                        .otherwise(createStringBinding(() -> EnumTranslator.translate(leadConfigExpression.get()), leadConfigExpression)));

        // The device text is recomputed whenever model, version or serial number changes.
        lifecycleHelper.bindOnResume(deviceLabel.textProperty(),
                createStringBinding(this::getDeviceText, dataModel.deviceModelProperty(), dataModel.deviceVersionProperty(), dataModel.serialNrProperty()));

        // The menu button's visibility and its layout space both follow menuEnabled, so a hidden
        // menu leaves no gap.
        lifecycleHelper.bindOnResume(menuButton.visibleProperty(), menuEnabled);
        lifecycleHelper.bindOnResume(menuButton.managedProperty(), menuEnabled);
    }

    /**
     * Property determining whether or not to show the menu which is used to select related recordings for this card's patient.
     * To show the menu, this property must be set to {@code true} e.g. by binding it to another property. By default the menu is not shown.
     *
     * @return Property determining whether or not to show the menu
     */
    public BooleanProperty menuEnabledProperty() {
        return menuEnabled;
    }

    @Override
    public void onResume() {
        // Notifies the helper of the resume first, then copies the model's patient and recording
        // UUIDs into the menu button, whose UUID listeners restart the related-recording lookup.
        lifecycleHelper.notifyResume();

        menuButton.patientUUIDProperty().set(dataModel.patientUUIDProperty().get());
        menuButton.recordingUUIDProperty().set(dataModel.recordingUUIDProperty().get());
    }

    @Override
    public void onPause() {
        lifecycleHelper.notifyPause();

        // Clearing both UUIDs means the next resume sets them again as a real change, even for the
        // same recording, so the button's listeners fire and the lookup runs again.
        menuButton.patientUUIDProperty().set(null);
        menuButton.recordingUUIDProperty().set(null);
    }

    /**
     * Formats the device model/version/serialNo to a String or null if all values are null/empty
     *
     * @return String with the format {@code <model> <version> (<serialNo>)} or null if all values are null/empty.
     */
    private String getDeviceText() {

        String deviceModel = dataModel.deviceModelProperty().get();
        String deviceVersion = dataModel.deviceVersionProperty().get();
        String deviceSerialNo = dataModel.serialNrProperty().get();

        // Returns null only when all three values are blank, so the device label then shows no
        // text.
        if (Strings.isBlank(deviceModel) && Strings.isBlank(deviceVersion) && Strings.isBlank(deviceSerialNo))
            return null;

        // Each remaining blank value is replaced by "--"; for example, model X, a blank version
        // and serial 42 give "X -- (42)".
        if (Strings.isBlank(deviceModel))
            deviceModel = "--";
        if (Strings.isBlank(deviceVersion))
            deviceVersion = "--";
        if (Strings.isBlank(deviceSerialNo))
            deviceSerialNo = "--";

        return String.format("%s %s (%s)", deviceModel, deviceVersion, deviceSerialNo);
    }
}
