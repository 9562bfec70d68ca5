/*
 * Edits a DisplayFilterSetting through a grid with one row per supported filter, each row holding
 * an enable check box and a default radio button. The enabled list and the default filter live in
 * two observable properties; any change to either builds a new DisplayFilterSetting into
 * filterProperty, while an outside change to filterProperty is copied back into those two. Every
 * row's controls listen to the same two properties, so clicks and external values stay in step.
 */
package ch.schiller.semaft.settings;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;
import ch.schiller.settings.PersistentButtonToggleGroup;
import ch.schiller.settings.model.ESettingLevel;

import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

/**
 * Class serves as settings page component to configure
 * DisplayFilter settings. It maps a DisplayFilterSetting to
 * itself.
 */
public final class DisplayFilterPane {

    private final List<EApplicableFilter> supportedFilters;
    private final ObservableList<EApplicableFilter> availableFilters = FXCollections.observableArrayList();
    private final ObjectProperty<EApplicableFilter> defaultFilter = new SimpleObjectProperty<EApplicableFilter>();
    private final ObjectProperty<DisplayFilterSetting> filterSettingValue = new SimpleObjectProperty<DisplayFilterSetting>();

    private final String squishPrefix;
    private final SemaFTSettingPaneBuilder builder;
    /**
     * Copies an outside setting into the enabled list and the default; propertyListener does the
     * reverse.
     */
    private final ChangeListener<DisplayFilterSetting> settingListener = new SettingListener();
    private final InvalidationListener propertyListener = new PropertyListener();

    public DisplayFilterPane(String squishPrefix, List<EApplicableFilter> supportedFilters, SemaFTSettingPaneBuilder builder) {
        this.squishPrefix = squishPrefix;
        this.supportedFilters = supportedFilters;
        this.builder = builder;

        this.availableFilters.addListener(propertyListener);
        this.defaultFilter.addListener(propertyListener);
        this.filterSettingValue.addListener(settingListener);
    }

    public ObjectProperty<DisplayFilterSetting> filterProperty() {
        return filterSettingValue;
    }

    public Node createSettingsPageNode() {
        GridPane gp = createGridPane();

        GridPane.setHgrow(gp, Priority.ALWAYS);

        gp.addRow(0, new Pane(),
                new Label(I18N.translate(DisplayFilterPane.class, "DisplayFilterPane.Enabled.Text")),
                new Label(I18N.translate(DisplayFilterPane.class, "DisplayFilterPane.Default.Text")),
                new Pane());

        // All radio buttons share this group, so at most one filter is marked as default at a
        // time.
        final PersistentButtonToggleGroup g = new PersistentButtonToggleGroup();

        for (EApplicableFilter f : supportedFilters) {
            CheckBox cb = createCheckBox(f.name() + ".CheckBox", f);
            cb.setAlignment(Pos.CENTER);

            RadioButton rb = createRadioButton(f.name() + ".RadioButton", f, g);
            rb.setAlignment(Pos.CENTER);

            // Row 0 holds the headers, so the filter at list index 2 is placed in row 3.
            gp.addRow(1 + supportedFilters.indexOf(f),
                    new Label(EnumTranslator.translate(f)),
                    cb,
                    rb);
        }

        return gp;
    }

    private CheckBox createCheckBox(String id, EApplicableFilter filter) {
        CheckBox cb = new CheckBox();
        cb.setId(squishPrefix + "." + id);
        cb.selectedProperty().addListener((obs, oldValue, newValue) -> {

            // The contains check matters because the list listener below sets the box itself;
            // without it, an outside update would add the filter a second time.
            if (newValue && !availableFilters.contains(filter)) {
                availableFilters.add(filter);
            } else if (!newValue) {
                availableFilters.remove(filter);

                // remove from default
                if (defaultFilter.get() == filter) {
                    // The default moves to the first remaining enabled filter: with [A, B] enabled
                    // and A as default, unchecking A leaves [B] and makes B the default; with
                    // nothing left it becomes null.
                    defaultFilter.set(availableFilters.isEmpty() ? null : availableFilters.get(0));
                }
            }
        });

        // Keeps the box in step with list changes that come from an outside setting rather than a
        // click.
        availableFilters.addListener((InvalidationListener) observable -> {
            cb.setSelected(availableFilters.contains(filter));
        });

        // With one filter left enabled and this box checked the condition is true, so the last
        // enabled filter cannot be unchecked; the builder's binding for USER level decides the
        // final disabled state.
        cb.disableProperty().bind(
                builder.getDisableBinding(Bindings.size(availableFilters).lessThanOrEqualTo(1).and(cb.selectedProperty()), ESettingLevel.USER));

        cb.setMaxWidth(Integer.MAX_VALUE);

        return cb;
    }

    private RadioButton createRadioButton(String id, EApplicableFilter filter, ToggleGroup toggleGroup) {
        RadioButton rb = new RadioButton();
        rb.setId(squishPrefix + "." + id);
        rb.setToggleGroup(toggleGroup);

        // Only selection is handled; deselection needs no action, because the button that takes
        // over sets the new default.
        rb.selectedProperty().addListener((obs, oldValue, newValue) -> {
            if (newValue) {
                defaultFilter.set(filter);
            }
        });

        // Mirrors the default into the button, including a null default, which clears every
        // button.
        defaultFilter.addListener((obs, oldValue, newValue) -> {
            rb.setSelected(newValue == filter);
        });

        // A filter can be the default only while it is enabled, so its button stays disabled
        // otherwise.
        rb.disableProperty().bind(
                builder.getDisableBinding(Bindings.createBooleanBinding(() -> !availableFilters.contains(filter), availableFilters), ESettingLevel.USER));

        rb.setMaxWidth(Integer.MAX_VALUE);

        return rb;
    }

    /**
     * The first three columns keep their content width and the fourth takes all remaining width,
     * matching the empty panes at either end of the header row.
     */
    private GridPane createGridPane() {
        GridPane gp = new GridPane();

        gp.getStyleClass().add("displayfilterpane");

        ColumnConstraints col1 = new ColumnConstraints();
        col1.setHgrow(Priority.NEVER);

        ColumnConstraints col2 = new ColumnConstraints();
        col2.setHgrow(Priority.NEVER);

        ColumnConstraints col3 = new ColumnConstraints();
        col3.setHgrow(Priority.NEVER);

        ColumnConstraints col4 = new ColumnConstraints();
        col4.setHgrow(Priority.ALWAYS);

        gp.getColumnConstraints().setAll(col1, col2, col3, col4);

        return gp;
    }

    private class PropertyListener implements InvalidationListener {

        @Override
        public void invalidated(Observable observable) {
            // SettingListener is detached while the rebuilt value is stored, so that value is not
            // copied back into the list and default; finally reattaches it even if building fails.
            filterSettingValue.removeListener(settingListener);
            try {
                filterSettingValue.set(new DisplayFilterSetting(
                        availableFilters,
                        defaultFilter.get()));
            } finally {
                filterSettingValue.addListener(settingListener);
            }
        }
    }

    private class SettingListener implements ChangeListener<DisplayFilterSetting> {

        @Override
        public void changed(ObservableValue<? extends DisplayFilterSetting> observable,
                            DisplayFilterSetting oldValue, DisplayFilterSetting newValue) {
            // setAll fires PropertyListener, which stores a setting built from the new list and
            // the old default; the next line fires it again, this time with both parts current.
            availableFilters.setAll(newValue.getDisplayFilters());
            defaultFilter.set(newValue.getDisplayFilter());
        }
    }
}
