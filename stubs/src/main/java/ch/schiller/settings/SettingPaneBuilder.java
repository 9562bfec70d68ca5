package ch.schiller.settings;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.fx.components.MaskTextField;
import ch.schiller.fx.components.NumberTextField;
import ch.schiller.services.settings.BooleanSettingsProperty;
import ch.schiller.services.settings.CharsetSettingsProperty;
import ch.schiller.services.settings.ColorSettingsProperty;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.services.settings.FileSettingsProperty;
import ch.schiller.services.settings.ISettings;
import ch.schiller.services.settings.ImageSettingsProperty;
import ch.schiller.services.settings.IntegerSettingsProperty;
import ch.schiller.services.settings.SettingsProperties;
import ch.schiller.services.settings.SettingsPropertyBase;
import ch.schiller.services.settings.StringListSettingsProperty;
import ch.schiller.services.settings.StringSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.util.StringConverter;
import javafx.util.converter.IntegerStringConverter;

import org.controlsfx.validation.ValidationSupport;

// Replacement for the missing library type ch.schiller.settings.SettingPaneBuilder, written from its callers: builds a
// settings page as a grid of rows (label, control bound to the setting, elevate button). A control is disabled while
// the page is locked or the user lacks the privilege for the setting's level (user settings: adjust user settings;
// device, global and bootstrap settings: adjust system settings).
public class SettingPaneBuilder
{
    private static final int COLUMNS = 3;

    private final ReadOnlyBooleanProperty lockProperty;
    private final ObservableBooleanValue adjustUserSettings;
    private final ObservableBooleanValue adjustSystemSettings;
    private final ObservableBooleanValue elevateSettings;
    private final ObservableValue<?> timeFormat;
    private final boolean showElevate;
    private final boolean network;
    private final GridPane grid = new GridPane();
    private final List<Node> rows = new ArrayList<>();
    private int row;
    private String cssStyleClass;
    private boolean useStartEndSeparator = true;
    private ObservableBooleanValue rowCondition;

    public SettingPaneBuilder(final ReadOnlyBooleanProperty lockProperty, final ObservableBooleanValue adjustUserSettings,
            final ObservableBooleanValue adjustSystemSettings, final ObservableBooleanValue elevateSettings,
            final ObservableValue<?> timeFormat, final boolean showElevate, final boolean network)
    {
        this.lockProperty = lockProperty;
        this.adjustUserSettings = adjustUserSettings;
        this.adjustSystemSettings = adjustSystemSettings;
        this.elevateSettings = elevateSettings;
        this.timeFormat = timeFormat;
        this.showElevate = showElevate;
        this.network = network;
        grid.getStyleClass().add("setting-pane");
        grid.setHgap(10);
        grid.setVgap(8);
    }

    /** A builder with all privileges, locked only by the given property. */
    public SettingPaneBuilder(final ReadOnlyBooleanProperty lockProperty)
    {
        this(lockProperty, new SimpleBooleanProperty(true), new SimpleBooleanProperty(true), new SimpleBooleanProperty(false),
                null, false, false);
    }

    public ObservableValue<?> getTimeFormat()
    {
        return timeFormat;
    }

    public boolean isNetwork()
    {
        return network;
    }

    public SettingPaneBuilder setUseStartEndSeparator(final boolean useStartEndSeparator)
    {
        this.useStartEndSeparator = useStartEndSeparator;
        return this;
    }

    /** Style class given to the nodes added from now on; null for none. */
    public SettingPaneBuilder setCssStyleClassForComponents(final String cssStyleClass)
    {
        this.cssStyleClass = cssStyleClass;
        return this;
    }

    /** True while the page is locked, the extra condition holds, or the user may not change settings of the level. */
    public BooleanBinding getDisableBinding(final ObservableBooleanValue condition, final ESettingLevel level)
    {
        final ObservableBooleanValue allowed = level == ESettingLevel.USER ? adjustUserSettings : adjustSystemSettings;
        final ObservableBooleanValue extra = condition == null ? new SimpleBooleanProperty(false) : condition;
        return Bindings.createBooleanBinding(() -> lockProperty.get() || extra.get() || !allowed.get(),
                lockProperty, extra, allowed);
    }

    private <N extends Node> N style(final N node)
    {
        if (cssStyleClass != null)
        {
            node.getStyleClass().add(cssStyleClass);
        }
        if (rowCondition != null)
        {
            final ObservableBooleanValue condition = rowCondition;
            node.visibleProperty().bind(Bindings.createBooleanBinding(condition::get, condition));
            node.managedProperty().bind(node.visibleProperty());
        }
        return node;
    }

