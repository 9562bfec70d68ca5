package ch.schiller.fx.components;

import ch.schiller.commons.fx.IMapper;

import javafx.beans.property.Property;

// Stand-in for the missing library type ch.schiller.fx.components.FTBindings, written from its callers:
// bindings between properties of different value types.
public final class FTBindings
{
    private FTBindings()
    {
    }

    /**
     * Binds target and source in both directions through the mapper. The target first takes the mapped value of the
     * source.
     */
    public static <S, T> void bind(Property<T> target, Property<S> source, IMapper<S, T> mapper)
    {
        final boolean[] updating = new boolean[1];
        target.setValue(mapper.toTargetType(source.getValue()));
        source.addListener((o, ov, nv) -> {
            if (!updating[0])
            {
                updating[0] = true;
                try
                {
                    target.setValue(mapper.toTargetType(nv));
                }
                finally
                {
                    updating[0] = false;
                }
            }
        });
        target.addListener((o, ov, nv) -> {
            if (!updating[0])
            {
                updating[0] = true;
                try
                {
                    source.setValue(mapper.toSourceType(nv));
                }
                finally
                {
                    updating[0] = false;
                }
            }
        });
    }
}
