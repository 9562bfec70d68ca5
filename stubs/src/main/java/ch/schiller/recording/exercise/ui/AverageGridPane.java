package ch.schiller.recording.exercise.ui;

import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;

// Replacement for the missing library type ch.schiller.recording.exercise.ui.AverageGridPane, written from its callers: the
// average beats of the stages side by side, a header above each; as many stages are shown as there are columns, from the
// start index on, and browsing moves the start.
public class AverageGridPane extends GridPane
{
    private static final int DEFAULT_COLUMNS = 4;

    private final IntegerProperty startIndex;
    private final List<AverageStepHeader> headers;
    private final List<AverageMxNEcgPane> panes;
    private final IntegerProperty columnCount = new SimpleIntegerProperty(DEFAULT_COLUMNS);

    public AverageGridPane(IntegerProperty startIndex, List<AverageStepHeader> headers, List<AverageMxNEcgPane> panes)
    {
        this.startIndex = startIndex;
        this.headers = headers;
        this.panes = panes;
        getStyleClass().add("average-grid-pane");
        final InvalidationListener update = observable -> updateShown();
        startIndex.addListener(update);
        columnCount.addListener(update);
        getChildren().addListener(update);
    }

    /** The number of stages shown at once. */
    public IntegerProperty columnCountProperty()
    {
        return columnCount;
    }

    public void browsePrevious()
    {
        startIndex.set(Math.max(0, startIndex.get() - 1));
    }

    public void browseNextAction()
    {
        startIndex.set(Math.max(0, Math.min(panes.size() - columnCount.get(), startIndex.get() + 1)));
    }

    private void updateShown()
    {
        final int first = startIndex.get();
        final int last = first + columnCount.get();
        for (int i = 0; i < panes.size(); i++)
        {
            final boolean shown = i >= first && i < last;
            show(panes.get(i), shown, i - first);
            if (i < headers.size())
            {
                show(headers.get(i), shown, i - first);
            }
        }
    }

    private static void show(Node node, boolean shown, int column)
    {
        node.setVisible(shown);
        node.setManaged(shown);
        if (shown)
        {
            GridPane.setColumnIndex(node, column);
        }
    }
}
