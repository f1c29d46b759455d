/*
 * Reuses the styled viewer configuration but wraps its text hover so that hover popups are built
 * as StaticRichTextTooltipSupport. getTextHover wraps the superclass hover, which still decides
 * where a hover region lies and what text it shows. The wrapper supplies its own control creator,
 * which builds a fresh context provider from the stored provider's context, binds it to the
 * popup's shell, and passes along the content assist provider. Both fields are kept for that
 * creator.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.staticrichtext;

import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.StyledViewerConfiguration;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistContextProvider;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistProposalCategory;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.StandardContextProvider;

import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.widgets.Shell;

public class StaticRichTextSourceViewerConfiguration extends StyledViewerConfiguration
{
	private ContextProvider fTP;
	private ContentAssistContextProvider fContentAssistContextProvider;

	public StaticRichTextSourceViewerConfiguration(ResourceManager rm, ContextProvider tp, boolean spellCheck, ContentAssistProposalCategory[] categories, ContentAssistContextProvider contentProvider)
	{
		super(rm, tp, spellCheck, categories, contentProvider);

		fTP = tp;
		fContentAssistContextProvider = contentProvider;
	}
	
	/**
	 * Called to build each hover popup, so every popup gets its own context provider.
	 */
	private class StaticRichTextInformationControlCreator implements IInformationControlCreator
	{
	    public IInformationControl createInformationControl(Shell parent)
	    {
	    	// The new provider carries the context of the provider given to the constructor, and
	    	// its UI context is the popup's shell.
	    	StandardContextProvider contextProvider = new StandardContextProvider(null, fTP.getContext());
	    	contextProvider.setUIContext(parent);
	        return new StaticRichTextTooltipSupport(parent, contextProvider, fContentAssistContextProvider);
	    }
	}
	
	/**
	 * Only the control creator differs; region and info come unchanged from the wrapped hover.
	 */
	private class StaticRichTextTextHover implements ITextHover, ITextHoverExtension
	{
		
		private ITextHover fInternalTextHover;
		
		StaticRichTextTextHover(ITextHover internalTextHover)
		{
			fInternalTextHover = internalTextHover;
		}
		
        @Override
        public IInformationControlCreator getHoverControlCreator()
        {
            // A new creator is returned on each call.
            return new StaticRichTextInformationControlCreator();
        }

        @Override
        public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion)
        {
            return fInternalTextHover.getHoverInfo(textViewer, hoverRegion);
        }

        @Override
        public IRegion getHoverRegion(ITextViewer textViewer, int offset)
        {
            return fInternalTextHover.getHoverRegion(textViewer, offset);
        }
	}
	
	@Override
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType)
	{

	    // Wrap the super-class's hover so that its hover control creator can be replaced.
		return new StaticRichTextTextHover(super.getTextHover(sourceViewer, contentType));
	}
}
