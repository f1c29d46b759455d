package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

import com.ibm.team.process.client.workingcopies.IProcessAttachmentsWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.common.IProcessAttachmentHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.internal.WorkItemCommon;
import com.ibm.team.workitem.common.internal.attributeValueProviders.Configuration;
import com.ibm.team.workitem.common.internal.attributeValueProviders.ProviderType;
import com.ibm.team.workitem.common.internal.util.StreamUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

/**
 * Data model for the Script Attribute Value Provider
 */
public class ScriptProviderModel {

	public static final String CONFIGURATION_PATH = "path"; //$NON-NLS-1$

	// dojo.provide("com.acme.workitem.scripts.SomeAttributeValueProvider");
	private static final Pattern DOJO_PROVIDE_PATTERN = Pattern.compile("dojo\\.provide\\(\"([^\"]+)\""); //$NON-NLS-1$
	private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+"); //$NON-NLS-1$

	// Matches every character that is not allowed in the filename
	private static final Pattern INVALID_PATH_CHARACTERS_PATTERN = Pattern.compile("[^\\sa-zA-Z0-9_-]"); //$NON-NLS-1$

	// The below pattern allows the removal of all leading '-' characters in a filename
	private static final Pattern BEGINSWITH_MINUS_PATTERN = Pattern.compile("^-*"); //$NON-NLS-1$

	private static final String APPLICATION_JAVASCRIPT = "application/javascript"; //$NON-NLS-1$
	private static final String JAVASCRIPT_EXTENSION = ".js"; //$NON-NLS-1$
	private static final String UTF8 = "UTF-8"; //$NON-NLS-1$

	private Configuration fConfiguration;
	private Map<ProviderType, List<Configuration>> fAllConfigurations;
	private IProcessContainerWorkingCopy fProcessContainerWorkingCopy;
	private IProcessAttachmentsWorkingCopy fProcessAttachmentsWorkingCopy;
	private ScriptProviderPresenter.IScriptProviderModelListener fModelListener;

	private volatile String fAttachmentPath;
	private volatile String fScript;
	private volatile String fClassName;

	// Where the state is represented after a save of the model/process object
	private volatile String fStoredScript;
	private volatile String fStoredAttachmentPath;
	private volatile String fStoredClassName;

	private String fFallbackAttachmentPath;

	private volatile IProcessAttachmentHandle fProcessAttachmentHandle;
	private volatile File fLocalFile;

	public ScriptProviderModel(Configuration configuration, IProcessContainerWorkingCopy processContainerWorkingCopy, Map<ProviderType, List<Configuration>> allConfigurations) {
		// The attachments working copy is taken from the container right away, so the container
		// must not be disposed when the model is built.
		if (configuration == null || processContainerWorkingCopy == null || processContainerWorkingCopy.isDisposed() || allConfigurations == null) {
			throw new IllegalArgumentException("Configuration, IProcessContainerWorkingCopy and Map<ProviderType, List<Configuration>> arguments can neither be null nor disposed"); //$NON-NLS-1$
		}
		this.fConfiguration = configuration;
		this.fAllConfigurations = allConfigurations;
		this.fProcessContainerWorkingCopy = processContainerWorkingCopy;
		this.fProcessAttachmentsWorkingCopy = fProcessContainerWorkingCopy.getProcessAttachments();
	}

	public void setModelListener(ScriptProviderPresenter.IScriptProviderModelListener modelListener) {
		this.fModelListener = modelListener;
	}

	public String getScript() {
		return fScript;
	}

	public String getClassName() {
		return fClassName;
	}

	public String getAttachmentPath() {
		return fAttachmentPath;
	}

	/**
	 * @return the fFallbackAttachmentPath
	 */
	public String getFallbackAttachmentPath() {
		return fFallbackAttachmentPath;
	}

	/**
	 * Sets the attachment path property of the model to be the specified new proposed attachment path.
	 * This method ensures that the attachment path, if set to something distinct, has a listener update
	 * fired.
	 * 
	 * @param newAttachmentPath The new attachment path property value
	 * 
	 * @throws IllegalArgumentException if the new attachment path parameter is {@code null}.
	 */
	public void setAttachmentPath(String newAttachmentPath) {
		if (newAttachmentPath == null) {
			throw new IllegalArgumentException("Cannot set attachment path to null"); //$NON-NLS-1$
		}

		// Listeners are notified only when the value actually changes, so setting the same value
		// again fires no event.
		if (!newAttachmentPath.equals(this.fAttachmentPath)) {
			this.fAttachmentPath = newAttachmentPath;
			
			if (this.fModelListener != null) {
				this.fModelListener.fireModelAttachmentPathChangedEvent(this.fAttachmentPath);
			}
		}
	}

