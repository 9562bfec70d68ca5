package ch.schiller.fx.components.wavewidget;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import ch.schiller.commons.EnumTranslator;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.MenuButton;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.ToggleGroup;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.ChartScaleChangeTool, written from its
// callers: a menu button choosing one value from each of two scale lists (e.g. amplitude and speed); each list is kept
// in the order of its comparator.
public class ChartScaleChangeTool<S1, S2> extends MenuButton
{
    private final Comparator<? super S1> comparator1;
    private final Comparator<? super S2> comparator2;
    private final ObservableList<S1> scale1Values = FXCollections.observableArrayList();
    private final ObservableList<S2> scale2Values = FXCollections.observableArrayList();
    private final ObjectProperty<S1> selectedScale1 = new SimpleObjectProperty<>();
    private final ObjectProperty<S2> selectedScale2 = new SimpleObjectProperty<>();

    public ChartScaleChangeTool(Comparator<? super S1> comparator1, Comparator<? super S2> comparator2)
    {
        this.comparator1 = comparator1;
        this.comparator2 = comparator2;
        setFocusTraversable(false);
        getStyleClass().addAll("sidebar-tool", "scale-change-tool");
        scale1Values.addListener((ListChangeListener<S1>) c -> rebuildMenu());
        scale2Values.addListener((ListChangeListener<S2>) c -> rebuildMenu());
        selectedScale1.addListener(e -> updateText());
        selectedScale2.addListener(e -> updateText());
        updateText();
    }

    public ObservableList<S1> getScale1Values()
    {
        return scale1Values;
    }

    public ObservableList<S2> getScale2Values()
    {
        return scale2Values;
    }

    public ObjectProperty<S1> selectedScale1Property()
    {
        return selectedScale1;
    }

    public ObjectProperty<S2> selectedScale2Property()
    {
        return selectedScale2;
    }

    /** Selects the next larger value of the first scale, if there is one. */
    public void increaseScale1()
    {
        step(scale1Values, comparator1, selectedScale1, 1);
    }

    /** Selects the next smaller value of the first scale, if there is one. */
    public void decreaseScale1()
    {
        step(scale1Values, comparator1, selectedScale1, -1);
    }

    private static <T> void step(List<T> values, Comparator<? super T> comparator, ObjectProperty<T> selected, int direction)
    {
        List<T> sorted = new ArrayList<>(values);
        if (comparator != null)
        {
            sorted.sort(comparator);
        }
        int idx = sorted.indexOf(selected.get());
        int next = idx + direction;
        if (idx >= 0 && next >= 0 && next < sorted.size())
        {
            selected.set(sorted.get(next));
        }
    }

    static String toText(Object value)
    {
        if (value == null)
        {
            return "";
        }
        return value instanceof Enum ? EnumTranslator.translate((Enum<?>) value) : value.toString();
    }

    private void updateText()
    {
        String text = toText(selectedScale1.get());
        String second = toText(selectedScale2.get());
        setText(second.isEmpty() ? text : text.isEmpty() ? second : text + " / " + second);
    }

    /** Builds the menu anew: the first scale's items, a separator, the second scale's items. */
    protected void rebuildMenu()
    {
        getItems().clear();
        addGroup(scale1Values, comparator1, selectedScale1);
        if (!scale1Values.isEmpty() && !scale2Values.isEmpty())
        {
            getItems().add(new SeparatorMenuItem());
        }
        addGroup(scale2Values, comparator2, selectedScale2);
    }

    private <T> void addGroup(List<T> values, Comparator<? super T> comparator, ObjectProperty<T> selected)
    {
        List<T> sorted = new ArrayList<>(values);
        if (comparator != null)
        {
            sorted.sort(comparator);
        }
        ToggleGroup group = new ToggleGroup();
        for (T value : sorted)
        {
            ScaleItem<T> item = new ScaleItem<>(value, selected);
            getItems().add(item);
            group.getToggles().add(item);
        }
    }

    /** A menu item selecting one scale value. */
    public static class ScaleItem<T> extends RadioMenuItem
    {
        private final ChangeListener<T> selectionListener;

        public ScaleItem(T value, ObjectProperty<T> selected)
        {
            super(toText(value));
            setOnAction(e -> selected.set(value));
            setSelected(value == selected.get());
            selectionListener = (o, a, b) -> setSelected(value == b);
            selected.addListener(new WeakChangeListener<>(selectionListener));
        }
    }
}
