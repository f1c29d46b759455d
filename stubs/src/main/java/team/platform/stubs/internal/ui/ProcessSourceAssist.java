// Stand-in for the content assist of the team platform's process configuration source editor: proposes attribute values from the contributed proposal providers.
package team.platform.stubs.internal.ui;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.ide.ui.IAttributeValueProposalProvider;
import com.ibm.team.process.ide.ui.IProcessCompletionProposal;
import com.ibm.team.process.ide.ui.IProcessProposalContext;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import team.platform.stubs.internal.ConfigurationElement;
import team.platform.stubs.internal.Contributions;
import team.platform.stubs.internal.ProcessConfiguration;

/**
 * Ctrl+Space in the XML source, with the caret in an attribute value: the proposals of every
 * provider contributed to team.platform.stubs.processProposalProviders for that attribute (its
 * element, the element's namespace, the value written); choosing one replaces the value.
 */
public class ProcessSourceAssist {

	/** Extension point: element "provider", attribute class (an IAttributeValueProposalProvider). */
	public static final String PROCESS_PROPOSAL_PROVIDERS = "processProposalProviders"; //$NON-NLS-1$

	private ProcessSourceAssist() {
	}

	public static void install(final Text source, final IProcessArea processArea) {
		ContentProposalAdapter adapter = new ContentProposalAdapter(source, new TextContentAdapter(), (contents, position) -> {
			List<IContentProposal> result = new ArrayList<IContentProposal>();
			IProcessProposalContext context = createContext(new Document(contents), position);
			if (context != null)
				for (IProcessCompletionProposal p : computeProposals(processArea, context))
					result.add(new ContentProposal(p.getValue(), p.getDisplayString(), null));
			return result.toArray(new IContentProposal[result.size()]);
		}, KeyStroke.getInstance(org.eclipse.swt.SWT.CTRL, ' '), null);
		adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_IGNORE);
		adapter.addContentProposalListener(proposal -> {
			IProcessProposalContext context = createContext(new Document(source.getText()), source.getCaretPosition());
			if (context == null)
				return;
			String text = source.getText();
			int end = context.getValueOffset() + context.getValueLength();
			source.setText(text.substring(0, context.getValueOffset()) + proposal.getContent() + text.substring(end));
			source.setSelection(context.getValueOffset() + proposal.getContent().length());
		});
	}

	/** The proposals of all contributed providers. */
	public static List<IProcessCompletionProposal> computeProposals(IProcessArea processArea, IProcessProposalContext context) {
		List<IProcessCompletionProposal> result = new ArrayList<IProcessCompletionProposal>();
		for (IAttributeValueProposalProvider provider : Contributions.<IAttributeValueProposalProvider> createAll(PROCESS_PROPOSAL_PROVIDERS)) {
			IProcessCompletionProposal[] proposals = provider.computeProposals(processArea, context, new NullProgressMonitor());
			if (proposals != null)
				result.addAll(java.util.Arrays.asList(proposals));
		}
		return result;
	}

	/**
	 * The attribute value around the offset (between its quotes), or null when the offset is not in
	 * an attribute value or the document is not well-formed XML.
	 */
	public static IProcessProposalContext createContext(final IDocument document, int offset) {
		String text = document.get();
		int open = text.lastIndexOf('"', offset - 1);
		int tag = text.lastIndexOf('<', offset - 1);
		if (open < 0 || tag < 0 || open < tag || !Character.isLetter(text.charAt(tag + 1)) || text.lastIndexOf('>', offset - 1) > tag)
			return null;
		String head = text.substring(tag + 1, open).trim();
		if (!head.endsWith("=") || count(head, '"') % 2 != 0) //$NON-NLS-1$
			return null; // the quote before the caret closes a value instead of opening one
		String[] words = head.substring(0, head.length() - 1).trim().split("[\\s=\"]+"); //$NON-NLS-1$
		final String attribute = words[words.length - 1];
		int close = text.indexOf('"', offset);
		final int valueOffset = open + 1;
		final int valueLength = (close < 0 ? offset : close) - valueOffset;

		// the element: the n-th start tag of the document (comments blanked out), n counted up to this tag
		String plain = blankComments(text);
		int n = 0;
		for (int i = plain.indexOf('<'); i >= 0 && i < tag; i = plain.indexOf('<', i + 1))
			if (i + 1 < plain.length() && (Character.isLetter(plain.charAt(i + 1)) || plain.charAt(i + 1) == '_'))
				n++;
		NodeList all;
		try {
			all = ProcessConfiguration.parse(text).getElementsByTagName("*"); //$NON-NLS-1$
		} catch (IllegalArgumentException e) {
			return null;
		}
		if (n >= all.getLength())
			return null;
		final Element element = (Element) all.item(n);
		String name = element.getNodeName();
		int colon = name.indexOf(':');
		final String localName = name.substring(colon + 1);
		String xmlns = colon < 0 ? "xmlns" : "xmlns:" + name.substring(0, colon); //$NON-NLS-1$ //$NON-NLS-2$
		String uri = ""; //$NON-NLS-1$
		for (Node e = element; e instanceof Element; e = e.getParentNode())
			if (((Element) e).hasAttribute(xmlns)) {
				uri = ((Element) e).getAttribute(xmlns);
				break;
			}
		final String namespaceURI = uri;
		return new IProcessProposalContext() {
			public String namespaceURI() {
				return namespaceURI;
			}

			public String getElement() {
				return localName;
			}

			public String getAttribute() {
				return attribute;
			}

			public Object getContainingConfigurationElement() {
				return new ConfigurationElement(element);
			}

			public IDocument getDocument() {
				return document;
			}

			public int getValueOffset() {
				return valueOffset;
			}

			public int getValueLength() {
				return valueLength;
			}
		};
	}

	private static int count(String s, char c) {
		int n = 0;
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) == c)
				n++;
		return n;
	}

	private static String blankComments(String text) {
		StringBuilder b = new StringBuilder(text);
		for (int i = text.indexOf("<!--"); i >= 0; i = text.indexOf("<!--", i + 1)) { //$NON-NLS-1$ //$NON-NLS-2$
			int end = text.indexOf("-->", i); //$NON-NLS-1$
			end = end < 0 ? text.length() : end + 3;
			for (int j = i; j < end; j++)
				b.setCharAt(j, ' ');
			i = end - 1;
		}
		return b.toString();
	}
}