	/**
	 * Sets the model class name to be the specified new class name
	 * 
	 * @param newClassName The new class name
	 * 
	 * @throws IllegalArgumentException if the new class name parameter is {@code null}.
	 */
	public void setClassName(String newClassName) {
		if (newClassName == null) {
			throw new IllegalArgumentException("Cannot set script class name to null"); //$NON-NLS-1$
		}

		if (!newClassName.equals(this.fClassName)) {
			this.fClassName = newClassName;
			
			if (this.fModelListener != null) {
				this.fModelListener.fireModelClassNameChangedEvent(this.fClassName);
			}
		}
	}

	/**
	 * Sets the model class name by reading from the current script property value of the model
	 */
	public void setClassNameFromScript() {
		// A script without a dojo.provide line sets the class name to an empty string.
		setClassName(extractClassNameFromScript());
	}

	/**
	 * Sets the model script property value to be the specified new script content.  Also ensures
	 * the listeners are notified.
	 * 
	 * @param newScript The new script contents that are now the value of the script property
	 * 
	 * @throws IllegalArgumentException if the new script parameter is {@code null}.
	 */
	public void setScript(String newScript) {
		if (newScript == null) {
			throw new IllegalArgumentException("Cannot set script content to null"); //$NON-NLS-1$
		}

		if (!newScript.equals(this.fScript)) {
			this.fScript = newScript;
			
			if (this.fModelListener != null) {
				this.fModelListener.fireModelScriptChangedEvent(this.fScript);
			}
			
			// The class name is always derived again from the new script, so a class name set by
			// hand is overwritten whenever the script changes.
			setClassNameFromScript();
		}
	}

	/**
	 * Reads in the file contents and sets it as the new script content that forms the value of
	 * the model script property
	 * 
	 * @param file The file from which to read the script contents
	 * @throws IOException If the read operation fails
	 */
	public void loadScriptFromFile(File file) throws IOException {
		setScript(readAsStringFromFile(file));
	}

	/**
	 * Reads in the example file contents and sets it as the new script content that forms the
	 * value of the model script property
	 * 
	 * @throws IOException If the read operation fails
	 */
	public void loadScriptFromExample() throws IOException {
		setScript(readAsStringFromExampleFile());
	}

	/**
	 * Saves the current working copy of the script held in the model as the specified file
	 * 
	 * @param file The file to which to save the script contents
	 * @throws IOException If the write operation fails
	 */
	public void saveScriptAsFile(File file) throws IOException {
		writeAsStringToFile(file, fScript);
	}

	/**
	 * Sets the fallback attachment path fo the model, which is only ever used when a attachment
	 * path could not be derived from the model value
	 * 
	 * @param fallbackAttachmentPath The fallback attachment path.
	 */
	public void setFallbackAttachmentPath(String fallbackAttachmentPath) {
		fFallbackAttachmentPath = fallbackAttachmentPath;
	}

	/**
	 * Autogenerates and sets a new attachment path for the model, based on the current configured label of
	 * the model.
	 */
	public void setAutogeneratedAttachmentPath() {
		setAttachmentPath(autogenerateAttachmentPath(fConfiguration.getLabel()));
	}

	/**
	 * Indicates whether script providers are supported and enabled in the current team repository.
	 * 
	 * @param monitor A progress monitor of {@code null} if no progress monitor is required.
	 * @return true or false.
	 * @throws TeamRepositoryException Repository is inaccessible for some reason
	 */
	public boolean areScriptsEnabled(IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository repository = (ITeamRepository) this.fProcessContainerWorkingCopy.getUnderlyingProcessItem().getOrigin();
		IWorkItemClient workItemClient = (IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class);
		// The cast assumes the client library for IWorkItemClient is also a WorkItemCommon.
		return ((WorkItemCommon) workItemClient).allowProcessScripts(monitor);
	}

