// Stand-in for the team platform's HTTP filtered value set provider: fetches the values of an attribute as XML from a URL (on this machine: see BASE_URL) and filters them.
package team.platform.stubs.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.ValueProviderTestResult;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.attributeValueProviders.IConfiguration;
import com.ibm.team.workitem.common.internal.rcp.dto.StatusResultDTO;
import com.ibm.team.workitem.common.internal.valueset.rcp.dto.LiteralDTO;
import com.ibm.team.workitem.common.internal.valueset.rcp.dto.RcpFactory;
import com.ibm.team.workitem.common.internal.valueset.rcp.dto.ValueSetDTO;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The provider's settings are the attributes of the "httpparams" child of its configuration:
 * url (with ${filter} and ${attribute id} variables: the filter and the work item's values),
 * xpath (the rows), columnxpath and columnid (comma separated: per column an XPath relative to the
 * row, and its id; the first column is the value's id), format (the label, with ${column id}
 * variables; the second column, else the first, when empty), filterByLabel, sortByLabel,
 * maxNumberOfEntries, usebasic / useform (with formbasedurl, formbaseduser, formbasedpass: the
 * login form's URL and the names of its user and password fields) / useoauth, username, password,
 * ignorecertificates. A URL without a scheme is resolved against the setting BASE_URL.
 */
public final class HttpFilteredValueSetProvider {

	/**
	 * The setting (system property) that URLs without a scheme are resolved against, e.g.
	 * http://localhost:8080/ or file:/data/; by default the folder of the data file (workitem.data).
	 */
	public static final String BASE_URL = "workitem.httpValueSetBase"; //$NON-NLS-1$

	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}"); //$NON-NLS-1$

	private final StringBuilder fLog = new StringBuilder();

	private HttpFilteredValueSetProvider() {
	}

	public static ValueProviderTestResult test(IWorkItemCommon common, IWorkItem workItem, IProjectAreaHandle projectArea, String filter, IConfiguration configuration, IProgressMonitor monitor) {
		HttpFilteredValueSetProvider provider = new HttpFilteredValueSetProvider();
		ValueSetDTO valueSet;
		try {
			valueSet = new ValueSetDTO(provider.fetch(common, workItem, projectArea, filter == null ? "" : filter, configuration, monitor), new StatusResultDTO(IStatus.OK, null, null)); //$NON-NLS-1$
		} catch (Exception e) {
			provider.log("Error: " + e); //$NON-NLS-1$
			valueSet = new ValueSetDTO(new ArrayList<LiteralDTO>(), new StatusResultDTO(IStatus.ERROR, e.getMessage() != null ? e.getMessage() : e.toString(), e));
		}
		return new ValueProviderTestResult(provider.fLog.toString(), valueSet);
	}

	private void log(String line) {
		fLog.append("<p>").append(line.replace("&", "&amp;").replace("<", "&lt;")).append("</p>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	private List<LiteralDTO> fetch(IWorkItemCommon common, IWorkItem workItem, IProjectAreaHandle projectArea, String filter, IConfiguration configuration, IProgressMonitor monitor) throws Exception {
		IConfiguration params = null;
		for (IConfiguration child : configuration.getChildren())
			if ("httpparams".equals(child.getElementName())) //$NON-NLS-1$
				params = child;
		if (params == null || empty(params.getString("url"))) //$NON-NLS-1$
			throw new IllegalStateException("No URL is configured."); //$NON-NLS-1$
		// Unlike the platform's provider, which can sign in with OAuth, this stub refuses the
		// useoauth setting.
		if (Boolean.parseBoolean(params.getString("useoauth"))) //$NON-NLS-1$
			throw new IllegalStateException("OAuth authentication is not available on this server."); //$NON-NLS-1$
		String cookies = null;
		if (Boolean.parseBoolean(params.getString("useform"))) { //$NON-NLS-1$
			URLConnection login = open(resolve(expand(params.getString("formbasedurl"), common, workItem, projectArea, filter, monitor)), params); //$NON-NLS-1$
			String body = encode(params.getString("formbaseduser")) + "=" + encode(params.getString("username")) + "&" + encode(params.getString("formbasedpass")) + "=" + encode(params.getString("password")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			login.setDoOutput(true);
			try (OutputStream out = login.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			log("POST " + login.getURL() + ": " + status(login)); //$NON-NLS-1$ //$NON-NLS-2$
			List<String> set = login.getHeaderFields().get("Set-Cookie"); //$NON-NLS-1$
			if (set != null) {
				List<String> pairs = new ArrayList<String>();
				for (String cookie : set)
					pairs.add(cookie.split(";", 2)[0]); //$NON-NLS-1$
				cookies = String.join("; ", pairs); //$NON-NLS-1$
			}
		}
		URLConnection connection = open(resolve(expand(params.getString("url"), common, workItem, projectArea, filter, monitor)), params); //$NON-NLS-1$
		if (cookies != null)
			connection.setRequestProperty("Cookie", cookies); //$NON-NLS-1$
		if (Boolean.parseBoolean(params.getString("usebasic"))) //$NON-NLS-1$
			connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((value(params, "username") + ":" + value(params, "password")).getBytes(StandardCharsets.UTF_8))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		org.w3c.dom.Document document;
		try (InputStream in = connection.getInputStream()) {
			log("GET " + connection.getURL() + ": " + status(connection)); //$NON-NLS-1$ //$NON-NLS-2$
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		XPath xpath = XPathFactory.newInstance().newXPath();
		NodeList rows = (NodeList) xpath.evaluate(value(params, "xpath"), document, XPathConstants.NODESET); //$NON-NLS-1$
		String[] columnPaths = value(params, "columnxpath").split(","); //$NON-NLS-1$ //$NON-NLS-2$
		String[] columnIds = value(params, "columnid").split(","); //$NON-NLS-1$ //$NON-NLS-2$
		String format = value(params, "format"); //$NON-NLS-1$
		List<LiteralDTO> result = new ArrayList<LiteralDTO>();
		for (int i = 0; i < rows.getLength(); i++) {
			Node row = rows.item(i);
			java.util.Map<String, String> columns = new java.util.HashMap<String, String>();
			List<String> values = new ArrayList<String>();
			for (int c = 0; c < columnPaths.length; c++) {
				String v = xpath.evaluate(columnPaths[c].trim(), row);
				values.add(v);
				if (c < columnIds.length)
					columns.put(columnIds[c].trim(), v);
			}
			LiteralDTO literal = RcpFactory.eINSTANCE.createLiteralDTO();
			literal.setId(values.get(0));
			literal.setLabel(empty(format) ? values.get(values.size() > 1 ? 1 : 0) : replace(format, columns));
			if (!Boolean.parseBoolean(params.getString("filterByLabel")) || literal.getLabel().toLowerCase().contains(filter.toLowerCase())) //$NON-NLS-1$
				result.add(literal);
		}
		log(rows.getLength() + " rows, " + result.size() + " values after filtering"); //$NON-NLS-1$ //$NON-NLS-2$
		if (Boolean.parseBoolean(params.getString("sortByLabel"))) //$NON-NLS-1$
			result.sort((a, b) -> com.ibm.icu.text.Collator.getInstance().compare(a.getLabel(), b.getLabel()));
		int max = empty(params.getString("maxNumberOfEntries")) ? Integer.MAX_VALUE : Integer.parseInt(params.getString("maxNumberOfEntries").trim()); //$NON-NLS-1$ //$NON-NLS-2$
		return result.size() > max ? new ArrayList<LiteralDTO>(result.subList(0, max)) : result;
	}

	/** Replaces ${filter} by the filter and ${attribute id} by the work item's value of the attribute (empty without a work item). */
	private String expand(String text, IWorkItemCommon common, IWorkItem workItem, IProjectAreaHandle projectArea, String filter, IProgressMonitor monitor) throws TeamRepositoryException {
		Matcher m = VARIABLE.matcher(text == null ? "" : text); //$NON-NLS-1$
		StringBuffer result = new StringBuffer();
		while (m.find()) {
			String value = ""; //$NON-NLS-1$
			if ("filter".equals(m.group(1))) { //$NON-NLS-1$
				value = filter;
			} else if (workItem != null) {
				IAttribute attribute = common.findAttribute(projectArea, m.group(1), monitor);
				Object v = attribute == null ? null : workItem.getValue(attribute);
				value = v == null ? "" : v instanceof Identifier ? ((Identifier<?>) v).getStringIdentifier() : String.valueOf(v); //$NON-NLS-1$
			}
			m.appendReplacement(result, Matcher.quoteReplacement(encode(value)));
		}
		m.appendTail(result);
		return result.toString();
	}

	private static URL resolve(String url) throws Exception {
		if (url.matches("[a-zA-Z][a-zA-Z0-9+.-]*:.*")) //$NON-NLS-1$
			return new URL(url);
		String base = System.getProperty(BASE_URL);
		if (empty(base) && System.getProperty("workitem.data") != null) //$NON-NLS-1$
			base = new java.io.File(System.getProperty("workitem.data")).getAbsoluteFile().getParentFile().toURI().toString(); //$NON-NLS-1$
		if (empty(base))
			throw new IllegalStateException("The URL " + url + " has no scheme and the setting " + BASE_URL + " is not set."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return new URL(new URL(base), url);
	}

	private static URLConnection open(URL url, IConfiguration params) throws Exception {
		URLConnection connection = url.openConnection();
		if (connection instanceof HttpsURLConnection && Boolean.parseBoolean(params.getString("ignorecertificates"))) { //$NON-NLS-1$
			SSLContext context = SSLContext.getInstance("TLS"); //$NON-NLS-1$
			context.init(null, new TrustManager[] { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} }, null);
			((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
			((HttpsURLConnection) connection).setHostnameVerifier((host, session) -> true);
		}
		return connection;
	}

	private static String status(URLConnection connection) throws java.io.IOException {
		return connection instanceof HttpURLConnection ? ((HttpURLConnection) connection).getResponseCode() + " " + ((HttpURLConnection) connection).getResponseMessage() : "read"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String replace(String format, java.util.Map<String, String> columns) {
		Matcher m = VARIABLE.matcher(format);
		StringBuffer result = new StringBuffer();
		while (m.find())
			m.appendReplacement(result, Matcher.quoteReplacement(columns.containsKey(m.group(1)) ? columns.get(m.group(1)) : "")); //$NON-NLS-1$
		m.appendTail(result);
		return result.toString();
	}

	private static String value(IConfiguration params, String key) {
		String value = params.getString(key);
		return value == null ? "" : value; //$NON-NLS-1$
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String encode(String s) {
		return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8); //$NON-NLS-1$
	}
}
