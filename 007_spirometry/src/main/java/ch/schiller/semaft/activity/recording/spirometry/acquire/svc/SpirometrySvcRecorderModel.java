/*
 * Model type for SVC recording; it has no members beyond the shared spirometry recorder model.
 */
package ch.schiller.semaft.activity.recording.spirometry.acquire.svc;

import ch.schiller.semaft.activity.recording.spirometry.acquire.AbstractSpirometryRecorderModel;

public final class SpirometrySvcRecorderModel extends AbstractSpirometryRecorderModel {
}
