/*
 * Lists the views of the external analyzer activity; each key is the enum's simple class name
 * joined to the constant name, and display names come from EnumTranslator.
 */
package ch.schiller.semaft.activity.externalanalyzer;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

/**
 * @formatter:off
 *
 * Views:
 * <ul>
 * <li>{@link EExternalAnalyzerViews#AnalyzerView}</li>
 * </ul>
 *
 * @formatter:on
 *
 */
public enum EExternalAnalyzerViews implements ViewType {

    AnalyzerView;

    @Override
    public String getKey() {
        // Example: AnalyzerView yields "EExternalAnalyzerViews.AnalyzerView".
        return this.getClass().getSimpleName() + '.' + this.name();
    }

    @Override
    public String getDisplayName() {
        return EnumTranslator.translate(this);
    }
}
