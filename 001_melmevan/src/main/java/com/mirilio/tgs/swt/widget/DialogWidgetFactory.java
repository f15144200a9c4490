/*
 * Builds SWT dialog rows made of a label plus an input control, positioning every piece with
 * FormLayout attachments so each new row sits below a given top control. Most builders wrap a
 * label and control in their own FormLayout composite. Callers chain rows by passing the
 * previously returned widget, whose parent composite becomes the next row's anchor. GroupComposite
 * places rows inside a titled Group and remembers them so they can be listed or enabled together.
 * CompositeLine lays several widgets side by side in one strip, tracking a running percentage
 * position and the last placed control. Label widths can be scaled once a width offset is set, and
 * the colour given at construction is applied to labels, buttons and row composites.
 */
package com.mirilio.tgs.swt.widget;

import melmevan.ui.dialog.ResizeUtil;

import com.renrovan.swt.dialog.DialogUtil;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class DialogWidgetFactory {
	
	public enum CtrlType { Text, Button, DateTime, RadioButton, Combo, List, Label, Sep, Spinner };
	/**
	 * Background for labels, buttons, separators, row composites and the parents of DateTime,
	 * Combo and List controls; the input controls themselves get the DialogUtil BLANC colour
	 * instead.
	 */
	Color bgcolor;
	/**
	 * Extra pixels a label may grow by when scaled; while it is zero, internalResizeLabelWidth
	 * returns widths unchanged and internalScale measures no factor.
	 */
	int label_offset_x = 0;
	/**
	 * Percentage factor from ResizeUtil.getXFactor, measured lazily from the first label created
	 * after a nonzero offset is set; zero means not yet known, so later labels retry the
	 * measurement.
	 */
	int labelScaleF = 0;
	/**
	 * While false, Combo controls ignore the requested style and are created with style 0.
	 */
	private boolean forceStyle = false;

	public DialogWidgetFactory() {
		this.bgcolor = DialogUtil.getColor(DialogUtil.BLANC);
	}

	public DialogWidgetFactory(Color c) {
		this.bgcolor = c;
	}

	/**
	 * Set this before building labels: internalScale only measures the factor while the offset is
	 * positive, so rows built earlier keep their unscaled widths.
	 */
	public void setWidthOffsetLabel(int offset) {
		this.label_offset_x = offset;
	}

	public GroupComposite createGroupComposite(String text, Composite parents, Control top, int numbottom) {
		return new GroupComposite(text, parents, top, numbottom);
	}

	/**
	 * Anchors the new line below the composite holding c's label, which for rows from
	 * createWidgetLabelRel is the row composite itself; null places the line at 5% of the parent's
	 * height.
	 */
	public CompositeLine createCompositeLine(Composite parents, WidgetLabel<?> c) {
		return createCompositeLineRel(parents, c == null ? null : c.getLabel().getParent());
	}
	
	public CompositeLine createCompositeLineRel(Composite parents, Control c) {
		return new CompositeLine(parents, c);
	}
	
	/**
	 * Creates the label first and the control second inside cp, measuring the label scale before
	 * any width is resized; the text goes to the label only, so the control gets none.
	 */
	private <T extends Control> WidgetLabel<T> internalWidgetLabel(CtrlType ctrlType, Composite cp, String textlabel, int style) {
		Label label = new Label(cp, SWT.NONE);
		label.setText(textlabel);
		label.setBackground(bgcolor);
		internalScale(label);
		Control c = internalWidget(ctrlType, cp, null, style);
		return new WidgetLabel<>(cp, label , c,  style);
	}

	public void setForceStyle(boolean force) {
		this.forceStyle  = force;
	}
	/**
	 * Creates one control of the requested kind in cp; textlabel is applied only to Text, Button,
	 * RadioButton and Label controls and ignored for the rest, and Sep is a Label with no text.
	 */
	private Control internalWidget(CtrlType ctrlType, Composite cp, String textlabel, int style) {
		Control c = null;
		switch(ctrlType) {
		case Text: 
			c = new Text(cp,  style);
			if(textlabel != null) {
				((Text)c).setText(textlabel);
			}
			c.setBackground(DialogUtil.getColor(DialogUtil.BLANC));
			break;
		case Button:
		case RadioButton:
			c = new Button(cp, style);
			if(textlabel != null) {
				((Button)c).setText(textlabel);
			}
			c.setBackground(bgcolor);
			break;
		case DateTime:
			// The style is passed masked to bits 0x8080 only when bit 0x80 is set, otherwise as 0;
			// for example 0x8088 becomes 0x8080 and 0x0008 becomes 0.
			c = new DateTime(cp, (style & 0x80) > 0 ? style & 0x8080 : 0);
			c.setBackground(DialogUtil.getColor(DialogUtil.BLANC));
			// Also paints the enclosing composite with bgcolor; Combo and List do the same below.
			c.getParent().setBackground(bgcolor);
			break;
		case Combo:
			c = new Combo(cp, this.forceStyle ? style : 0);
			c.setBackground(DialogUtil.getColor(DialogUtil.BLANC));
			c.getParent().setBackground(bgcolor);
			break;
		case List:
			c = new List(cp, style);
			c.setBackground(DialogUtil.getColor(DialogUtil.BLANC));
			c.getParent().setBackground(bgcolor);
			break;
		case Label:
			c = new Label(cp, style);
			if(textlabel != null) {
				((Label)c).setText(textlabel);
			}
			c.setBackground(bgcolor);
			break;
		case Sep:
			c = new Label(cp, style);
			c.setBackground(bgcolor);
			break;
		case Spinner:
			c = new Spinner(cp, style);
			c.setBackground(DialogUtil.getColor(DialogUtil.BLANC));
			break;
		}
		return c;
	}

	/**
	 * Space reserved right of the control: 5 pixels, or 20 for a Combo or List whose wc is at
	 * least 20. For a Combo with wc 150 this passes 130, which layoutLabel turns into a 120 pixel
	 * width.
	 */
	private int getMarginRight(CtrlType ctrlType, int wc) {
		return !ctrlType.equals(CtrlType.Combo) && !ctrlType.equals(CtrlType.List) ? 5 : ( wc < 20 ? 5 : 20);
	}
	
	/**
	 * Chains the row below the composite that holds top's widget, i.e. the previous row built
	 * here; null starts 5 pixels from the parent's top.
	 */
	public <T extends Control> WidgetLabel<T> createWidgetLabel(CtrlType ctrlType, Composite parents, WidgetLabel<?> top, String textlabel, int wl, int wc, int style) {
		return createWidgetLabelRel(ctrlType, parents, top == null ? null : top.getWidget().getParent(), textlabel, wl, wc, style);
	}
	/**
	 * Wraps label and control in a new FormLayout row composite cp inside parents; the returned
	 * widget has cp as its parent, which createWidgetLabel relies on to chain the following row.
	 */
	public <T extends Control> WidgetLabel<T> createWidgetLabelRel(CtrlType ctrlType, Composite parents, Control top, String textlabel, int wl, int wc, int style) {
		Composite cp = new Composite(parents, SWT.NONE);
		cp.setLayout(new FormLayout());
		
		WidgetLabel<T> widgetLabel = internalWidgetLabel(ctrlType, cp, textlabel, style);
		Label label = widgetLabel.getLabel();
		// The resized width is used both for the label's right edge and for the row's total width
		// below.
		wl = internalResizeLabelWidth(wl);
		T c = widgetLabel.getWidget();
		layoutLabel(label, wl, c, wc - getMarginRight(ctrlType, wc), 0);
		FormData fd_tv = new FormData();
		fd_tv.left = new FormAttachment(0, 5);
		fd_tv.top = top == null ? new FormAttachment(0, 5) : new FormAttachment(top, 5);
		// A positive wc fixes the row width at wc plus the label width, e.g. 200 + 80 = 280
		// pixels; otherwise the row stretches to 5 pixels from the parent's right edge.
		if(wc > 0) fd_tv.width = wc + wl; else fd_tv.right = new FormAttachment(100, -5);
		cp.setLayoutData(fd_tv);
		cp.setBackground(bgcolor);
		return widgetLabel;
	}
	
	/**
	 * Like createWidgetLabelRel but without a label: the control fills its row composite and
	 * textlabel becomes the control's own text where its type accepts one.
	 */
	public Widget createWidget(CtrlType ctrlType, Composite parents, Control top, String textlabel, int wl, int wc, int style) {
		Composite cp = new Composite(parents, SWT.NONE);
		cp.setLayout(new FormLayout());
		Control c = internalWidget(ctrlType, cp, textlabel, style);
		FormData layoutData = new FormData();
		layoutData.left = new FormAttachment(0);
		layoutData.right = new FormAttachment(100);
		c.setLayoutData(layoutData);
		
		FormData fd_tv = new FormData();
		fd_tv.left = new FormAttachment(0, 5);
		// top must be a control inside an earlier row composite, because the new row is attached
		// below top's parent rather than top itself.
		fd_tv.top = top == null ? new FormAttachment(0, 5) : new FormAttachment(top.getParent(), 5);
		fd_tv.right = new FormAttachment(100, -5);
		cp.setLayoutData(fd_tv);
		cp.setBackground(bgcolor);
		return c;
	}

	/**
	 * The label spans from x=2 to x=wl (natural width when wl is 0), and from 5 pixels below the
	 * top to 2 above the bottom; the control sits 2 pixels right of it.
	 */
	private void layoutLabel(Label label, int wl, Control c, int wc, int height, int style) {
			FormData fd_label = new FormData();
			fd_label.top = new FormAttachment(0, 5);
			fd_label.left = new FormAttachment(0, 2);
			int width = wl;
			
			if(width != 0)
				fd_label.right = new FormAttachment(0, width);
			fd_label.bottom = new FormAttachment(100, -2);
			label.setLayoutData(fd_label);
			
			// A positive wc becomes a fixed width of wc - 10, otherwise the control stretches to 2
			// pixels from the right edge; a positive height pins the control's bottom at that y.
			FormData fd_widget = createFormData(label, wc, null); 
			if(wc > 0) fd_widget.width = wc - 10;
			if(height > 0) fd_widget.bottom = new FormAttachment(0, height);
			c.setLayoutData(fd_widget);
	}

	public void layoutLabel(Label label, int wl, Control c, int wc, int style) {
		 layoutLabel(label,  wl,  c,  wc, 0,  style);
	}
	
	/**
	 * Default attachments for a control right of label2 with 2 pixel vertical margins; the right
	 * side uses width w if positive, else fdright, else the parent's right edge minus 2.
	 */
	private FormData createFormData(Label label2, int w, FormAttachment fdright) {
		FormData fd = new FormData();
		fd.top = new FormAttachment(0, 2);
		fd.left = new FormAttachment(label2, 2);
		fd.bottom = new FormAttachment(100, -2);
		if(w > 0)
			fd.width = w;
		else if(fdright != null)
			fd.right = fdright;
		else fd.right = new FormAttachment(100, -2);
		return fd;
		
	}

	/**
	 * Places elements left to right under top, or offset pixels from the parent's top, each offset
	 * pixels right of the previous one, so all must share one FormLayout parent; an empty array
	 * does nothing.
	 */
	public static void layout(Control top, int offset, boolean align, boolean right, Control ...elements) {
		 int len = elements.length;
		 for(int i = 0; i < len; i++) {
			 FormData fd_composite = new FormData();
			 if(i == 0) {
				 fd_composite.left = new FormAttachment(0, offset);
			 } else {
				 fd_composite.left = new FormAttachment(elements[i - 1], offset);
			 }
			 
			 if(i != len - 1) {
				 if(align) {
					 int delta = offset /2;
					 // With align, every element but the last ends at an equal share of the width
					 // minus half the offset; for 3 elements and offset 10 the right edges are 33%
					 // - 5 and 66% - 5.
					 fd_composite.right = new FormAttachment(100*(i + 1)/len, -delta);
				 }
			 } else {
				 // The last element stretches to the right edge only when right is set; otherwise
				 // it keeps its natural width.
				 if(right) fd_composite.right = new FormAttachment(100, -offset);
			 }
			 if(top != null)
				 fd_composite.top = new FormAttachment(top, offset);
			 else
				 fd_composite.top = new FormAttachment(0, offset);
			 elements[i].setLayoutData(fd_composite);
		 }
	}

	/**
	 * For List, returns a bordered ScrolledComposite with both scrollbars that expands its content
	 * to fill it; every other type gets parent back unchanged.
	 */
	private Composite createCustomComposite(Composite parent, CtrlType ctrlType) {
		if(ctrlType.equals(CtrlType.List)) {
			ScrolledComposite c2 = new ScrolledComposite(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL );
			c2.setExpandHorizontal(true);
			c2.setExpandVertical(true);
			c2.setBackground(bgcolor);
			return c2;
		}
		return parent;
	}
	/**
	 * For List, cp must be the ScrolledComposite from createCustomComposite, and c becomes its
	 * content; other types need no step.
	 */
	private void attach(Composite cp, Control c, CtrlType ctrlType) {
		if(ctrlType.equals(CtrlType.List)) {
			((ScrolledComposite)cp).setContent(c);
			((ScrolledComposite)cp).setExpandHorizontal(true);
		    ((ScrolledComposite)cp).setExpandVertical(true);
		}
	}
	/**
	 * Measures only until a nonzero factor is stored; later labels then skip the call.
	 */
	private void internalScale(Label label) {
		if(this.label_offset_x > 0 && this.labelScaleF == 0)
			this.labelScaleF = ResizeUtil.getXFactor(label);
	}
	
	/**
	 * Returns the scaled width capped at width plus the offset, e.g. factor 125, width 80, offset
	 * 10 gives min(100, 90) = 90; width 0 stays 0 so the label keeps its natural width.
	 */
	private int internalResizeLabelWidth(int width) {
		if(labelScaleF == 0 || label_offset_x == 0) return width;
		
		width = Math.min(labelScaleF * width / 100, width + label_offset_x);
		return width;
	}

	/**
	 * A titled Group that records rows and widgets built through it so getList and enableAll can
	 * reach them; it uses its enclosing factory's colour and builders.
	 */
	public class GroupComposite implements IListControl {
		Group group;
		java.util.List<CompositeLine> lstlines = new ArrayList<>();
		java.util.List<WidgetLabel<?>> lstCtrl = new ArrayList<>();
		/**
		 * The group sits 5 pixels below top, or at the parent's top when top is null, and spans
		 * the full width; a positive numbottom fixes its bottom at that percentage of the parent's
		 * height.
		 */
		public GroupComposite(String text, Composite parents, Control top, int numbottom) {
			group = new Group(parents, SWT.SHADOW_ETCHED_IN);
			group.setText(text);
			group.setLayout(new FormLayout());
			FormData layoutData2 = new FormData();
			layoutData2.top = top == null ? new FormAttachment(0, 0) : new FormAttachment(top, 5);
			if(numbottom > 0)
				layoutData2.bottom = new FormAttachment(numbottom, 0);
			layoutData2.left = new FormAttachment(0);
			layoutData2.right = new FormAttachment(100);
			group.setBackground(DialogWidgetFactory.this.bgcolor);
			group.setLayoutData(layoutData2);
		}
		
		public Group getGroup() {
			return group;
		}
		
		@Override
		public java.util.List<Control> getList() {
			java.util.List<Control> lst = new ArrayList<>();
			addAll(lst);
			return lst;
		}

		/**
		 * Appends the controls of every line first, then the widgets added directly to the group,
		 * each in creation order.
		 */
		public void addAll(java.util.List<Control> lst) {
			for(CompositeLine line : lstlines) {
				line.addAll(lst);
			}
			for(WidgetLabel<?> wl : lstCtrl) {
				lst.add(wl.getWidget());
			}
		}
		
		public void enableAll(boolean enable) {
			for(CompositeLine line : lstlines) {
				line.enableAll(enable);
			}
			for(WidgetLabel<?> wl : lstCtrl) {
				wl.setEnable(enable);
			}
		}
		
		/**
		 * The line goes below the row composite of top's label, or at 5% of the group's height
		 * when top is null.
		 */
		public CompositeLine createGroupLine( WidgetLabel<?> top) {
			CompositeLine cl =  createCompositeLine(group, top);
			lstlines.add(cl);
			return cl;
		}
		
		/**
		 * top must not be null, since its master composite anchors the new line.
		 */
		public CompositeLine createGroupCompositeLine( CompositeLine top) {
			CompositeLine cl =  createCompositeLineRel(group, top.master);
			lstlines.add(cl);
			return cl;
		}
		
		public <T extends Control> WidgetLabel<T> addGroupWidget(CtrlType ctrlType, WidgetLabel<?> top, String textlabel, int wl, int wc, int style) {
			WidgetLabel<T> widgetLabel = createWidgetLabel(ctrlType, group, top, textlabel, wl, wc, style);
			lstCtrl.add(widgetLabel);
			return widgetLabel;
		}
		
		public <T extends Control> WidgetLabel<T> addGroupWidgetRel(CtrlType ctrlType, Control top, String textlabel, int wl, int wc, int style) {
			WidgetLabel<T> widgetLabel = createWidgetLabelRel(ctrlType, group, top, textlabel, wl, wc, style);
			lstCtrl.add(widgetLabel);
			return widgetLabel;
		}
	}

	/**
	 * One horizontal strip whose widgets are positioned by a running percentage (numalign) or
	 * relative to the last placed control (leftc), so each positive align continues from where the
	 * previous call ended.
	 */
	public class CompositeLine {
		private Composite master;
		public java.util.List<Control> getLstControl() {
			return lstc;
		}

		public Composite getComposite() {
			return master;
		}

		/**
		 * Percentage of the line's width already consumed; a call with positive align starts here
		 * and then advances it by align.
		 */
		int numalign = 0;
		java.util.List<Control> lstc = new ArrayList<>();
		/**
		 * Most recently placed control or row composite; getLeftAttachment and getRightAttachment
		 * attach relative to it.
		 */
		Control leftc;
		public CompositeLine(Composite parents, Control top) {
			master = new Composite(parents, SWT.NONE);
			master.setLayout(new FormLayout());
			FormData layoutData2 = new FormData();
			// With no top the line starts at 5% of the parent's height, a percentage rather than
			// pixels; otherwise 5 pixels below top.
			layoutData2.top = top == null ? new FormAttachment(5, 0) : new FormAttachment(top, 5);
			layoutData2.left = new FormAttachment(0);
			layoutData2.right = new FormAttachment(100);
			master.setLayoutData(layoutData2);
			master.setBackground(DialogWidgetFactory.this.bgcolor);
		}
		
		/**
		 * Puts label and control directly into master without a row composite; the label starts at
		 * the current numalign and, when wc is not positive, the control ends at numalign + align
		 * percent. E.g. align 50 on a fresh line spans 0% to 50% and the next call starts at 50%.
		 */
		public <T extends Control> WidgetLabel<T> addGroupWidgetLabel(int align, CtrlType ctrlType, String textlabel, int wl, int wc, int style) {
			WidgetLabel<T> widgetLabel = internalWidgetLabel(ctrlType, master, textlabel, style);
			Label label = widgetLabel.getLabel();
			wl = internalResizeLabelWidth(wl);
			T c = widgetLabel.getWidget();
			int alignleft = this.numalign;
			int alignright = this.numalign + align; 
			layoutGroupLabel(label, wl, c, wc - getMarginRight(ctrlType, wc), alignleft, alignright, 0);
			if(align > 0) this.numalign += align;
			lstc.add(c);
			this.leftc = c;
			// Returns a new WidgetLabel on master built from the same label and control.
			return new WidgetLabel<>(master, label , c,  style);
		}
		
		public java.util.List<Control> getList() {
			java.util.List<Control> lst = new ArrayList<>();
			addAll(lst);
			return lst;
		}

		public void addAll(java.util.List<Control> lst) {
			for(Control c : lstc) {
				lst.add(c);
			}
		}
		
		public void enableAll(boolean enable) {
			for(Control c : lstc) {
				c.setEnabled(enable);
			}
		}
		
		/**
		 * Wraps label and control in their own composite cp, placed horizontally by leftRight; a
		 * positive height pins the control's bottom at that pixel y, and leftc becomes cp so the
		 * next relative placement attaches to the whole pair.
		 */
		public <T extends Control> WidgetLabel<T> addWidgetLabel(int align, CtrlType ctrlType, String textlabel, int wl, int wc, int height, int style) {
			Composite cp = new Composite(master, SWT.NONE);
			cp.setLayout(new FormLayout());

			WidgetLabel<T> widgetLabel = internalWidgetLabel(ctrlType, cp, textlabel, style);
			wl = internalResizeLabelWidth(wl);
			Label label = widgetLabel.getLabel();
			T c = widgetLabel.getWidget();
			// The control laid out beside the label comes from getWidgetControl, while getWidget
			// is what gets recorded for listing and enabling.
			Control widgetControl = widgetLabel.getWidgetControl();
			layoutLabel(label, wl, widgetControl, wc - getMarginRight(ctrlType, wc), height, 0);
			FormData fd_tv = new FormData();
			fd_tv.top = new FormAttachment(0);
			
			leftRight(fd_tv, align, wl, wc);	
			cp.setLayoutData(fd_tv);
			cp.setBackground(bgcolor);
			lstc.add(c);
			this.leftc = cp;
			return new WidgetLabel<>(cp, label , c,  style);
		}
		
		public <T extends Control> WidgetLabel<T> addWidgetLabel(int align, CtrlType ctrlType, String textlabel, int wl, int wc, int style) {
			return addWidgetLabel(align, ctrlType, textlabel, wl, wc, 0, style);
		}
		
		/**
		 * Non-negative align goes left to right: start at numalign (right of leftc when align is 0
		 * and something was placed), end without fixed width at numalign + align percent, then
		 * advance numalign. Negative align goes right to left, ending 5 pixels left of leftc or at
		 * the right edge, leaving numalign unchanged. E.g. align 30 then 70 with wc 0 spans 0%-30%
		 * and 30%-100%, each inset 5 pixels.
		 */
		private void leftRight(FormData fd_tv, int align, int wl, int wc) {
			if(align >= 0) {
				fd_tv.left = getLeftAttachment(align);
				if(wc > 0) fd_tv.width = wc + wl; else fd_tv.right = new FormAttachment(numalign + align, -5);
				this.numalign += align;
			} else {
				fd_tv.right = getRightAttachment(align);
				// Without a fixed width the left side falls back to numalign when nothing was
				// placed yet, otherwise to the parent's left edge.
				if(wc > 0) fd_tv.width = wc + wl; else fd_tv.left = getLeftAttachment(align);
			}
		}
		
		/**
		 * Stacks one control per entry of textlabels in a single composite, 5 pixels apart and
		 * each full width, then places the column with no label width; every control goes into
		 * lstc while leftc becomes the column composite.
		 */
		public Widget[] addWidgetColumn(int align, CtrlType ctrlType, String[] textlabels, int wc, int style) {
			Composite cp = new Composite(master, SWT.NONE);
			cp.setLayout(new FormLayout());
			Widget[] widgets = new Widget[textlabels.length]; int numc = 0;
			Control top = null;
			for(String textlabel : textlabels) {
				Control c = internalWidget(ctrlType, cp, textlabel, style);
				FormData layoutData = new FormData();
				layoutData.top = top == null ? new FormAttachment(0) : new FormAttachment(top, 5);
				layoutData.left = new FormAttachment(0);
				layoutData.right = new FormAttachment(100);
				c.setLayoutData(layoutData);
				lstc.add(c);
				top = c;
				widgets[numc ++] = c;
			}
			
			FormData fd_tv = new FormData();
			fd_tv.top = new FormAttachment(0);

			leftRight(fd_tv, align, 0, wc);
			cp.setLayoutData(fd_tv);
			cp.setBackground(bgcolor);
			this.leftc = cp;
			cp.pack();
			return widgets;
		}
		
		/**
		 * Like addWidgetColumn but each entry is a label-control pair; the parameter order is wc
		 * then wl, unlike addWidgetLabel.
		 */
		@SuppressWarnings({ "rawtypes", "unchecked" })
		public <T extends Control> WidgetLabel<?>[] addWidgetLabelColumn(int align, CtrlType ctrlType, String[] textlabels, 
				int wc, int wl, int style) {
			Composite cp = new Composite(master, SWT.NONE);
			cp.setLayout(new FormLayout());
			WidgetLabel[] widgets = new WidgetLabel[textlabels.length]; int numc = 0;
			int wlBase = wl;
			Control top = null;
			for(String textlabel : textlabels) {
				WidgetLabel<?> w = internalWidgetLabel(ctrlType, cp, textlabel, style);
				// Resizes from the original width each time so scaling never compounds; after the
				// loop wl holds the last scaled width, or the unscaled one when textlabels is
				// empty.
				wl = internalResizeLabelWidth(wlBase);
				Label label = w.getLabel();
				Control c = w.getWidgetControl();
				
				int height = 0;
				FormData fd_label = new FormData();
				// Each pair starts 5 pixels below the previous control, the first at the column's
				// top.
				fd_label.top =  top == null ? new FormAttachment(0) : new FormAttachment(top, 5);
				fd_label.left = new FormAttachment(0, 2);
				int width = wl;
				
				if(width != 0)
					fd_label.right = new FormAttachment(0, width);
				
				label.setLayoutData(fd_label);
				
				// widget is aligned on the label's top instead of being stretched to the bottom
				FormData fd_widget = createFormData(label, wc, null); fd_widget.bottom = null;fd_widget.top = fd_label.top;
				if(wc > 0) fd_widget.width = wc - 10;
				if(height > 0) fd_widget.bottom = new FormAttachment(0, height);
				c.setLayoutData(fd_widget);
				lstc.add(c);
				top = c;
				widgets[numc ++] = w;
			}
			
			FormData fd_tv = new FormData();
			fd_tv.top = new FormAttachment(0);

			// With a positive wc the column's fixed width is wc plus the scaled label width.
			leftRight(fd_tv, align, wl, wc);
			cp.setLayoutData(fd_tv);
			cp.setBackground(bgcolor);
			this.leftc = cp;
			cp.pack();
			return widgets;
			
		}
		/**
		 * A single control filling its own composite, placed by leftRight with no label width;
		 * textlabel becomes its text where the type supports one.
		 */
		public Widget addWidget(int align, CtrlType ctrlType, String textlabel, int wc, int style) {
			Composite cp = new Composite(master, SWT.NONE);
			cp.setLayout(new FormLayout());
			Control c = internalWidget(ctrlType, cp, textlabel, style);
			FormData layoutData = new FormData();
			layoutData.left = new FormAttachment(0);
			layoutData.right = new FormAttachment(100);
			c.setLayoutData(layoutData);
			
			FormData fd_tv = new FormData();
			fd_tv.top = new FormAttachment(0);

			leftRight(fd_tv, align, 0, wc);
			cp.setLayoutData(fd_tv);
			// Unlike the other row composites, this one gets the BLANC colour rather than bgcolor.
			cp.setBackground(DialogUtil.getColor(DialogUtil.BLANC));
			lstc.add(c);
			this.leftc = cp;
			cp.pack();
			return c;
		}
		/**
		 * The label starts at alignleft via getLeftAttachment and, when wl is nonzero, ends wl
		 * pixels past the alignleft percentage; when wc is not positive and alignright is nonzero,
		 * the control ends at alignright percent.
		 */
		public void layoutGroupLabel(Label label, int wl, Control c, int wc, int alignleft, int alignright, int style) {
			FormData fd_label = new FormData();
			fd_label.top = new FormAttachment(0, 5);
			fd_label.left = getLeftAttachment(alignleft);
			int width = wl;
			
			if(width != 0)
				fd_label.right = new FormAttachment(alignleft, width);

			fd_label.bottom = new FormAttachment(100, -2);
			label.setLayoutData(fd_label);
			
			FormAttachment fdright = alignright == 0 ? null : new FormAttachment(alignright, 0);
				 
			FormData fd_widget = createFormData(label, wc, fdright); 
			if(wc > 0) fd_widget.width = wc - 10;
			c.setLayoutData(fd_widget);
		}
		
		/**
		 * The first control of a right-to-left sequence anchors at the parent's right edge minus
		 * 5; later ones end 5 pixels left of leftc's left side.
		 */
		private FormAttachment getRightAttachment(int align) {
			if(align < 0 && this.leftc == null) return new FormAttachment(100, -5);
			return new FormAttachment(leftc, -5, SWT.LEFT);
					
		}

		/**
		 * Positive align or an empty line anchors at the numalign percentage plus 5 pixels,
		 * negative align at the parent's left edge, and align 0 5 pixels right of leftc.
		 */
		private FormAttachment getLeftAttachment(int align) {
			if(align > 0 || this.leftc == null) return new FormAttachment(this.numalign, 5);
			if(align < 0) return new FormAttachment(0, 5);
			return new FormAttachment(this.leftc, 5, SWT.RIGHT);
		}
		
	}
}
