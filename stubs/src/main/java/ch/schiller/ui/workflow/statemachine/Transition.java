package ch.schiller.ui.workflow.statemachine;

import ch.schiller.ui.workflow.ActivityType;

import java.util.Objects;

// Replacement for the missing library type ch.schiller.ui.workflow.statemachine.Transition, written from
// its callers. An allowed move between two activities with the converter that hands the data model over.
// Two transitions are equal when they join the same two activities.
public final class Transition
{
    private final ActivityType from;
    private final ActivityType to;
    private final IActivityModelConverter<?, ?> converter;
    private final boolean resetTarget;
    private final boolean restartTarget;

    public Transition(ActivityType from, ActivityType to)
    {
        this(from, to, null, false, false);
    }

    /**
     * @param resetTarget   the target model is reset before the converter fills it
     * @param restartTarget an activity entered again is restarted with reset
     */
    public Transition(ActivityType from, ActivityType to, IActivityModelConverter<?, ?> converter, boolean resetTarget,
                      boolean restartTarget)
    {
        this.from = Objects.requireNonNull(from);
        this.to = Objects.requireNonNull(to);
        this.converter = converter;
        this.resetTarget = resetTarget;
        this.restartTarget = restartTarget;
    }

    public ActivityType getFrom()
    {
        return from;
    }

    public ActivityType getTo()
    {
        return to;
    }

    public IActivityModelConverter<?, ?> getConverter()
    {
        return converter;
    }

    public boolean isResetTarget()
    {
        return resetTarget;
    }

    public boolean isRestartTarget()
    {
        return restartTarget;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof Transition)) {
            return false;
        }
        Transition t = (Transition) o;
        return from.equals(t.from) && to.equals(t.to);
    }

    @Override
    public int hashCode()
    {
        return 31 * from.hashCode() + to.hashCode();
    }

    @Override
    public String toString()
    {
        return from + " -> " + to;
    }
}
