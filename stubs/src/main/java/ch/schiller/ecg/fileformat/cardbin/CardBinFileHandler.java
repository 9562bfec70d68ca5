package ch.schiller.ecg.fileformat.cardbin;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.cardbin.CardBinFileHandler, written from its callers.
public class CardBinFileHandler {
}
