/*
 * Lists the activities that can be started first and tracks, for each one, whether it is licensed
 * and whether the current user may use it. Each constant passes the license options and privileges
 * it needs. The constructor hands these to two setup methods that register service lookup
 * listeners. Each listener then binds hasLicense or hasPrivilege to the matching properties of the
 * license service or of the observable privileges. Any one listed option, or any one listed
 * privilege, is enough, and an empty list means always allowed.
 */
package ch.schiller.semaft.settings.general;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.ui.workflow.ActivityType;
import ch.schiller.ui.workflow.statemachine.InitialActivityType;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public enum EInitialActivity implements InitialActivityType {

    HomeScreen,
    PatientSearch(EPrivilege.ViewPatient),
    RecordingSearch(EPrivilege.DoAnalysis),
    Recorder(getRecorderOptions(), EPrivilege.DoRecording),
    WorklistSearch(getWorklistOptions(), EPrivilege.DoRecording),
    WorklistManager(getWorklistManagerOptions(), EPrivilege.AddWorkitem),
    RecordingImport(EPrivilege.ImportExportRecording),
    RecordingExport(EPrivilege.ImportExportRecording),
    Settings(EPrivilege.AdjustUserSettings, EPrivilege.AdjustSystemSettings),
    Help,
    InboxSearch(getInboxOptions(), EPrivilege.DoAnalysis),
    RescueSearch(EPrivilege.DoAnalysis),
    ParameterStart,
    SpirometryCalibration;

    private final BooleanProperty hasLicense = new SimpleBooleanProperty(false);

    private final BooleanProperty hasPrivilege = new SimpleBooleanProperty(false);

    EInitialActivity(final EPrivilege...privileges) {
        this(Collections.emptyList(), privileges);
    }

    /**
     * Constants with no options go through the other constructor, which passes an empty list.
     * Because HomeScreen, Help, ParameterStart and SpirometryCalibration also list no privileges,
     * they get true for both.
     */
    EInitialActivity(final Collection<EOption> options, final EPrivilege...privileges) {
        initHasLicenseBinding(options);
        initHasPrivilegeBinding(privileges);
    }

    /**
     * These helpers are called from the constant declarations, before static fields are
     * initialized, so they build their collections inline.
     */
    private static Collection<EOption> getRecorderOptions() {
        return Arrays.asList(EOption.RestingRecorder, EOption.ExerciseRecorder, EOption.SpiroRecorder);
    }

    private static Collection<EOption> getInboxOptions() {
        return Arrays.asList(EOption.InboxSearch);
    }

    private static Collection<EOption> getWorklistOptions() {
        return Collections.singleton(EOption.Worklist);
    }

    private static Collection<EOption> getWorklistManagerOptions() {
        return Collections.singleton(EOption.WorklistManager);
    }

    /**
     * Compares by identity against every constant, so it returns true only for an EInitialActivity
     * value, and false for null or any other ActivityType.
     */
    public static boolean isInitialType(final ActivityType type) {
        for (final EInitialActivity ia : EInitialActivity.values()) {
            if (ia == type) {
                return true;
            }
        }
        return false;
    }

    @Override
    public BooleanExpression hasOptionExpression() {
        return hasLicense;
    }

    @Override
    public BooleanExpression hasPrivilegeExpression() {
        return hasPrivilege;
    }

    @Override
    public String getDisplayName() {
        return EnumTranslator.translate(this);
    }

    private void initHasLicenseBinding(final Collection<EOption> options) {
        // The listener reads the service from ServiceLookup again each time it fires. Since bind
        // replaces any earlier binding, a replaced license service takes over.
        ServiceLookup.addAndNotifyLookupListener(ILicenseService.class, e ->
                initHasLicenseBinding(ServiceLookup.lookup(ILicenseService.class), options)
        );
    }

    private void initHasLicenseBinding(final ILicenseService licenseService, final Collection<EOption> options) {
        if (options.isEmpty()) {
            hasLicense.set(true);
        } else {
            // Every option property is a dependency, so hasLicense is recomputed whenever any of
            // them changes. For Recorder it is true if RestingRecorder, ExerciseRecorder or
            // SpiroRecorder is licensed.
            final ReadOnlyBooleanProperty[] props = options.stream().map(o -> licenseService.optionProperty(o)).toArray(ReadOnlyBooleanProperty[]::new);
            hasLicense.bind(Bindings.createBooleanBinding(
                    () -> readAllBooleanValuesAndReturn(props),
                    props));
        }
    }

    private void initHasPrivilegeBinding(final EPrivilege[] privileges) {
        ServiceLookup.addAndNotifyLookupListener(ObservablePrivileges.class, e ->
                initHasPrivilegeBinding(ServiceLookup.lookup(ObservablePrivileges.class), privileges)
        );
    }

    private void initHasPrivilegeBinding(final ObservablePrivileges observablePrivileges, final EPrivilege[] privileges) {
        if (privileges.length == 0) {
            hasPrivilege.set(true);
        } else {
            // Same pattern as the license binding. Settings, for example, is allowed with either
            // AdjustUserSettings or AdjustSystemSettings.
            final ReadOnlyBooleanProperty[] props = Arrays.asList(privileges).stream().map(p -> observablePrivileges.get(p)).toArray(ReadOnlyBooleanProperty[]::new);
            hasPrivilege.bind(Bindings.createBooleanBinding(
                    () -> readAllBooleanValuesAndReturn(props),
                    props));
        }
    }

    private boolean readAllBooleanValuesAndReturn(final ReadOnlyBooleanProperty[] props) {
        // ORs every value without stopping early. An empty array would give false, but both
        // callers handle empty input before binding.
        boolean retVal = false;
        for (final ReadOnlyBooleanProperty b : props) {
            retVal |= b.get();
        }
        return retVal;
    }








}
