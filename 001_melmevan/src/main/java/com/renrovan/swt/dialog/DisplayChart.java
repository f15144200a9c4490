/*
 * Builds a time chart from table lines. plotTimeStat resolves the column indexes and sums each
 * series' values per instant into series. It then opens a window whose canvas repaints through
 * paint. Each repaint scales every series to the shared time range and the largest value.
 */
package com.renrovan.swt.dialog;

import com.mirilio.tgs.base.converter.DataConverters;
import com.mirilio.tgs.base.model.IModelLigne;
import com.mirilio.tgs.base.model.IModelLigneProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Graphique d'une colonne numérique dans le temps : l'axe X est la colonne date (xName), une
 * série par valeur de la colonne index (indexName) ; les valeurs d'une série au même instant
 * s'ajoutent.
 */
public class DisplayChart {
	/**
	 * Series take these colours in order and cycle back after the last.
	 */
	static final RGB[] COULEURS = { DialogUtil.BLEU, DialogUtil.ROUGE, DialogUtil.VERT2, DialogUtil.ORANGE, DialogUtil.RGB32_0_255, DialogUtil.ORANGE3 };
	/**
	 * The gap in pixels left on each side of the plot area for labels.
	 */
	static final int MARGE = 50;

	final String title;
	String xName = "";
	String indexName = "";
	DataConverters.IDataConverter<Date> converter = new DataConverters.DateConverter();
	/**
	 * Keyed by the index column's value in first-seen order. Each map is sorted by time in
	 * milliseconds, which gives the left-to-right drawing order.
	 */
	Map<String, TreeMap<Long, Double>> series = new LinkedHashMap<>();

	public DisplayChart(String title) {
		this.title = title;
	}

	public void setXData(String xName, String indexName, DataConverters.IDataConverter<Date> converter) {
		this.xName = xName;
		this.indexName = indexName;
		if (converter != null)
			this.converter = converter;
	}

	/**
	 * Calcule les séries de yColumn et les dessine dans une nouvelle fenêtre.
	 */
	public Shell plotTimeStat(String titre, List<IModelLigne> lst, IModelLigneProvider provider, String yColumn) throws Exception {
		int ix = provider.getIndex(xName);
		// A missing index column gives ii < 0, and all lines go into one series named after
		// yColumn.
		int ii = provider.getIndex(indexName);
		int iy = provider.getIndex(yColumn);
		if (ix < 0 || iy < 0)
			throw new Exception("Graphique : colonne inconnue " + (ix < 0 ? xName : yColumn));
		// Replaced on each call, and paint reads this field rather than a copy.
		series = new LinkedHashMap<>();
		for (IModelLigne l : lst) {
			Date d = converter.convertFromString(l.getModelElement(ix));
			String v = l.getModelElement(iy);
			// Lines whose date does not convert, or whose value is blank, are left out.
			if (d == null || v == null || v.trim().isEmpty())
				continue;
			String key = ii < 0 ? yColumn : l.getModelElement(ii);
			// For example, two lines of the same series at the same instant with 2 and 3 give 5.
			// Non-numeric text throws NumberFormatException out of plotTimeStat.
			series.computeIfAbsent(key, k -> new TreeMap<>()).merge(d.getTime(), Double.valueOf(v.trim()), Double::sum);
		}
		Shell shell = new Shell(Display.getDefault(), SWT.SHELL_TRIM);
		shell.setText((title + " " + titre).trim() + " - " + yColumn);
		shell.setLayout(new FillLayout());
		Canvas canvas = new Canvas(shell, SWT.DOUBLE_BUFFERED);
		canvas.setBackground(DialogUtil.getColor(DialogUtil.BLANC));
		// The client area is read at each paint, so the chart follows window resizes.
		canvas.addPaintListener(e -> paint(e.gc, canvas.getClientArea(), yColumn));
		shell.setSize(700, 450);
		shell.open();
		return shell;
	}

	void paint(GC gc, Rectangle r, String yColumn) {
		long t0 = Long.MAX_VALUE, t1 = Long.MIN_VALUE;
		// Starting at 0 keeps zero as the bottom of the value scale.
		double vmax = 0;
		for (TreeMap<Long, Double> s : series.values()) {
			// Each stored series holds at least one point, so firstKey and lastKey have something
			// to return.
			t0 = Math.min(t0, s.firstKey());
			t1 = Math.max(t1, s.lastKey());
			for (double v : s.values())
				vmax = Math.max(vmax, v);
		}
		// In a 700-pixel-wide client area, w is 600 and the X axis runs from x = 50 to x = 650.
		int x0 = r.x + MARGE, y0 = r.y + r.height - MARGE, w = r.width - 2 * MARGE, h = r.height - 2 * MARGE;
		gc.setForeground(DialogUtil.getColor(DialogUtil.NOIR));
		gc.drawLine(x0, y0, x0 + w, y0);
		gc.drawLine(x0, y0, x0, y0 - h);
		gc.drawText(yColumn, x0, r.y + 5, true);
		if (series.isEmpty())
			return;
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		gc.drawText(sdf.format(new Date(t0)), x0, y0 + 5, true);
		String fin = sdf.format(new Date(t1));
		gc.drawText(fin, x0 + w - gc.textExtent(fin).x, y0 + 5, true);
		// An integral maximum prints without a decimal part: 12.0 shows as "12".
		String max = vmax == Math.rint(vmax) ? String.valueOf((long) vmax) : String.valueOf(vmax);
		gc.drawText(max, r.x + 2, y0 - h, true);
		// dt is at least 1, so a single instant does not divide by zero. dv falls back to 1 when
		// no value is above zero.
		double dt = Math.max(1, t1 - t0), dv = vmax <= 0 ? 1 : vmax;
		int n = 0;
		for (Map.Entry<String, TreeMap<Long, Double>> s : series.entrySet()) {
			gc.setForeground(DialogUtil.getColor(COULEURS[n % COULEURS.length]));
			List<Integer> pts = new ArrayList<>();
			for (Map.Entry<Long, Double> p : s.getValue().entrySet()) {
				// With t0 = 0, t1 = 1000 and w = 600, a point at 500 lands at x0 + 300.
				pts.add(x0 + (int) ((p.getKey() - t0) * w / dt));
				pts.add(y0 - (int) (p.getValue() * h / dv));
			}
			int[] a = pts.stream().mapToInt(Integer::intValue).toArray();
			// A one-point series is drawn as a small circle, since a polyline through one point
			// draws nothing.
			if (a.length == 2)
				gc.drawOval(a[0] - 2, a[1] - 2, 4, 4);
			else
				gc.drawPolyline(a);
			// The legend lists series names near the top right, 15 pixels apart, each in its line
			// colour.
			gc.drawText(s.getKey(), x0 + w - 100, r.y + 5 + 15 * n, true);
			n++;
		}
	}
}
