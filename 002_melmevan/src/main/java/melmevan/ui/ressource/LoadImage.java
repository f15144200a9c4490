package melmevan.ui.ressource;

import melmevan.exception.ExceptionMelmevan;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

/**
 * Images des programmes : un fichier, à défaut une ressource du class-path, à défaut une image
 * blanche de 16x16.
 */
public class LoadImage {

	public static final int SIZE = 16;

	private LoadImage() {
	}

	/**
	 * @param clazz classe dont le class-path donne la ressource "/" + path
	 * @param transparent garde la transparence de l'image (sinon elle est opaque)
	 */
	public static Image loadImageIcon(Display display, Class<?> clazz, String path, boolean transparent) {
		ImageData data = null;
		try {
			if (new File(path).isFile())
				data = new ImageData(path);
		} catch (SWTException e) {
			ExceptionMelmevan.ignore(e, "LoadImage " + path);
		}
		if (data == null) {
			try (InputStream in = clazz.getResourceAsStream("/" + path)) {
				if (in != null)
					data = new ImageData(in);
			} catch (IOException | SWTException e) {
				ExceptionMelmevan.ignore(e, "LoadImage /" + path);
			}
		}
		if (data == null) {
			data = new ImageData(SIZE, SIZE, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
			for (int x = 0; x < SIZE; x++)
				for (int y = 0; y < SIZE; y++)
					data.setPixel(x, y, 0xFFFFFF);
		} else if (!transparent) {
			data.transparentPixel = -1;
			data.alphaData = null;
			data.alpha = -1;
		}
		return new Image(display, data);
	}
}