    /** Rows added from now on are shown only while the condition holds; null shows them always again. */
    public SettingPaneBuilder rowsVisibleIf(final ObservableBooleanValue condition)
    {
        this.rowCondition = condition;
        return this;
    }

    public SettingPaneBuilder rowsAlwaysVisible()
    {
        return rowsVisibleIf(null);
    }

    /** Adds each text as a row of its own. */
    public SettingPaneBuilder addTextNodes(final String... texts)
    {
        for (final String text : texts)
        {
            addNodes(createLabel(text));
        }
        return this;
    }

    /** A button disabled while the page is locked or the condition holds. */
    public Button createButton(final String text, final EventHandler<ActionEvent> onAction, final ObservableBooleanValue disable)
    {
        final Button button = new Button(text);
        button.setOnAction(onAction);
        final ObservableBooleanValue extra = disable == null ? new SimpleBooleanProperty(false) : disable;
        button.disableProperty().bind(Bindings.createBooleanBinding(() -> lockProperty.get() || extra.get(), lockProperty, extra));
        return button;
    }

    public Label createLabel(final String text)
    {
        final Label label = new Label(text);
        label.setWrapText(true);
        return label;
    }

    /** A label whose tooltip shows the given node (e.g. a table of placeholders). */
    public Label createLabelWithTooltip(final String text, final Node tooltipContent)
    {
        final Label label = createLabel(text);
        final Tooltip tooltip = new Tooltip();
        tooltip.setGraphic(tooltipContent);
        label.setTooltip(tooltip);
        return label;
    }

    public CheckBox createCheckBox(final BooleanSettingsProperty setting)
    {
        final CheckBox checkBox = new CheckBox();
        checkBox.setSelected(Boolean.TRUE.equals(setting.get()));
        checkBox.selectedProperty().addListener((obs, o, n) -> setting.set(n));
        setting.addListener((obs, o, n) -> checkBox.setSelected(Boolean.TRUE.equals(n)));
        checkBox.disableProperty().bind(getDisableBinding(null, setting.getLevel()));
        return checkBox;
    }

    public <E extends Enum<E>> ChoiceBox<E> createChoice(final EnumSettingsProperty<E> setting)
    {
        final ChoiceBox<E> choiceBox = new ChoiceBox<>();
        choiceBox.getItems().setAll(setting.getSettingValues());
        choiceBox.setConverter(new StringConverter<E>()
        {
            @Override
            public String toString(final E value)
            {
                return value == null ? "" : EnumTranslator.translate(value);
            }

            @Override
            public E fromString(final String text)
            {
                return null;
            }
        });
        choiceBox.valueProperty().bindBidirectional(setting);
        choiceBox.disableProperty().bind(getDisableBinding(null, setting.getLevel()));
        return choiceBox;
    }

    public TextField createTextField(final StringSettingsProperty setting)
    {
        return createTextField(setting, null);
    }

    public TextField createTextField(final StringSettingsProperty setting, final ObservableBooleanValue disable)
    {
        final TextField textField = new TextField();
        limit(textField, setting.getMaxLength());
        textField.textProperty().bindBidirectional(setting);
        textField.disableProperty().bind(getDisableBinding(disable, setting.getLevel()));
        return textField;
    }

    /** A field with an input mask (the caller sets the mask), bound to the setting. */
    public MaskTextField createMaskField(final StringSettingsProperty setting)
    {
        final MaskTextField field = new MaskTextField();
        field.textProperty().bindBidirectional(setting);
        field.disableProperty().bind(getDisableBinding(null, setting.getLevel()));
        return field;
    }

    public NumberTextField createNumericTextField(final IntegerSettingsProperty setting)
    {
        return createNumericTextField(setting, null);
    }

    /** A number field whose validated text is bound to the setting. */
    public NumberTextField createNumericTextField(final IntegerSettingsProperty setting, final ObservableBooleanValue disable)
    {
        final NumberTextField field = new NumberTextField(new ValidationSupport(), false);
        field.validatedTextProperty().bindBidirectional(setting, new IntegerStringConverter());
        field.disableProperty().bind(getDisableBinding(disable, setting.getLevel()));
        return field;
    }