	/**
	 * Pulls in the existing value provider data for this model instance from the process spec in the case where attribute
	 * value provider data was already defined
	 * 
	 * @param alwaysLoadScriptFromRepository indicates whether the model is to be loaded using the script content held 
	 * in the corresponding process attachment in the repository
	 * @param progressMonitor A progress monitor if it is desired to track and report progress or {@code null} if no 
	 * progress monitor is needed
	 * @throws IOException If a file IO error occurs when reading the script contents from the process attachment
	 * @throws TeamRepositoryException An error occured in the underlying repository when reading the attachment contents
	 */
	public void readFromProcessSpec(boolean alwaysLoadScriptFromRepository, IProgressMonitor progressMonitor) throws IOException, TeamRepositoryException {
		try {
			// All three properties are reset first, so a missing "script" child leaves the model
			// empty rather than holding values from an earlier read. The fields are set directly,
			// so no listener events fire.
			this.fClassName = null;
			this.fAttachmentPath = null;
			this.fScript = null;

			Configuration scriptCfg = this.fConfiguration.getChild("script"); //$NON-NLS-1$
			if (scriptCfg != null) {
				fClassName = scriptCfg.getString("class"); //$NON-NLS-1$
				fAttachmentPath = scriptCfg.getString(CONFIGURATION_PATH);
			}

			// If the corresponding handle to a process attachment cannot be found and an attachment path for
			// the current model is already defined, then attempt to locate the corresponding process attachment 
			if ((fProcessAttachmentHandle == null) && (fAttachmentPath != null)) {
				fProcessAttachmentHandle = findProcessAttachment(fAttachmentPath);
			}

			// A corresponding ProcessAttachmentHandle has been successfully determined
			if (fProcessAttachmentHandle != null) {
				IContent content = this.fProcessAttachmentsWorkingCopy.getContent(fProcessAttachmentHandle);
				// Forcing a repository load sets the local file to null, so the branch below
				// retrieves the stored content even when a local copy exists.
				fLocalFile = alwaysLoadScriptFromRepository ? null : this.fProcessAttachmentsWorkingCopy.getLocalFile(this.fProcessAttachmentHandle);

				if (fLocalFile != null) {
					fScript = readScriptFromLocalFile();
					if (content == null) {
						// The attachment has no stored content yet, so a fresh temp file replaces
						// the local file; the script just read stays in memory, and the next write
						// goes to the temp file instead of the working copy's file.
						fLocalFile = File.createTempFile("updatedScriptContents", JAVASCRIPT_EXTENSION); //$NON-NLS-1$
						fLocalFile.deleteOnExit();
					}
				}
				else if (content != null) {
					ITeamRepository repository = (ITeamRepository) this.fProcessAttachmentHandle.getOrigin();
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					repository.contentManager().retrieveContent(content, outputStream, progressMonitor);
					String contentCharset = content.getCharacterEncoding();
					// An unknown or unsupported declared charset falls back to UTF-8 instead of
					// letting toString throw.
					if ((contentCharset != null) && Charset.isSupported(contentCharset)) {
						fScript = outputStream.toString(contentCharset);
					}
					else {
						fScript = outputStream.toString("UTF-8"); //$NON-NLS-1$
					}
				}

				// When the script came from the repository, the class name is taken from its
				// dojo.provide line and overrides the value read from the configuration.
				fClassName = alwaysLoadScriptFromRepository ? extractClassNameFromScript() : fClassName;
			}
			// The attachment path is defined, but it does not correspond to an existing process attachment
			else if (fAttachmentPath != null) {
				// A configured path with no matching attachment leaves the script null and clears
				// the class name, so nothing stale is shown.
				fClassName = null;
			}
		}
		finally {
			// done() is called even when the read throws, so the caller's monitor is always
			// finished.
			if (progressMonitor != null) {
				progressMonitor.done();
			}
		}
	}

	/**
	 * Returns the attachment path property value, if it has a valid path in the current, inner-most scope
	 * in which the property is defined, otherwise the fallback, outer-scoped attachment path.
	 * 
	 * @return The most valid attachment path in the case where the it has been specified at the instance
	 * scope for this model, otherwise, if a fallback path has been specified, then this is returned.
	 * A {@code null} string is returned otherwise.
	 */
	private String getValidAttachmentPath() {
		// The model's own path is preferred. The fallback is used only when the own path is null,
		// has the wrong prefix, or belongs to another attachment.
		if ((fAttachmentPath != null) && isAttachmentPathValid(fAttachmentPath)) {
			return fAttachmentPath;
		}

		if ((fFallbackAttachmentPath != null) && isAttachmentPathValid(fFallbackAttachmentPath)) {
			return fFallbackAttachmentPath;
		}

		return null;
	}

