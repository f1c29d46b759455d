/*
 * Builds the syntax colouring of the script editor: createScanner turns JavaScript comments,
 * quoted strings and the listed keywords into coloured tokens, and one damager/repairer runs that
 * scanner over the default content type. Colours come from a resource manager owned by this
 * configuration and live until dispose.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

import org.eclipse.jface.resource.ColorDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;

/**
 * Configures the script editor of the script value providers: JavaScript comments, strings and
 * keywords are coloured.
 */
public class ScriptProviderViewerConfiguration extends SourceViewerConfiguration {

	/**
	 * Only these exact words get the keyword token; other identifiers match no entry and get
	 * Token.UNDEFINED, so they keep the viewer's default style.
	 */
	private static final String[] KEYWORDS = { "break", "case", "catch", "continue", "default", "delete", "do", "else", "false", "finally", "for", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$
			"function", "if", "in", "instanceof", "new", "null", "return", "switch", "this", "throw", "true", "try", "typeof", "var", "void", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$
			"while", "with" }; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Colours created for every reconciler this configuration builds are held here and released
	 * together by dispose.
	 */
	private final LocalResourceManager fResources = new LocalResourceManager(JFaceResources.getResources());

	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();
		// One object serves as both damager and repairer, and only the default content type is
		// registered, so all text is coloured by this one scanner.
		PartitionDamagerRepairer damagerRepairer = new PartitionDamagerRepairer(createScanner());
		reconciler.setDamager(damagerRepairer, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(damagerRepairer, IDocument.DEFAULT_CONTENT_TYPE);
		return reconciler;
	}

	private RuleBasedScanner createScanner() {
		IToken comment = token(new RGB(63, 127, 95), SWT.NORMAL);
		IToken string = token(new RGB(42, 0, 255), SWT.NORMAL);
		IToken keyword = token(new RGB(127, 0, 85), SWT.BOLD);
		// Words follow Java identifier rules, so a word such as "_for" or "$new" is read whole.
		WordRule words = new WordRule(new IWordDetector() {
			public boolean isWordStart(char c) {
				return Character.isJavaIdentifierStart(c);
			}

			public boolean isWordPart(char c) {
				return Character.isJavaIdentifierPart(c);
			}
		}, Token.UNDEFINED);
		for (String word : KEYWORDS) {
			words.addWord(word, keyword);
		}
		RuleBasedScanner scanner = new RuleBasedScanner();
		// Comment rules are tried before string rules, so a quote inside a comment stays
		// comment-coloured; string rules take backslash as escape, so \" does not end the string.
		scanner.setRules(new IRule[] { new MultiLineRule("/*", "*/", comment), new EndOfLineRule("//", comment), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				new SingleLineRule("\"", "\"", string, '\\'), new SingleLineRule("'", "'", string, '\\'), words }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		return scanner;
	}

	private IToken token(RGB rgb, int style) {
		// A null background keeps the viewer's own background colour.
		return new Token(new TextAttribute(fResources.createColor(ColorDescriptor.createFrom(rgb)), null, style));
	}

	/**
	 * Releases the colours.
	 */
	public void dispose() {
		// Tokens built earlier still point at these colours, so this runs only once the viewer no
		// longer draws with them.
		fResources.dispose();
	}
}
