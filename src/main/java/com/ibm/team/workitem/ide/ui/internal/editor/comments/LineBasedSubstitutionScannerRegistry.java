/*
 * Collects line scanners contributed to the lineScanner extension point of
 * com.ibm.team.workitem.ide.ui and asks them in turn for reference positions in a line of text.
 * The sole instance creates an extension reader, registers itself as its listener and starts it.
 * The reader's added and removed callbacks then grow and shrink the scanner list, which scan walks
 * in insertion order.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.comments;

import com.ibm.team.foundation.rcp.core.text.ReferencePosition;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.ExtensionRegistryReaderListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**  
 * A singleton responsible for registering, finding and retrieving participating 
 * extentions that use the <code>com.ibm.team.workitem.ide.ui.lineScanner</code> extenstion point.
 */
public class LineBasedSubstitutionScannerRegistry  implements ExtensionRegistryReaderListener<Object> {
	
	private static final String SCANNER_EXTENSION_POINT_ID = "lineScanner"; //$NON-NLS-1$
	
	/**
	 * Holds scanners in the order their extensions were added, which is the order scan consults
	 * them.
	 */
	private List<ILineBasedSubstitutionScanner> fScanners = new ArrayList<ILineBasedSubstitutionScanner>();

	private ExtensionRegistryReader<Object>  fExtensionReader;

	private static class Holder {
		/**
		 * Built when getDefault first touches this holder class, so the extension reader is
		 * created and started once, and only on demand.
		 */
		private static final LineBasedSubstitutionScannerRegistry INSTANCE = new LineBasedSubstitutionScannerRegistry();
	}
	

	public static LineBasedSubstitutionScannerRegistry getDefault() {
		return Holder.INSTANCE;
	}
		
	private LineBasedSubstitutionScannerRegistry() {
		fExtensionReader = new ExtensionRegistryReader<Object>("com.ibm.team.workitem.ide.ui", SCANNER_EXTENSION_POINT_ID) { //$NON-NLS-1$
		};
		fExtensionReader.addListener(this);	
		fExtensionReader.start();
	}

	public List<ILineBasedSubstitutionScanner> getScanners() {
		// A read-only view over the live list, so later additions and removals show through it.
		return Collections.unmodifiableList(fScanners);		
	}

	public ReferencePosition[] scan(String line) {
		List<ILineBasedSubstitutionScanner> scanners = getScanners();
		for (ILineBasedSubstitutionScanner scanner : scanners) {
			ReferencePosition[] possible = scanner.scan(line);
			// The first scanner that finds anything wins; positions from later scanners are never
			// merged in.
			if (possible.length > 0)
				return possible;		
		}
		return new ReferencePosition[0];
	}

	public void handleBundleStarted(String bundleId, List<IConfigurationElement> elements, List<Object> extensions)
			throws Exception {
	}
	
	public void handleBundleStopped(String bundleId, List<IConfigurationElement> elements, List<Object> extensions)
			throws Exception {
	}
	
	public void handleExtensionAdded(IConfigurationElement configurationElement, Object extension) throws Exception {
		// Each added extension contributes a new instance of the class named by its class
		// attribute.
		ILineBasedSubstitutionScanner scanner = (ILineBasedSubstitutionScanner)configurationElement.createExecutableExtension("class"); //$NON-NLS-1$
		fScanners.add(scanner);
	}

	public void handleExtensionRemoved(IConfigurationElement configurationElement, Object extension) throws Exception {
		// A fresh instance is built here and the first list entry equal to it is removed, so
		// removal depends on how the scanner class defines equals.
		ILineBasedSubstitutionScanner scanner = (ILineBasedSubstitutionScanner)configurationElement.createExecutableExtension("class");//$NON-NLS-1$
		fScanners.remove(scanner);
	}
	
}
