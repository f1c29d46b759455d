/*
 * Fetches a server-rendered HTML view of a work item through the repository's REST service and
 * adapts it for local display. generate builds the request query: the hover or print variant, plus
 * the project area's global configuration when there is one. It runs the GET as a cancelable
 * service call and hands the response stream to fill. fill decodes the whole response and swaps
 * placeholder comments for markup from client-side presentation parts. It then rewrites
 * image-service links to locally resolved URLs through toLocalResource before appending the result
 * to the caller's buffer.
 */
package com.ibm.team.workitem.ide.ui.internal.preview;

import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.transport.client.ITeamRestServiceClient;
import com.ibm.team.workitem.client.GlobalConfigurationManager;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.internal.util.RemoteImages;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.preview.presentations.MarkupBuilder;
import com.ibm.team.workitem.ide.ui.internal.preview.presentations.MarkupPart;
import com.ibm.team.workitem.ide.ui.internal.preview.presentations.MarkupPresentationsManager;
import com.ibm.team.workitem.ide.ui.internal.preview.presentations.PresentationMarkupPart;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This class is used when HTML generation is performed using the ROA service
 *
 */
public class RestWorkItemHTMLGenerator {

	/**
	 * Query for normal previews asks for the body only. The print variant below instead sets a
	 * print context.
	 */
	private static final String HOVER_ROA_QUERY= "_mediaType=text/html&_selector=hover&bodyOnly=true"; //$NON-NLS-1$
	private static final String HOVER_ROA_QUERY_FOR_PRINTING= "_mediaType=text/html&_selector=hover&_context=print"; //$NON-NLS-1$
	/**
	 * Same key value as in PresentationsAwareWorkItemHTMLGenerator, so a head map holds only one
	 * of the two style blocks.
	 */
	private static final String GENERAL_CSS= "GENERAL_WORKITEM_CSS"; //$NON-NLS-1$
	private static final String PROTOCOL_START= "http"; //$NON-NLS-1$
	private static final String ANY_URL_CHAR= "[\\w-%=\\./?#&:@+~!$;,]*"; //$NON-NLS-1$
	private static final String IMAGE_CONTENT_SERVICE= "com.ibm.team.workitem.common.internal.model.IImageContentService"; //$NON-NLS-1$
	//Example image URL to match: http://localhost:9080/ccm/service/com.ibm.team.workitem.common.internal.model.IImageContentService/ActionImage/5027-1.jpg?imageAttachment=_7rYlgILiEeG_2pMR3jL3ag
	private static final Pattern IMAGE_PATTERN= Pattern.compile(PROTOCOL_START + ANY_URL_CHAR + IMAGE_CONTENT_SERVICE + ANY_URL_CHAR);

	// Pattern of custom HTML placeholder in description rendered in header, for example: <!-- clientMarkupPresentationOverride:com.ibm.team.ui.jface.schemaRadioButton -->
	private static final Pattern CLIENT_PRESENTATION_OVERRIDE_PATTERN = Pattern.compile("<!-- clientMarkupPresentationOverride:([\\w\\.]+) -->"); //$NON-NLS-1$
	
	// We only need a small profile here to render the card.
	final static ItemProfile<IWorkItem> REQUIRED_PROFILE = IWorkItem.SMALL_PROFILE;

	/**
	 * Picks the print query over the hover query; it is fixed at construction.
	 */
	private boolean fForPrinting;

	public RestWorkItemHTMLGenerator() {
		this(false);
	}
	
	public RestWorkItemHTMLGenerator(boolean forPrinting) {
		fForPrinting = forPrinting;
	}