	/**
	 * Writes this model instance, in-memory value provider data, to the process spec stored inside the corresponding
	 * process attachment
	 * 
	 * @throws IOException If a file IO error occurs when reading the script contents from the process attachment
	 */
	public void writeToProcessSpec() throws IOException {
		String path = getValidAttachmentPath();
		if (null != path) {
			// The valid path is computed a second time here; both calls give the same value unless
			// the model changes in between.
			writeToProcessSpecWithAttachmentPath(getValidAttachmentPath());
		}
		// we cannot write anything, because either the attachment path or the fallback attachment path
		// could not provide us with a valid (non-duplicate) path
	}
	
	/**
	 * Writes this model instance, in-memory value provider data, with the specified attachment path
	 * to the process spec stored inside the corresponding process attachment.
	 * 
	 * @param attachmentPath Attachment path to write an attachment to.
	 * 
	 * @throws IOException If a file IO error occurs when reading the script contents from the process attachment
	 */
	private void writeToProcessSpecWithAttachmentPath(String attachmentPath) throws IOException {
		if (attachmentPath == null || this.fProcessAttachmentsWorkingCopy == null || this.fProcessAttachmentsWorkingCopy.isDisposed()) {
			// This is an internal error
			throw new IllegalArgumentException("Attachment path and fProcessAttachmentsWorkingCopy cannot be null or disposed."); //$NON-NLS-1$
		}

		// First, write any changed attachment contents out to the local file
		writeContentToLocalFile();

		// Update the configuration to reflect the state of the view
		Configuration scriptCfg = this.fConfiguration.createChild("script"); //$NON-NLS-1$
		scriptCfg.setString("class", this.fClassName); //$NON-NLS-1$
		scriptCfg.setString(CONFIGURATION_PATH, attachmentPath);

		// A model renamed since the last markClean() finds its attachment by the stored path, so
		// the existing attachment is renamed in place instead of a second one being created.
		if ((this.fProcessAttachmentHandle == null) && (fStoredAttachmentPath != null)) {
			fProcessAttachmentHandle = findProcessAttachment(fStoredAttachmentPath);
		}

		// Create the attachment if none exists yet, otherwise update the existing one
		if (this.fProcessAttachmentHandle == null) {
			this.fProcessAttachmentsWorkingCopy.createAttachment(attachmentPath, this.fLocalFile, APPLICATION_JAVASCRIPT, UTF8);
			// The handle is looked up again after creation, so later uniqueness checks treat this
			// path as the model's own.
			this.fProcessAttachmentHandle = findProcessAttachment(attachmentPath);
		}
		else {
			this.fProcessAttachmentsWorkingCopy.updateAttachmentProperties(this.fProcessAttachmentHandle, attachmentPath, this.fLocalFile);
		}
	}

	/**
	 * Reads in the content of the file referenced by {@code fLocalFile} or throws an IllegalStateException
	 * in the case where no local file has been set.
	 * 
	 * @throws IOException If a file IO error occurs when reading the script contents
	 * @throws IllegalStateException If there is no local file to be read in.
	 * @return The script contents of {@code fLocalFile}
	 */
	private String readScriptFromLocalFile() throws IOException {
		if (this.fLocalFile == null) {
			throw new IllegalStateException("Should not be calling this method before a file is actually generated by a call to ScriptProviderModel#storeScriptContentToLocalFile()"); //$NON-NLS-1$
		}

		return readAsStringFromFile(this.fLocalFile);
	}

	/**
	 * Stores the current value of {@code fScript} to either the 
	 * local file corresponding to this model or generates a new
	 * temporary file containing the local content.
	 * 
	 * @throws IOException If a file IO error occurs when writing the script contents
	 */
	private void writeContentToLocalFile() throws IOException {
		if (this.fLocalFile == null) {
			// A temp file is created on first write and reused by later writes. It is deleted when
			// the JVM exits.
			this.fLocalFile = File.createTempFile("updatedScriptContents", JAVASCRIPT_EXTENSION); //$NON-NLS-1$
			this.fLocalFile.deleteOnExit();
		}

		// A null script is written as an empty file, so an attachment always has a backing file.
		writeAsStringToFile(this.fLocalFile, (this.fScript == null) ? "" : this.fScript); //$NON-NLS-1$
	}

