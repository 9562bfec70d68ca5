/*
 * Holds a recording type and a group value in final fields; with no equals override, two instances
 * are equal only if they are the same object.
 */
package ch.schiller.semaft.settings.reports;

import ch.schiller.ecg.pdms.model.ERecordingType;

public final class FormatGroup<T>
{

	private final ERecordingType	recordingType;
	private final T					group;



	public FormatGroup(ERecordingType recordingType, T group)
	{
		this.recordingType = recordingType;
		this.group = group;
	}

	public ERecordingType getRecordingType()
	{
		return recordingType;
	}

	public T getGroup()
	{
		return group;
	}

}
