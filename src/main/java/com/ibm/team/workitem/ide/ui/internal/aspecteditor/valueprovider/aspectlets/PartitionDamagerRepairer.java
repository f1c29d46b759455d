/*
 * Repairs syntax coloring one whole document partition at a time. Any edit marks the entire
 * partition that contains it as damaged, and presentation is rebuilt by running the inherited
 * token scanner over the full partition found at the region's offset.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.TypedRegion;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.ITokenScanner;

public class PartitionDamagerRepairer extends DefaultDamagerRepairer {
	
	public PartitionDamagerRepairer(ITokenScanner scanner) {
		super(scanner);
	}
	
	@Override
	public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent e, boolean documentPartitioningChanged) {
		return partition;
	}
	
	@Override
	public void createPresentation(TextPresentation presentation, ITypedRegion region) {

		ITypedRegion fullPartition = null;
		try {
			fullPartition = fDocument.getPartition(region.getOffset());
		} catch (BadLocationException e) {
			fullPartition = new TypedRegion(0, fDocument.getLength(), region.getType());
		}

		// The result window is set to the partition so that styles computed for it are applied at
		// the partition's offsets.
		presentation.setResultWindow(fullPartition);
		super.createPresentation(presentation, fullPartition);
	}
	
}