	/**
	 * Verifies whether the specified attachment path is valid based on the model specific criteria.
	 * For script providers, this translates to:
	 * <ul>
	 * <li>Non-null
	 * <li>Starts with "/workitem/scripts/common/" and is longer than that prefix
	 * <li>If the path exists in the process spec then, it ensures the current process attachment referenced by the path
	 * is the same as that which is represented by this model (i.e. audits/guarentees uniqueness more or less)
	 * 
	 * @param path Attachment path to validate.
	 * @return true or false
	 */
	public boolean isAttachmentPathValid(String path) {
		if (isAttachmentPathPrefixValid(path) && isAttachmentPathUnique(path)) {
			return true;
		}
		return false;
	}

	/**
	 * Determines whether the specified attachment path has an appropriate prefix, such as "/workitem/scripts/common"
	 * 
	 * @param path Attachment path to validate.
	 * @return true or false
	 */
	public boolean isAttachmentPathPrefixValid(String path) {
		// The entered attachment path must:
		// 1. begin with /workitem/scripts/common/
		// 2. be followed by 1 or more characters
		if ((path == null) || !path.startsWith("/workitem/scripts/common/") || (path.length() <= "/workitem/scripts/common/".length())) { //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Determines if the attachment path imposed on this model instance is a unique attachment path in
	 * the team repository process spec.  Uniqueness implies that the same configuration is being kept
	 * in the process spec.
	 * 
	 * In order to determine this, the attachment is only considered unique if no attachment can be
	 * found for the current state of the model that has the same attachment path, or the specified
	 * attachment path is the current attachment path that the model already references.
	 *  
	 * @param path Attachment path to validate.
	 * @return true or false
	 */
	public boolean isAttachmentPathUnique(String path) {
		IProcessAttachmentHandle otherExisting = findProcessAttachment(path);
		// A path is unique if no attachment has it, or if the only match is the attachment this
		// model already holds. A null path is never unique.
		if (path == null || (otherExisting != null && !(fProcessAttachmentHandle != null && path.equals(fProcessAttachmentsWorkingCopy.getPath(fProcessAttachmentHandle))))) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Test to ensure the specified class name is a unique name in the current value provider configuration.
	 * Unique implies that the same configuration is being kept in the process spec.
	 * 
	 * This method considers all model instances of file based providers of the owning process configuration, 
	 * thereby ensuring the class name can only be used once per project area process spec.  In this method
	 * we attempt to determine if other instances are considered as being the same by comparing their
	 * attachment paths.  These should be unique based on the verification in
	 * {@link #isAttachmentPathUnique(String)}.  Thus,  making uniqueness
	 * implicitly guaranteed in the process specification.
	 * 
	 * @return true or false
	 */
	public boolean isClassNameUnique() {
		String modelId = this.fConfiguration.getString("id"); //$NON-NLS-1$
		String modelPath = getValidAttachmentPath();

		// A null class name is never reported as a duplicate.
		if (fClassName != null) {
			for (List<Configuration> otherCfgList : this.fAllConfigurations.values()) {
				for (Configuration otherCfg : otherCfgList) {
					Configuration otherScriptCfg = otherCfg.getChild("script"); //$NON-NLS-1$
					if (otherScriptCfg != null) {
						String otherClassName = otherScriptCfg.getString("class"); //$NON-NLS-1$
						String otherPath = otherScriptCfg.getString(CONFIGURATION_PATH);
						String otherId = otherCfg.getString("id"); //$NON-NLS-1$

						// Assumption is that if other attachment paths match, then they are in fact, more or less, implicitly the same class.
						// If other attachment paths do not match, then they we consider the two configurations to be distinct.
						// The fact that the ids are also distinct is irrelevant in this case.  Introduce the stronger notion first, and
						// measure the weaker one in the case where the stronger is not sufficient for distinctness
						if ((otherId != null) && !otherId.equals(modelId) && (otherClassName != null) && otherClassName.trim().equals(fClassName.trim())
								&& ((otherPath == null) || !otherPath.equals(modelPath))) {
							return false;
						}
					}
				}
			}
		}

		return true;
	}

	/**
	 * Marks the model state as being clean by saving the current state of the model as being stored (i.e. saved).
	 */
	public void markClean() {
		this.fStoredScript = this.fScript;
		this.fStoredAttachmentPath = this.fAttachmentPath;
		this.fStoredClassName = this.fClassName;
	}

	/**
	 * Indicates whether the state of the model differs from its stored, or saved, state.
	 * 
	 * @return true or false.
	 */
	public boolean isDirty() {
		// Null current values never count as changes, so a property that was cleared after
		// markClean() does not make the model dirty.
		if (((fAttachmentPath != null) && !fAttachmentPath.equals(fStoredAttachmentPath)) || ((fScript != null) && !fScript.equals(fStoredScript)) || ((fClassName != null) && !fClassName.equals(fStoredClassName))) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Finds a handle of a process attachment in the current process attachment working copy which
	 * corresponds to the specified attachment path.
	 * 
	 * @param attachmentPath Attachment path whose corresponding handle it is to locate
	 * @return The handle of the corresponding process attachment, or {@code null} if none matches
	 */
	private IProcessAttachmentHandle findProcessAttachment(String attachmentPath) {
		// A disposed or missing working copy, or a null path, gives null, which the callers read
		// as "no attachment".
		if ((this.fProcessAttachmentsWorkingCopy == null) || this.fProcessAttachmentsWorkingCopy.isDisposed() || (attachmentPath == null)) {
			return null;
		}

		IProcessAttachmentHandle[] attachments = this.fProcessAttachmentsWorkingCopy.getAttachments();
		for (IProcessAttachmentHandle handle : attachments) {
			if (attachmentPath.equals(this.fProcessAttachmentsWorkingCopy.getPath(handle))) {
				return handle;
			}
		}

		// No process attachment matches the attachment path
		return null;
	}

	/**
	 * Sanitizes the proposed name by removing any invalid characters from the body and converting all whitespace to hyphen '-'
	 * characters.
	 * 
	 * @param unsafeString The String to be sanitized
	 * @return The sanitized String
	 */
	protected String sanitizeForFilename(String unsafeString) {
		// Only allow the following patterns through the filter:
		// 1. any combination of
		// 1. whitespace characters (spaces, newlines, etc)
		// 2. upper or lower alpha characters
		// 3. numbers
		// 4. the - and _ characters
		Matcher matcher = INVALID_PATH_CHARACTERS_PATTERN.matcher(unsafeString);
		// Invalid characters are removed before trimming and lowercasing, so whitespace left next
		// to removed characters is trimmed too. Example: "My Script!" becomes "my script".
		String result = matcher.replaceAll("").trim().toLowerCase(); //$NON-NLS-1$

		// Replace all whitespace characters with '-'
		matcher = WHITESPACE_PATTERN.matcher(result);
		// Each run of whitespace becomes one hyphen, so "a  b" becomes "a-b".
		result = matcher.replaceAll("-"); //$NON-NLS-1$

		return result;
	}

	/**
	 * Autogenerates a new valid attachment path based on the desired name parameter.  The exact rules and procedure
	 * for determining the attachment path are:
	 * <par>
	 * First, begin by sanitizing the name proposed by removing any invalid characters and converting all
	 * whitespace characters to hyphen characters '-'.
	 * <p>
	 * Next, remove any leading '-' hypen characters and concatenate this sanitized filename to "/workitem/scripts/common/".
	 * Use the file extension ".js" with the filename.
	 * <p>
	 * Lastly, check the filename for reservations. If the sanitized filename is empty or reserved, then append a hyphen
	 * followed by an integer postfix to the sanitized filename and repeat the attachment path creation process until it
	 * is no longer reserved.
	 * 
	 * @param desiredName Proposed name used as the basis for determining the attachment path
	 * @return A valid attachment path.
	 */
	protected String autogenerateAttachmentPath(String desiredName) {
		// Here we will take the desired name and sanitize it, by removing its offending characters.
		// Initially scope as an empty-string
		desiredName = (desiredName != null && desiredName.trim().length() > 0) ? desiredName : ""; //$NON-NLS-1$
		String prefix = "/workitem/scripts/common/"; //$NON-NLS-1$
		int suffix = 0;

		// Ask a sanitizer to convert the proposed name to a safe, usable-format where:
		// - the name is only entirely lower-case
		// - there are no invalid characters
		// - the entire name is trimmed of whitespace and that any whitespace converted to hyphens to allow for spaces in the name
		String sanitizedName = sanitizeForFilename(desiredName);
		Matcher matcher = BEGINSWITH_MINUS_PATTERN.matcher(sanitizedName);
		// Leading hyphens are removed so the file name never starts with '-'. Example: " -My
		// Script!" gives "my-script".
		sanitizedName = matcher.replaceAll(""); //$NON-NLS-1$
		String baseName = sanitizedName;

		// The expected output is in the format of: prefix + filename-base + '.' + extension.
		String newAttachmentPath = prefix + baseName + JAVASCRIPT_EXTENSION;
		// An empty sanitized name forces at least one pass of the loop, so the path gets a numeric
		// base such as "1.js" instead of a bare ".js".
		boolean handleEmptyName = sanitizedName.isEmpty();

		// The suffix goes up until the path is unique. Example: if "my-script.js" is taken,
		// "my-script-1.js" is tried next, then "my-script-2.js".
		while (handleEmptyName || !isAttachmentPathUnique(newAttachmentPath)) {
			handleEmptyName = false;
			// Proposed name is empty or the path is already in use by a process attachment
			suffix++;
			baseName = sanitizedName + "-" + suffix; //$NON-NLS-1$
			matcher = BEGINSWITH_MINUS_PATTERN.matcher(baseName);
			// With an empty sanitized name the base is "-1"; removing the leading hyphens gives
			// "1".
			baseName = matcher.replaceAll(""); //$NON-NLS-1$

			// Build the next proposed attachment path
			newAttachmentPath = prefix + baseName + JAVASCRIPT_EXTENSION;
		}

		return newAttachmentPath;
	}

	/**
	 * Extracts the class name that is defined in the current value of the model script content.
	 * This is a convenience operation allowing for such a value to appear in more than one location
	 * in the model and presentation state of the view.
	 * 
	 * @return The class name extracted from script content
	 */
	private String extractClassNameFromScript() {
		String className = ""; //$NON-NLS-1$
		if (this.fScript != null) {
			// Scan the script line by line for the first dojo.provide declaration
			Scanner scanner = new Scanner(this.fScript);
			// Only the first line with a dojo.provide match counts. With no match, or a null
			// script, the result is an empty string, never null.
			while (scanner.hasNextLine()) {
				String line = scanner.nextLine();
				Matcher matcher = DOJO_PROVIDE_PATTERN.matcher(line);
				if (matcher.find()) {
					className = matcher.group(1);
					break;
				}
			}
		}
		return className;
	}

	/**
	 * Reads in the contents of the default/example script that is to appear by default when an attribute
	 * value provider instance of this type is added to the process attribute model
	 * 
	 * @return The example script contents
	 * @throws IOException if a file IO error occurs while reading in the default file
	 */
	private String readAsStringFromExampleFile() throws IOException {
		// The example file is chosen by the configuration's element name, in the form
		// "/docs/sample-<element>.js" inside the workitem UI bundle.
		URL installURL = Platform.getBundle("com.ibm.team.workitem.ide.ui").getEntry("/docs/sample-" + this.fConfiguration.getElementName() + JAVASCRIPT_EXTENSION); //$NON-NLS-1$ //$NON-NLS-2$
		// toFileURL extracts the bundle entry to the file system if needed, so that it can be
		// opened as a File.
		URL localURL = FileLocator.toFileURL(installURL);
		return readAsStringFromFile(new File(localURL.getFile()));
	}

	/**
	 * Convenience method that reads all current content of the specified file as a String
	 * 
	 * @param file The file from which to read in this content as a String
	 * @return The contents of the file as a String.
	 * @throws IOException if a file IO error occurs while reading in the default file
	 */
	private String readAsStringFromFile(File file) throws IOException {
		Reader in = null;
		Writer out = new StringWriter();

		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF8));
			StreamUtils.copyStream(in, out);
		}
		finally {
			StreamUtils.silentClose(in);
			StreamUtils.silentClose(out);
		}

		String result = out.toString();
		return (result == null) ? "" : result; //$NON-NLS-1$
	}

	/**
	 * Convenience method that writes out the specified content to a file location
	 * 
	 * @param file The file to which this state is to be written out to
	 * @param outString The String contents to write out to the model
	 * @throws IOException if a file IO error occurs while writing in the default file
	 */
	private void writeAsStringToFile(File file, String outString) throws IOException {
		Reader in = new StringReader(outString);
		Writer out = null;
		try {
			// Files are written as UTF-8, matching the encoding passed to createAttachment.
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), UTF8));
			StreamUtils.copyStream(in, out);
		}
		finally {
			StreamUtils.silentClose(in);
			StreamUtils.silentClose(out);
		}
	}

}
