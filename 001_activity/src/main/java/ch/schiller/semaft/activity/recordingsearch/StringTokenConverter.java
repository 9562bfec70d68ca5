package ch.schiller.semaft.activity.recordingsearch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Converts between a search value and its tokens, separated by
 * {@link BaseRecordingSearchModel#TOKEN_SEPARATOR}. Blank tokens are dropped and each token is
 * trimmed; a null or blank value has no tokens.
 */
public class StringTokenConverter {

    public List<String> fromString(String value) {
        final List<String> tokens = new ArrayList<>();
        if (value == null) {
            return tokens;
        }
        for (final String token : value.split(BaseRecordingSearchModel.TOKEN_SEPARATOR)) {
            final String trimmed = token.trim();
            if (!trimmed.isEmpty()) {
                tokens.add(trimmed);
            }
        }
        return tokens;
    }

    public String toString(Collection<String> tokens) {
        return String.join(BaseRecordingSearchModel.TOKEN_SEPARATOR, tokens);
    }
}
