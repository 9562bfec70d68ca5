package ch.schiller.fx.components.converter;

// Stand-in for the missing library type ch.schiller.fx.components.converter.ZonedAsLocalDateTimeConverter, written from its callers.
public class ZonedAsLocalDateTimeConverter {
}