    public TextField createCharsetTextField(final CharsetSettingsProperty setting, final ObservableBooleanValue disable)
    {
        final TextField textField = new TextField(setting.get() == null ? "" : setting.get().name());
        textField.textProperty().addListener((obs, o, n) ->
        {
            if (n != null && Charset.isSupported(n.trim()))
            {
                setting.set(Charset.forName(n.trim()));
            }
        });
        setting.addListener((obs, o, n) ->
        {
            if (n != null && !n.name().equalsIgnoreCase(textField.getText().trim()))
            {
                textField.setText(n.name());
            }
        });
        textField.disableProperty().bind(getDisableBinding(disable, setting.getLevel()));
        return textField;
    }

    public TextArea createTextArea(final StringListSettingsProperty setting)
    {
        final TextArea textArea = new TextArea();
        limit(textArea, setting.getMaxLength());
        textArea.textProperty().bindBidirectional(setting);
        textArea.disableProperty().bind(getDisableBinding(null, setting.getLevel()));
        return textArea;
    }

    /** A text field with the path and a button that opens a file or directory chooser. */
    public HBox createFileSelector(final FileSettingsProperty setting)
    {
        final TextField path = new TextField();
        path.textProperty().bindBidirectional(setting);
        HBox.setHgrow(path, Priority.ALWAYS);
        final Button choose = new Button("...");
        choose.setOnAction(e ->
        {
            final File current = setting.getAsFile();
            final File chosen;
            if (setting.isDirectory())
            {
                final DirectoryChooser chooser = new DirectoryChooser();
                if (current != null && current.isDirectory())
                {
                    chooser.setInitialDirectory(current);
                }
                chosen = chooser.showDialog(choose.getScene() == null ? null : choose.getScene().getWindow());
            }
            else
            {
                final FileChooser chooser = new FileChooser();
                chooser.getExtensionFilters().addAll(setting.getExtensionFilters());
                if (current != null && current.getParentFile() != null && current.getParentFile().isDirectory())
                {
                    chooser.setInitialDirectory(current.getParentFile());
                }
                chosen = chooser.showOpenDialog(choose.getScene() == null ? null : choose.getScene().getWindow());
            }
            if (chosen != null)
            {
                setting.setFile(chosen);
            }
        });
        final HBox box = new HBox(5, path, choose);
        box.disableProperty().bind(getDisableBinding(null, setting.getLevel()));
        return box;
    }

    private Node createColorPicker(final ColorSettingsProperty setting)
    {
        final ColorPicker picker = new ColorPicker();
        picker.valueProperty().bindBidirectional(setting);
        picker.disableProperty().bind(getDisableBinding(null, setting.getLevel()));
        return picker;
    }

    private Node createImageSelector(final ImageSettingsProperty setting)
    {
        final ImageView view = new ImageView();
        view.setPreserveRatio(true);
        view.setFitWidth(setting.getMaxWidth());
        view.setFitHeight(setting.getMaxHeight());
        view.imageProperty().bind(setting);
        final Button choose = new Button("...");
        choose.setOnAction(e ->
        {
            final FileChooser chooser = new FileChooser();
            chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Images", "*.png", "*.jpg", "*.jpeg", "*.gif", "*.bmp"));
            final File file = chooser.showOpenDialog(choose.getScene() == null ? null : choose.getScene().getWindow());
            if (file != null)
            {
                setting.set(new Image(file.toURI().toString()));
            }
        });
        final Button clear = new Button("x");
        clear.setOnAction(e -> setting.set(null));
        final HBox box = new HBox(5, view, choose, clear);
        box.disableProperty().bind(getDisableBinding(null, setting.getLevel()));
        return box;
    }

    /**
     * For a user setting, a button that makes the current value the value for all users (shown with the elevate
     * privilege, disabled while the value already is the global one); for other settings an empty node.
     */
    public Node createElevateNode(final SettingsPropertyBase<?> setting)
    {
        if (!showElevate || !setting.supportsGlobalLevel())
        {
            return new Pane();
        }
        final Button button = new Button(I18N.translate(SettingPaneBuilder.class, "SettingPaneBuilder.Elevate.Text"));
        button.getStyleClass().add("elevate-button");
        button.visibleProperty().bind(Bindings.createBooleanBinding(elevateSettings::get, elevateSettings));
        button.disableProperty().bind(Bindings.createBooleanBinding(() -> lockProperty.get() || setting.globalProperty().get(),
                lockProperty, setting.globalProperty()));
        button.setOnAction(e ->
        {
            final ISettings settings = SettingsProperties.getSettingsImplementation();
            if (settings != null)
            {
                settings.elevate(setting);
            }
        });
        return button;
    }

