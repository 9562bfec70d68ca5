package ch.schiller.recording.spiro.acquire;

// Stand-in for the missing library type ch.schiller.recording.spiro.acquire.SpirometryMvvDataController, written from its callers.
public class SpirometryMvvDataController {
}
