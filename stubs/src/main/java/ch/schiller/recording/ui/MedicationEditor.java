package ch.schiller.recording.ui;

import ch.schiller.ecg.pdms.model.Medication;

import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

// Replacement for the missing library type ch.schiller.recording.ui.MedicationEditor, written from its callers: the
// medications of a recording, added from the predefined ones or typed in, and removed again.
public class MedicationEditor extends VBox
{
    private final ListProperty<String> selectableMedications = new SimpleListProperty<>(FXCollections.observableArrayList());
    private final ObservableList<Medication> medications = FXCollections.observableArrayList();

    public MedicationEditor()
    {
        super(4);
        final ComboBox<String> chooser = new ComboBox<>(selectableMedications);
        chooser.setId("MedicationChooser");
        chooser.setEditable(true);
        chooser.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(chooser, Priority.ALWAYS);
        final Button addButton = new Button("+");
        addButton.setId("AddMedicationButton");
        addButton.setOnAction(event ->
        {
            final String text = chooser.getEditor().getText();
            if (text != null && !text.isBlank())
            {
                final Medication medication = new Medication();
                medication.setMedicine(text.trim());
                medications.add(medication);
                chooser.getEditor().clear();
            }
        });
        final ListView<Medication> list = new ListView<>(medications);
        list.setId("MedicationList");
        list.setPrefHeight(80);
        list.setCellFactory(view -> new ListCell<>()
        {
            @Override
            protected void updateItem(Medication item, boolean empty)
            {
                super.updateItem(item, empty);
                setText(empty || item == null ? null : item.getMedicine());
            }
        });
        final Button removeButton = new Button("-");
        removeButton.setId("RemoveMedicationButton");
        removeButton.disableProperty().bind(list.getSelectionModel().selectedItemProperty().isNull());
        removeButton.setOnAction(event -> medications.remove(list.getSelectionModel().getSelectedItem()));
        getChildren().addAll(new HBox(4, chooser, addButton, removeButton), list);
    }

    /** The medications offered for selection. */
    public ListProperty<String> selectableMedicationsProperty()
    {
        return selectableMedications;
    }

    public ObservableList<Medication> getMedications()
    {
        return medications;
    }
}
