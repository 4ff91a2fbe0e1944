package clo.brp.ui;

/**
 * A width and a height, as measured for text or a drawing area.
 */
public class Extent {
	private double width;
	private double height;

	public Extent(double width, double height) {
		this.width = width;
		this.height = height;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}
}
