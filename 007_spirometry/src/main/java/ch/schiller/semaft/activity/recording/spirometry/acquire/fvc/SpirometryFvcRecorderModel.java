/*
 * Concrete FVC recorder model with no members beyond AbstractSpirometryRecorderModel, used as the
 * FVC activity's and views' model type.
 */
package ch.schiller.semaft.activity.recording.spirometry.acquire.fvc;

import ch.schiller.semaft.activity.recording.spirometry.acquire.AbstractSpirometryRecorderModel;

public final class SpirometryFvcRecorderModel extends AbstractSpirometryRecorderModel { }
