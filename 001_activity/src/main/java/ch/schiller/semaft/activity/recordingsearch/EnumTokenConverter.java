/*
 * Turns a separated search value into enum constants and back, using StringTokenConverter for
 * splitting, trimming and joining. A token matches a constant only by its exact, case-sensitive
 * name.
 */
package ch.schiller.semaft.activity.recordingsearch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Converts between a search value and the enum constants it names, separated by
 * {@link BaseRecordingSearchModel#TOKEN_SEPARATOR}. Tokens naming no constant are dropped.
 */
public class EnumTokenConverter<T extends Enum<T>> {

    private final Class<T> enumClass;

    private final StringTokenConverter stringConverter = new StringTokenConverter();

    public EnumTokenConverter(Class<T> enumClass) {
        this.enumClass = enumClass;
    }

    public List<T> fromString(String value) {
        final List<T> constants = new ArrayList<>();
        // The result follows token order and keeps duplicates: tokens B, A, B give [B, A, B], and
        // a token naming no constant adds nothing.
        for (final String token : stringConverter.fromString(value)) {
            for (final T constant : enumClass.getEnumConstants()) {
                if (constant.name().equals(token)) {
                    constants.add(constant);
                    break;
                }
            }
        }
        return constants;
    }

    public String toString(Collection<T> constants) {
        // Writes each constant's name in the collection's iteration order.
        return stringConverter.toString(constants.stream().map(Enum::name).collect(Collectors.toList()));
    }
}
