package ch.schiller.semaft.activity.help;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Objects;

import uk.org.okapibarcode.backend.DataMatrix;
import uk.org.okapibarcode.backend.Symbol;
import uk.org.okapibarcode.output.Java2DRenderer;

public final class GS1BarcodeGenerator {

	public static final int MAGNIFICATION = 10;

	private GS1BarcodeGenerator() {
	}

	/**
	 * This method generates a GS1 DataMatrix barcode
	 *
	 * @param udi The UDI data
	 * @param magnification The magnification of the generated image
	 * @return Returns a generated image
	 */
	public static BufferedImage createBarcode(String udi, int magnification) {
		// A null UDI fails here with a message before any symbol is built.
		Objects.requireNonNull(udi, "UDI is not set");
		DataMatrix dataMatrix = new DataMatrix();
		dataMatrix.setDataType(Symbol.DataType.GS1);
		dataMatrix.setPreferredSize(0);
		// Only square DataMatrix symbols are produced.
		dataMatrix.setForceMode(DataMatrix.ForceMode.SQUARE);
		dataMatrix.setContent(prepareUDI(udi));

		return getMagnifiedBarcode(dataMatrix, magnification);

	}

	private static String prepareUDI(String udi) {
		// okapi needs square brackets []
		return udi.replace('(', '[').replace(')', ']');
	}

	private static BufferedImage getMagnifiedBarcode(final Symbol symbol, final int magnification) {
		// allocate the image
		BufferedImage image = new BufferedImage(symbol.getWidth() * magnification,
				symbol.getHeight() * magnification,
				BufferedImage.TYPE_INT_RGB);

		Graphics2D g2d = image.createGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// clear the image bitmap - white quiet zone
		g2d.setColor(Color.WHITE);
		g2d.fillRect(0, 0, symbol.getWidth() * magnification, symbol.getHeight() * magnification);

		// render the symbol
		Java2DRenderer renderer = new Java2DRenderer(g2d, magnification, uk.org.okapibarcode.graphics.Color.WHITE, uk.org.okapibarcode.graphics.Color.BLACK);
		renderer.render(symbol);
		g2d.dispose();

		return image;
	}

}
