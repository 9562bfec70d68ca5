package ch.schiller.fx.components.electrode;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ecg.EElectrodeCodingSchema;
import ch.schiller.ecg.EElectrodePosition;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

// Stand-in for the missing library type ch.schiller.fx.components.electrode.ElectrodeInfo, written from its callers:
// lists the given electrode positions with their names.
public class ElectrodeInfo extends VBox
{
    private final ObservableList<EElectrodePosition> electrodePositions = FXCollections.observableArrayList();
    private final ObjectProperty<EElectrodeCodingSchema> codingSchema = new SimpleObjectProperty<>();

    public ElectrodeInfo()
    {
        getStyleClass().add("electrode-info");
        setMaxSize(USE_PREF_SIZE, USE_PREF_SIZE);
        electrodePositions.addListener((ListChangeListener<EElectrodePosition>) c -> update());
        codingSchema.addListener(e -> update());
        update();
    }

    private void update()
    {
        getChildren().clear();
        for (EElectrodePosition position : electrodePositions)
        {
            getChildren().add(new Label(position.name() + "  " + EnumTranslator.translate(position)));
        }
        setVisible(!electrodePositions.isEmpty());
    }

    public ObservableList<EElectrodePosition> getElectrodePositions()
    {
        return electrodePositions;
    }

    public ObjectProperty<EElectrodeCodingSchema> codingSchemaProperty()
    {
        return codingSchema;
    }
}
