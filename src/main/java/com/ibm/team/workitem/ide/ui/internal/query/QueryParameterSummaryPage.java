/*
 * Shows a read-only summary of the values chosen on the condition pages. Each call to setVisible
 * asks the wizard for its map from condition to value texts and writes, per condition, a heading
 * line with the attribute path and operator name, one line per value and a blank line. It then
 * bolds each attribute path and puts bullets on the value lines, so the text layout and the line
 * arithmetic below must stay in step.
 */
package com.ibm.team.workitem.ide.ui.internal.query;

import com.ibm.team.workitem.common.internal.expression.EditableAttributeExpression;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;

import java.util.Collection;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.widgets.Composite;

public class QueryParameterSummaryPage extends QueryParameterValuePage
{
    /**
     * Platform line separator that ends every line of the summary, which the bullet line counting
     * relies on.
     */
    private static final String NEW_LINE = System.getProperty("line.separator"); //$NON-NLS-1$

    /**
     * Separates the attribute path from the operator name on a condition's heading line.
     */
    private static final String ATTRIBUTE_LABEL_SEPARATOR = " "; //$NON-NLS-1$

    private Composite fCustomSection;
    private StyledText fSummaryControl;

    public QueryParameterSummaryPage()
    {
        super(QueryParameterSummaryPage.class.getName(), 
            Messages.QueryParameterSummaryPage_TITLE, ImagePool.WORKITEM_QUERY_WIZARD);
        setDescription(Messages.QueryParameterSummaryPage_DESCRIPTION);
    }

    /**
     * Builds an empty bordered, scrolling, read-only text with no caret; its content is written in
     * setVisible.
     */
    public void createControl(Composite parent)
    {
        fCustomSection = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(fCustomSection);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(fCustomSection);

        fSummaryControl = new StyledText(fCustomSection, SWT.BORDER | SWT.V_SCROLL | SWT.READ_ONLY);
        fSummaryControl.setMargins(10, 10, 10, 10);
        fSummaryControl.setCaret(null);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(fSummaryControl);

        initializeDialogUnits(fCustomSection);
        fCustomSection.setFocus();

        setControl(fCustomSection);
        Dialog.applyDialogFont(fCustomSection);
    }

    /**
     * Rebuilds the whole text on each call, so it reflects the latest selections made on the
     * earlier pages.
     */
    public void setVisible(boolean visible)
    {
        Map<EditableAttributeExpression, Collection<String>> valueMap = 
            ((QueryParameterValueWizard)getWizard()).getSelectedConditionValues();

        final StringBuffer content = new StringBuffer();
        for (EditableAttributeExpression condition : valueMap.keySet())
        {
            String attributePath = createAttributePath(condition.getAttribute());
            String operatorName = condition.getOperator().getDisplayName(LocalizationContext.getDefault());
            String attributeLabel = new StringBuilder(attributePath).append(ATTRIBUTE_LABEL_SEPARATOR)
                .append(operatorName).toString();
            content.append(attributeLabel).append(NEW_LINE);

            Collection<String> values = valueMap.get(condition);
            // A null value collection gives a heading followed by the blank line only.
            if (values != null)
            {
                for (String value : values)
                {
                    content.append(value).append(NEW_LINE);
                }
            }
            content.append(NEW_LINE);
        }

        fSummaryControl.setText(content.toString());

        int count = fSummaryControl.getCharCount();
        // There is nothing to style when no condition produced text.
        if (count == 0) return;

        Color foreground = null;
        StyleRange styleRange = new StyleRange(0, count, foreground, null);
        // Sets a 20-pixel glyph width for the bullet that setLineBullet builds from this range.
        styleRange.metrics = new GlyphMetrics(0, 0, 20);
        fSummaryControl.setStyleRange(new StyleRange(0, count, foreground, null));

        int lineCount = 1;
        for (EditableAttributeExpression condition : valueMap.keySet())
        {
            String attributePath = createAttributePath(condition.getAttribute());
            // The bold range starts at the first place the path occurs anywhere in the text.
            StyleRange boldStyle = new StyleRange(fSummaryControl.getText().indexOf(attributePath), attributePath.length(), null, null);
            boldStyle.fontStyle = SWT.BOLD;
            fSummaryControl.setStyleRange(boldStyle);

            Collection<String> values = valueMap.get(condition);
            int valueLineCount = values == null ? 0 : values.size();
            fSummaryControl.setLineBullet(lineCount, valueLineCount, new Bullet(styleRange));
            lineCount = lineCount + valueLineCount + 2;
        }

        super.setVisible(visible);
        fCustomSection.layout(true);
    }
}
