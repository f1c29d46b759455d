// Stand-in for the team platform's email template (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.emailtemplates;

public class EmailTemplate {

	// Stand-in: one e-mail notification template: a subject and an HTML and a plain text body, in
	// a template language whose variables are written ${name} (see team.platform.stubs.internal.EmailTemplateClient).
	private final String fID;
	private final String fName;
	private final String fDescription;
	private String fSubject;
	private String fHTMLBody;
	private String fPlainTextBody;

	public EmailTemplate(String id, String name, String description, String subject, String htmlBody, String plainTextBody) {
		fID = id;
		fName = name;
		fDescription = description;
		fSubject = subject;
		fHTMLBody = htmlBody;
		fPlainTextBody = plainTextBody;
	}

	public String getID() {
		return fID;
	}

	public String getName() {
		return fName;
	}

	public String getfDescription() {
		return fDescription;
	}

	public String getSubject() {
		return fSubject;
	}

	public void setSubject(String subject) {
		fSubject = subject;
	}

	public String getHTMLBody() {
		return fHTMLBody;
	}

	public void setHTMLBody(String htmlBody) {
		fHTMLBody = htmlBody;
	}

	public String getPlainTextBody() {
		return fPlainTextBody;
	}

	public void setPlainTextBody(String plainTextBody) {
		fPlainTextBody = plainTextBody;
	}

	/** The text with every line delimiter (CR LF, CR or LF) turned into LF. */
	public static String normalizeNewLineCharacter(String text) {
		return text == null ? null : text.replace("\r\n", "\n").replace('\r', '\n'); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The text without line delimiters, as a subject is one line. */
	public static String eliminateNewLineCharacters(String text) {
		return text == null ? null : text.replace("\r", "").replace("\n", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
