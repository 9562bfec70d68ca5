package ch.schiller.fx.components.wavewidget.timeline;

import java.util.function.Function;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.timeline.TimeLineSynchronizer, written
// from its callers: while the condition holds for the observed value, the hidden time line of a pane follows the
// shown one (start time both ways; duration and displayed span taken over from the hidden one).
public class TimeLineSynchronizer<T> implements ChangeListener<T>
{
    private final TimeLine shown;
    private final TimeLine hidden;
    private final Function<T, Boolean> condition;
    private boolean bound;

    public TimeLineSynchronizer(TimeLine shown, TimeLine hidden, Function<T, Boolean> condition)
    {
        this.shown = shown;
        this.hidden = hidden;
        this.condition = condition;
    }

    @Override
    public void changed(ObservableValue<? extends T> observable, T oldValue, T newValue)
    {
        boolean active = Boolean.TRUE.equals(condition.apply(newValue));
        if (active && !bound)
        {
            if (!shown.durationProperty().isBound())
            {
                shown.durationProperty().bind(hidden.durationProperty());
            }
            if (!shown.displayedDurationProperty().isBound())
            {
                shown.displayedDurationProperty().bind(hidden.displayedDurationProperty());
            }
            hidden.startTimeProperty().bindBidirectional(shown.startTimeProperty());
            if (shown instanceof VerticalTimeLine && hidden instanceof VerticalTimeLine)
            {
                ((VerticalTimeLine) shown).lineCountProperty().bind(((VerticalTimeLine) hidden).lineCountProperty());
            }
            bound = true;
        }
        else if (!active && bound)
        {
            shown.durationProperty().unbind();
            shown.displayedDurationProperty().unbind();
            hidden.startTimeProperty().unbindBidirectional(shown.startTimeProperty());
            if (shown instanceof VerticalTimeLine)
            {
                ((VerticalTimeLine) shown).lineCountProperty().unbind();
            }
            bound = false;
        }
    }
}