    /** The control that edits the setting, by its type. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public Node createControl(final SettingsPropertyBase<?> setting)
    {
        if (setting instanceof BooleanSettingsProperty)
        {
            return createCheckBox((BooleanSettingsProperty) setting);
        }
        if (setting instanceof EnumSettingsProperty)
        {
            return createChoice((EnumSettingsProperty) setting);
        }
        if (setting instanceof IntegerSettingsProperty)
        {
            return createNumericTextField((IntegerSettingsProperty) setting);
        }
        if (setting instanceof StringListSettingsProperty)
        {
            return createTextArea((StringListSettingsProperty) setting);
        }
        if (setting instanceof StringSettingsProperty)
        {
            return createTextField((StringSettingsProperty) setting);
        }
        if (setting instanceof FileSettingsProperty)
        {
            return createFileSelector((FileSettingsProperty) setting);
        }
        if (setting instanceof CharsetSettingsProperty)
        {
            return createCharsetTextField((CharsetSettingsProperty) setting, null);
        }
        if (setting instanceof ColorSettingsProperty)
        {
            return createColorPicker((ColorSettingsProperty) setting);
        }
        if (setting instanceof ImageSettingsProperty)
        {
            return createImageSelector((ImageSettingsProperty) setting);
        }
        throw new IllegalArgumentException("No control for setting " + setting.getKeyName());
    }

    public SettingPaneBuilder addSetting(final SettingsPropertyBase<?> setting)
    {
        return addNodes(createLabel(setting.getDisplayName()), createControl(setting), createElevateNode(setting));
    }

    public SettingPaneBuilder addSetting(final ObservableValue<String> label, final SettingsPropertyBase<?> setting)
    {
        final Label labelNode = createLabel(null);
        labelNode.textProperty().bind(label);
        return addNodes(labelNode, createControl(setting), createElevateNode(setting));
    }

    /** A setting row whose control is disabled while the condition holds (as getDisableBinding's condition). */
    public SettingPaneBuilder addConditionalSetting(final ObservableBooleanValue condition, final SettingsPropertyBase<?> setting)
    {
        final Node control = createControl(setting);
        control.disableProperty().bind(getDisableBinding(condition, setting.getLevel()));
        return addNodes(createLabel(setting.getDisplayName()), control, createElevateNode(setting));
    }

    public SettingPaneBuilder addLabeledRow(final String label, final Node... nodes)
    {
        final Node[] all = new Node[nodes.length + 1];
        all[0] = createLabel(label);
        System.arraycopy(nodes, 0, all, 1, nodes.length);
        return addNodes(all);
    }

    public SettingPaneBuilder addLabeledRow(final ObservableValue<String> label, final Node... nodes)
    {
        final Label labelNode = createLabel(null);
        labelNode.textProperty().bind(label);
        final Node[] all = new Node[nodes.length + 1];
        all[0] = labelNode;
        System.arraycopy(nodes, 0, all, 1, nodes.length);
        return addNodes(all);
    }

    /** Adds the nodes as one row, one column each; a single node spans the row; a null cell stays empty. */
    public SettingPaneBuilder addNodes(final Node... nodes)
    {
        for (int column = 0; column < nodes.length; column++)
        {
            if (nodes[column] == null)
            {
                continue;
            }
            final Node node = style(nodes[column]);
            grid.add(node, column, row);
            rows.add(node);
            if (nodes.length == 1)
            {
                GridPane.setColumnSpan(node, COLUMNS);
            }
        }
        row++;
        return this;
    }

    public SettingPaneBuilder addInfoTextNode(final String text)
    {
        final Label label = createLabel(text);
        label.getStyleClass().add("info-text");
        return addNodes(label);
    }

    public SettingPaneBuilder addSeparator()
    {
        final Separator separator = style(new Separator());
        grid.add(separator, 0, row++, COLUMNS, 1);
        rows.add(separator);
        return this;
    }

    /** The page: the grid of all rows added, between separators unless turned off. */
    public Region build()
    {
        if (useStartEndSeparator)
        {
            for (final Node node : rows)
            {
                GridPane.setRowIndex(node, GridPane.getRowIndex(node) + 1);
            }
            grid.add(new Separator(), 0, 0, COLUMNS, 1);
            grid.add(new Separator(), 0, row + 1, COLUMNS, 1);
        }
        return grid;
    }

    private static void limit(final TextInputControl control, final int maxLength)
    {
        if (maxLength >= 0)
        {
            control.setTextFormatter(new TextFormatter<String>(change ->
                    change.getControlNewText().length() <= maxLength ? change : null));
        }
    }
}
