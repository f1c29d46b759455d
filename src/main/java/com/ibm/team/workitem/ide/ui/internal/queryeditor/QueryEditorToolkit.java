/*
 * Extends the Eclipse Forms widget factory for the query editor. It turns off the toolkit's
 * automatic control borders, so callers wrap controls in a composite from createBorder instead. It
 * also restyles the labels, text fields and custom sections it creates using the toolkit's form
 * colors. It creates a local JFace resource manager only when first asked for one, and releases it
 * when the toolkit is disposed.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor;

import com.ibm.team.workitem.ide.ui.internal.queryeditor.part.CustomSection;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

public class QueryEditorToolkit extends FormToolkit {

	/**
	 * Stays null until getResourceManager is first called, so a toolkit that never asks for it
	 * never creates or disposes one.
	 */
	private ResourceManager fResourceManager;

	public QueryEditorToolkit(FormColors colors) {
		super(colors);
		// borders needs to be created manually. See createBorder()
		setBorderStyle(SWT.NULL);
	}
	
	public ResourceManager getResourceManager() {
		if (fResourceManager == null) {
			// Layered on the shared JFace registry; resources allocated through it are released
			// together when this manager is disposed.
			fResourceManager = new LocalResourceManager(JFaceResources.getResources());
		}
		return fResourceManager;
	}

	@Override
	public void dispose() {
		super.dispose();
		// The manager exists only if getResourceManager was called, hence the null check.
		if (fResourceManager != null) {
			fResourceManager.dispose();
		}
	}
	
	/**
	 * Creates a borderless composite
	 */
	public Composite createBorder(Composite parent) {
		Composite border = createComposite(parent, SWT.NULL);
		// The FALSE value under the toolkit's draw-border key tells a parent's border painter to
		// skip this composite, while paintBordersFor below makes it paint borders around its own
		// children.
		border.setData("FormWidgetFactory.drawBorder", Boolean.FALSE);//$NON-NLS-1$
		border.setBackground(null);
		paintBordersFor(border);
		// FillLayout stretches the wrapped child over the composite, leaving a vertical margin of
		// getBorderMargin() and a 1-pixel horizontal margin where the border is painted.
		FillLayout layout = new FillLayout();
		layout.marginHeight = getBorderMargin();
		layout.marginWidth = 1;
		border.setLayout(layout);
		return border;
	}
	
	/**
	 * Creates a custom section.
	 * 
	 * @param parent
	 * @param style
	 * @return the custom section
	 */
	public CustomSection createCustomSection(Composite parent, int style) {
		return createCustomSection(parent, true, style);
	}
	
	/**
	 * Creates a custom section. customTitleSection set to true yields to the same result
	 * as createCustomSection(parent, style).
	 * 
	 * @param parent
	 * @param customTitleSection
	 * @param style
	 * @return the custom section
	 */
	public CustomSection createCustomSection(Composite parent, boolean customTitleSection, int style) {
		FormColors colors = getColors();
		CustomSection customSection = new CustomSection(parent, customTitleSection, style);
		customSection.setTitleForegroundColor(colors.getColor(IFormColors.TB_TOGGLE));
		customSection.setTitleBackgroundColor(colors.getColor(IFormColors.H_GRADIENT_START));
		customSection.setBorderColor(colors.getColor(IFormColors.TB_BORDER));
		customSection.setBackground(colors.getBackground());
		customSection.setMenuHoverBackgroundColor(colors.getColor(IFormColors.H_HOVER_FULL));
		return customSection;
	}
	
	/**
	 * Creates an image hyperlink adapted to this toolkit.
	 * 
	 * @param parent
	 * @param style
	 * @return the image hyperlink
	 */
	public ImageHyperlink createCustomImageHyperlink(Composite parent, int style) {
		// ORing in the toolkit orientation makes the hyperlink follow the same text direction as
		// the toolkit's other widgets; adapt with both flags true applies toolkit colors and hooks
		// focus and keyboard tracking.
		ImageHyperlink hyperlink = new ImageHyperlink(parent, style | getOrientation());
		adapt(hyperlink, true, true);
		return hyperlink;
	}
	
	@Override
	public Text createText(Composite parent, String value, int style) {
		Text text = super.createText(parent, value, style);
		// Uses the parent's font rather than the toolkit's default font, so text fields match the
		// surrounding controls.
		text.setFont(parent.getFont());
		return text;
	}

	@Override
	public Label createLabel(Composite parent, String text, int style) {
		Label label = super.createLabel(parent, text, style);
		// A null background lets the parent's background show through, and the foreground uses the
		// form title color.
		label.setBackground(null);
		label.setForeground(getColors().getColor(IFormColors.TITLE));
		return label;
	}

	@Override
	public Button createButton(Composite parent, String text, int style) {
		return super.createButton(parent, text, style);
	}
	
	public SlushBucket createSlushBucket(Composite parent,
			String availableText, String selectedText) {
		return new SlushBucket(parent, this, availableText, selectedText);
	}
}
