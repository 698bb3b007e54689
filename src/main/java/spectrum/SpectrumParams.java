/*
 * Holds one spectrum view's layout and drawing settings: size, tallest height seen, spacing, cover
 * size, title, alpha and draw mode. It also builds the draw task that matches the style string.
 * setSize raises sizeChanged whenever the height changes, and the caller lowers it again with
 * clearSizeChanged. setCoverSize reads the current width and height, so calling it after setSize
 * lets the cover be clamped to the view.
 */
package spectrum;

import logging.DebugLog;
import cn.zenrevik.base.util.DensityUtil;
import cn.zenrevik.ui.spectrum.drawtask.Pdfmdx12DrawTask;
import cn.zenrevik.ui.spectrum.drawtask.Pdfmdx15DrawTask;
import cn.zenrevik.ui.spectrum.drawtask.SpectrumDrawTask;

import spectrumtask.DefaultDrawTask;
import spectrumtask.Pdfmdx11DrawTask;
import spectrumtask.Pdfmdx13DrawTask;
import spectrumtask.Pdfmdx14DrawTask;
import spectrumtask.Pdfmdx16DrawTask;
import spectrumtask.Pdfmdx17DrawTask;
import spectrumtask.Pdfmdx18DrawTask;
import spectrumtask.Style10000DrawTask;
import spectrumtask.Style10001DrawTask;

public class SpectrumParams {

	private String style;
	private int width;
	private int height;
	private int maxHeight;
	private int spacing;
	/**
	 * Seven dp converted to pixels; kept clear between the cover and the edge of the smaller side.
	 */
	public static final int MARGIN = DensityUtil.dp(7.0F);
	private int drawMode = 0;
	private boolean sizeChanged = false;
	// 标题
	private String title;
	private float alpha = 1;
	// 用户设置的封面大小
	private int userSize;
	private int coverSize;

	/**
	 * The style must be set first, because a switch on a null String throws NullPointerException.
	 * Unknown styles fall back to DefaultDrawTask. Only the pdfmdx11 to pdfmdx17 tasks receive
	 * drawMode; 10000, 10001 and pdfmdx18 keep their own default.
	 */
	public SpectrumDrawTask createDrawTask() {
		switch (style) {
			case "10000":
				return new Style10000DrawTask();

			case "10001":
				return new Style10001DrawTask();

			case "pdfmdx11":
				Pdfmdx11DrawTask taskPdf11 = new Pdfmdx11DrawTask();
				taskPdf11.setDrawMode(this.drawMode);
				return taskPdf11;
			case "pdfmdx12":
				Pdfmdx12DrawTask taskPdf12 = new Pdfmdx12DrawTask();
				taskPdf12.setDrawMode(this.drawMode);
				return taskPdf12;
			case "pdfmdx13":
				Pdfmdx13DrawTask taskPdf13 = new Pdfmdx13DrawTask();
				taskPdf13.setDrawMode(this.drawMode);
				return taskPdf13;

			case "pdfmdx14":
				Pdfmdx14DrawTask taskPdf14 = new Pdfmdx14DrawTask();
				taskPdf14.setDrawMode(this.drawMode);
				return taskPdf14;
			case "pdfmdx15":
				Pdfmdx15DrawTask taskPdf15 = new Pdfmdx15DrawTask();
				taskPdf15.setDrawMode(this.drawMode);
				return taskPdf15;
			case "pdfmdx16":
				Pdfmdx16DrawTask taskPdf16 = new Pdfmdx16DrawTask();
				taskPdf16.setDrawMode(this.drawMode);
				return taskPdf16;
			case "pdfmdx17":
				Pdfmdx17DrawTask taskPdf17 = new Pdfmdx17DrawTask();
				taskPdf17.setDrawMode(this.drawMode);
				return taskPdf17;
			case "pdfmdx18":
				return new Pdfmdx18DrawTask();

			default:
				return new DefaultDrawTask();
		}
	}

	public int getWidth() {
		return width;
	}

	/**
	 * An alpha at or below 0.00001 is written back as 1, so the result is 255. An alpha of 0.5
	 * gives (int) 127.5 = 127.
	 */
	public int getAlphaValue() {
		if (alpha <= 0.00001f) {
			alpha = 1;
		}

		return (int) (255 * alpha);
	}

	public int getHeight() {
		return height;
	}

	public float getHalfHeight() {
		return getHeight() * 1.0f / 2;
	}

	public float getHalfWidth() {
		return getWidth() * 1.0f / 2;
	}

	/**
	 * Half of the smaller side: for an 800 x 600 view this is 300.
	 */
	public float getHalfMaxSize() {
		float size = getHeight() < getWidth() ? getHeight() : getWidth();
		return size * 1.0f / 2;
	}

	public int getCoverSize() {
		return coverSize;
	}

	/**
	 * Half of what the smaller side leaves after the cover: for 800 x 600 with cover 200, this is
	 * (600 - 200) / 2 = 200.
	 */
	public float getHalfMinSpan() {
		float side = getHeight() < getWidth() ? getHeight() - getCoverSize() : getWidth() - getCoverSize();
		return side * 1.0f / 2;
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public float getHalfCover() {
		return coverSize * 1.0f / 2;
	}

	public String getStyle() {
		return style;
	}

	public int getSpacing() {
		return spacing;
	}

	public String getTitle() {
		return title;
	}

	public boolean isSizeChanged() {
		return sizeChanged;
	}

	public void clearSizeChanged() {
		this.sizeChanged = false;
	}

	public void setDrawMode(int drawMode) {
		this.drawMode = drawMode;

	}

	public void setSpacing(int value) {
		this.spacing = value;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * A positive userSize overrides the requested size. The cover is then capped at the smaller
	 * side minus MARGIN: on an 800 x 600 view a request of 700 becomes 600 - MARGIN. Before any
	 * size is set, getHalfMaxSize is 0, so no cap is applied.
	 */
	public void setCoverSize(int coverSize) {
		if (this.userSize < 1) {
			this.coverSize = coverSize;
		} else {
			this.coverSize = userSize;
		}
		// 如果封面比最大可视区域高，则截取封面
		if (this.getHalfMaxSize() > 0.0F && this.coverSize > this.getHalfMaxSize() * 2 - SpectrumParams.MARGIN) {

			this.coverSize = (int) (this.getHalfMaxSize() * 2 - SpectrumParams.MARGIN);
		}
		DebugLog.d("dyHeight", "最终使用封面大小coverSize:" + this.coverSize + ",用户设置大小：" + this.userSize);
	}

	/**
	 * Only a height change sets sizeChanged; a change of width alone does not. maxHeight keeps the
	 * largest height ever passed in and never shrinks.
	 */
	public void setSize(int width, int height) {
		this.width = width;
		if (height != this.height) {
			this.sizeChanged = true;
			DebugLog.d("dyHeight", "控件宽:" + width + ",高：" + height);
		}

		this.height = height;
		maxHeight = Math.max(maxHeight, height);
	}

	public void setStyle(String style) {
		this.style = style;
	}

}
