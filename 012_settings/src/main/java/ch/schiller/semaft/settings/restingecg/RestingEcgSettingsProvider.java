/*
 * Registers the resting ECG settings category and supplies its pages. getSettingsPages adds the
 * scale page only when the license service reports AnalyzeAllRecordingTypes or RestingRecorder.
 * With neither option the returned list is empty.
 */
package ch.schiller.semaft.settings.restingecg;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.settings.CategorySettingsProvider;
import ch.schiller.semaft.settings.ESettingsCategory;
import ch.schiller.settings.ISettingsPage;
import ch.schiller.settings.ISettingsPageProvider;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The settings provider for the resting ECG recorder.
 */
public final class RestingEcgSettingsProvider extends CategorySettingsProvider
    implements ISettingsPageProvider {

    public RestingEcgSettingsProvider() {
        super(ESettingsCategory.RestingECG);
    }

    @Override
    public Collection<ISettingsPage> getSettingsPages() {
        Collection<ISettingsPage> pages = new ArrayList<>();
        // Because || short-circuits, the second lookup and the RestingRecorder check run only when
        // AnalyzeAllRecordingTypes is absent.
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.AnalyzeAllRecordingTypes) ||
            ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.RestingRecorder)) {
            pages.add(new RestingEcgScaleSettingsPage());
        }
        // A new list is built on every call, so each call also creates a fresh page instance.
        return pages;
    }
}
