package ch.schiller.fx.components.wavewidget.tool;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ecg.pdms.model.EJPoint;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.MenuButton;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.ToggleGroup;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.tool.SelectJPointTool, written from its
// callers: a menu choosing the J point (ms after the end of QRS) at which the ST level is measured.
public class SelectJPointTool extends MenuButton
{
    private final ObservableList<EJPoint> availableJPoints = FXCollections.observableArrayList();
    private final ObjectProperty<EJPoint> selectedJPoint = new SimpleObjectProperty<>();

    public SelectJPointTool()
    {
        setFocusTraversable(false);
        getStyleClass().addAll("sidebar-tool", "select-jpoint-tool");
        availableJPoints.addListener((ListChangeListener<EJPoint>) c -> rebuildMenu());
        selectedJPoint.addListener((o, a, b) -> {
            setText(b == null ? "" : EnumTranslator.translate(b));
            getItems().forEach(item -> ((RadioMenuItem) item).setSelected(item.getUserData() == b));
        });
    }

    private void rebuildMenu()
    {
        getItems().clear();
        ToggleGroup group = new ToggleGroup();
        for (EJPoint jPoint : availableJPoints)
        {
            RadioMenuItem item = new RadioMenuItem(EnumTranslator.translate(jPoint));
            item.setUserData(jPoint);
            item.setSelected(jPoint == selectedJPoint.get());
            item.setOnAction(e -> selectedJPoint.set(jPoint));
            group.getToggles().add(item);
            getItems().add(item);
        }
    }

    public ObservableList<EJPoint> getAvailableJPoints()
    {
        return availableJPoints;
    }

    public ObjectProperty<EJPoint> selectedJPointProperty()
    {
        return selectedJPoint;
    }
}