	/**
	 * The processed response is appended to buffer. On repository or I/O failure the error is
	 * logged and nothing more is appended.
	 */
	public void generate(IWorkItem item, HashMap headDefinitions, StringBuffer buffer, IDomainAdapter.Info info, IProgressMonitor monitor) {
		fillGeneralCSS(headDefinitions);
		final TeamRepository repository = (TeamRepository) item.getOrigin();
		final IWorkItemClient wiClient = (IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class);
		final ITeamRestServiceClient restClient = repository.getItemRestService();
		
		// Determine the query for the HTML hover
		String urlQuery= fForPrinting ? HOVER_ROA_QUERY_FOR_PRINTING : HOVER_ROA_QUERY;

		// Now find the global configuration for the work item and append it to the query
		final String gcUrl = GlobalConfigurationManager.getInstance().getGlobalConfigurationURIString(item.getProjectArea());
		if (gcUrl != null) {
			// Example: with a global configuration, the query becomes the hover query followed by
			// &oslc_config.context= and the configuration URI string exactly as returned.
			urlQuery = urlQuery + "&" + "oslc_config.context" + "=" + gcUrl; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		
		final Location restLocation = Location.namedLocation(item, repository.getRepositoryURI(), urlQuery, null);
		
		final ITeamRestServiceClient.IRestClientConnection connection = restClient.getConnection(restLocation);
		try {
			// The GET runs inside callCancelableService with the caller's monitor, which ties the
			// request to that monitor. The inner monitor only reports an unknown amount of work.
			ITeamRestServiceClient.IRestClientConnection.Response response= repository.callCancelableService(
					new IClientLibraryContext.IServiceRunnable<ITeamRestServiceClient.IRestClientConnection.Response>() {
				public ITeamRestServiceClient.IRestClientConnection.Response run(IProgressMonitor progressMonitor) throws TeamRepositoryException {
					try {
						progressMonitor.beginTask("", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
						return connection.doGet();
					} finally {
						progressMonitor.done();
					}
				}
			}, monitor);
			final InputStream responseStream= response.getResponseStream();
			try {
				fill(item, headDefinitions, responseStream, buffer, wiClient, monitor);
			} finally {
				// Closed even if fill throws. The connection itself is released by the outer
				// finally, after this.
				responseStream.close();
			}
		} catch (TeamRepositoryException e) {
			WorkItemIDEUIPlugin.getDefault().log(e.getMessage(), e);
		} catch (IOException e) {
			WorkItemIDEUIPlugin.getDefault().log(e.getMessage(), e);
		} finally {
			// Runs on success and on every failure, including failures raised before the response
			// stream was obtained.
			connection.release();
		}
	}
	
	/**
	 * The whole stream is read before any matching, because both passes work on the full text.
	 * Placeholder replacement writes into clientHtmlBuffer; image rewriting reads that and writes
	 * localHtmlBuffer, which alone is appended to buffer.
	 */
	private void fill(IWorkItem item, Map headDefinitions, InputStream inS, StringBuffer buffer, IWorkItemClient wiClient, IProgressMonitor monitor) throws IOException {
		StringBuilder builder = new StringBuilder();
		// Decoded as UTF-8 and read in 1024-char chunks; readBytes counts chars.
		InputStreamReader reader = new InputStreamReader(inS, "UTF-8"); //$NON-NLS-1$
		char[] buf = new char[1024];
		int readBytes = 0;
		while ((readBytes = reader.read(buf)) != -1) {
			builder.append(new String(buf, 0, readBytes));
		}
		StringBuffer clientHtmlBuffer = new StringBuffer();

		// If the description of the work item is overridden in the markup presentations
		// (with the description custom content contribution), we need to replace the placeholder for the custom content in the html with the contribution content
		Matcher matcher = CLIENT_PRESENTATION_OVERRIDE_PATTERN.matcher(builder);
		while (matcher.find()) {
			String clientOverrideId = matcher.group(1);
			MarkupPart part = MarkupPresentationsManager.getInstance().getPart(clientOverrideId);
			// Ids that give no part, or a part of another kind, leave the placeholder comment in
			// the output. appendReplacement is not called for them, so the next append copies the
			// comment verbatim.
			if (part != null && part instanceof PresentationMarkupPart) {
				try {
					PresentationMarkupPart presentationPart = (PresentationMarkupPart)part;
					// Only the work item and the head map are supplied, so the part can add its
					// own head entries too.
					presentationPart.initialize(item, null, null, headDefinitions);
					MarkupBuilder content = new MarkupBuilder();
					presentationPart.fillPartContent(content, monitor);
					String clientReplacement = content.toString();
					// An empty rendering also leaves the placeholder comment in place.
					if (clientReplacement.length() > 0) {
						// quoteReplacement stops '$' and backslashes in the rendered markup from
						// being read as group references.
						matcher.appendReplacement(clientHtmlBuffer, Matcher.quoteReplacement(clientReplacement));
					}
				} catch (TeamRepositoryException e) {
					WorkItemIDEUIPlugin.getDefault().log(e.getMessage(), e);
					// A part that fails to render is logged and its placeholder is kept.
					continue;
				}
			}
		}
		// Copies everything after the last replacement, or the whole text when nothing was
		// replaced.
		matcher.appendTail(clientHtmlBuffer);

		StringBuffer localHtmlBuffer = new StringBuffer();
		// Example image URL pattern: http://localhost:9080/ccm/service/com.ibm.team.workitem.common.internal.model.IImageContentService/ActionImage/5023-1.jpg?imageAttachment=_5ikwkILhEeGyrYfJSb4w1g
		matcher = IMAGE_PATTERN.matcher(clientHtmlBuffer);
		while (matcher.find()) {
			String imageLink = matcher.group(0);
			if (imageLink == null) {
				continue;
			}
			// Links that cannot be resolved locally keep their remote URL in the output.
			String localResource = toLocalResource(imageLink, wiClient, monitor);
			if (localResource == null) {
				continue;
			}
			matcher.appendReplacement(localHtmlBuffer, Matcher.quoteReplacement(localResource));
		}
		matcher.appendTail(localHtmlBuffer);
		buffer.append(localHtmlBuffer);
	}


	/**
	 * Returns the local URL as a string, or null. Null comes back when the image has no local
	 * copy, and after logging a URI, repository or URL failure, so the caller keeps the original
	 * link.
	 */
	private String toLocalResource(String remoteImageLinkStr, IWorkItemClient wiClient, IProgressMonitor monitor) {
		try {
			// Turn escaped &amp; back into & in the image url.
			remoteImageLinkStr = remoteImageLinkStr.replace("&amp;", "&"); //$NON-NLS-1$ //$NON-NLS-2$
			URI remoteImageLink = new URI(remoteImageLinkStr);
			URL localImageLink = RemoteImages.resolveImageContent(wiClient, remoteImageLink, true, monitor);
			// A null result means RemoteImages gave no local location for this image.
			if (localImageLink == null) {
				return null;
				}
			return localImageLink.toString();
		} catch (URISyntaxException e) {
			WorkItemIDEUIPlugin.getDefault().log(e.getMessage(), e);
		} catch (TeamRepositoryException e) {
			WorkItemIDEUIPlugin.getDefault().log(e.getMessage(), e);
		} catch (MalformedURLException e) {
			WorkItemIDEUIPlugin.getDefault().log(e.getMessage(), e);
		}
		return null;
	}
	
	private void fillGeneralCSS(Map map) {
		// This style block is larger than the one in PresentationsAwareWorkItemHTMLGenerator but
		// shares its key, so a map already filled by that generator keeps the smaller block.
		if (map.containsKey(GENERAL_CSS))
			return;
		StringBuilder css = new StringBuilder();
		css.append("<style type=\"text/css\">"); //$NON-NLS-1$
		css.append("body { overflow: auto; margin: 0; }\n"); //$NON-NLS-1$
		css.append(".{ "); //$NON-NLS-1$
		css.append(MarkupUtil.getGlobalFont());
		css.append(" }\n"); //$NON-NLS-1$
		css.append("table { "); //$NON-NLS-1$
		css.append(MarkupUtil.getFont());
		css.append(" }\n"); //$NON-NLS-1$
		css.append("table.section { margin: 4px; }\n"); //$NON-NLS-1$
	    css.append("th { text-align: left; }\n"); //$NON-NLS-1$
	    css.append("a:link { color: #0000FF; text-decoration: none; }"); //$NON-NLS-1$
		css.append("a:hover { color: #000080; text-decoration: underline; }"); //$NON-NLS-1$
	    css.append("a:visited { color: #0000FF; text-decoration: none; }\n"); //$NON-NLS-1$
	    css.append("a.yellow:link { color: rgb(128,128,0); text-decoration: none; }"); //$NON-NLS-1$
		css.append("a.yellow:hover { color: rgb(128,128,0); text-decoration: underline; }"); //$NON-NLS-1$
	    css.append("a.yellow:visited { color: rgb(128,128,0); text-decoration: none; }"); //$NON-NLS-1$
		css.append("th.sectionName { color: #333333; }"); //$NON-NLS-1$
		css.append("td.presentationName { color: #666666; padding-left:1px; padding-right:10px; vertical-align:top; }"); //$NON-NLS-1$
		css.append("td.presentationContent { padding-left:1px; padding-right:10px; vertical-align:top; }"); //$NON-NLS-1$
		css.append("td.noWrap { white-space:nowrap; }"); //$NON-NLS-1$
		css.append("div.description {line-height: 120%;}"); //$NON-NLS-1$
		// Description images shrink to the container width; images with alt text get a fitted
		// width and a light shadow. The rules are repeated below for large HTML custom attributes.
		css.append("div.description img { margin-top: 5px; max-width: 100%; display: flex; } \n"); //$NON-NLS-1$
		css.append("div.description img[alt] { width: fit-content; box-shadow: 3px 0px 3px 0px lightgrey; } \n"); //$NON-NLS-1$
		css.append("td .largeHtmlCustomAttribute img { margin-top: 5px; max-width: 100%; display: flex; } \n"); //$NON-NLS-1$
		css.append("td .largeHtmlCustomAttribute img[alt] { width: fit-content; box-shadow: 3px 0px 3px 0px lightgrey; } \n"); //$NON-NLS-1$
		css.append("div.description table { border: 1px solid gray; border-collapse: collapse; overflow-wrap: anywhere; border: none; } \n"); //$NON-NLS-1$
		css.append("div.description table th { padding: 5px; font-weight: bold; border: 1px solid gray; } \n"); //$NON-NLS-1$
		css.append("div.description table td { border: 1px solid gray; padding: 5px; } \n"); //$NON-NLS-1$
		css.append("td .largeHtmlCustomAttribute table { border: 1px solid gray; border-collapse: collapse; overflow-wrap: anywhere; border: none; } \n"); //$NON-NLS-1$
		css.append("td .largeHtmlCustomAttribute th { padding: 5px; font-weight: bold; border: 1px solid gray; } \n"); //$NON-NLS-1$
		css.append("td .largeHtmlCustomAttribute td { border: 1px solid gray; padding: 5px; } \n"); //$NON-NLS-1$
		css.append("span.imageLabel {padding-left:3px; vertical-align:top;}"); //$NON-NLS-1$
		css.append("td.approvalTitle {padding-top:5px; font-weight:bold; padding-right:10px; vertical-align:top; }"); //$NON-NLS-1$
		css.append("td.approvalColumn {padding-top:5px; vertical-align:top; }"); //$NON-NLS-1$
		css.append("td.approvalImage {padding-left:0px; vertical-align:top;}"); //$NON-NLS-1$
		css.append("td.approvalContent {vertical-align:top;}"); //$NON-NLS-1$
		css.append("td.approverName {vertical-align:top; padding-left: 20px;}"); //$NON-NLS-1$
		css.append("td.attachmentKindLabel { padding-left:5px; padding-right:10px; font-weight:normal; vertical-align:top; }"); //$NON-NLS-1$
		css.append("td.commentTitle {padding-left:1px; padding-top:2px; vertical-align:top;}"); //$NON-NLS-1$
		css.append("td.commentContent {line-height: 120%; padding-left:1px; padding-bottom:3px; padding-top:0px; vertical-align:top;}"); //$NON-NLS-1$
		css.append("td.linkName {white-space:nowrap; padding-left:5px; padding-bottom:0px; vertical-align:top;}"); //$NON-NLS-1$
		css.append("td.linkContent {padding-left:15px; padding-bottom:3px; vertical-align:top;}"); //$NON-NLS-1$
		css.append("td.quickEntry {white-space:nowrap; padding-left:1px; padding-right: 10px; padding-bottom:3px; vertical-align:top;}"); //$NON-NLS-1$
		css.append("</style>"); //$NON-NLS-1$
		map.put(GENERAL_CSS, css.toString());
	}

}
