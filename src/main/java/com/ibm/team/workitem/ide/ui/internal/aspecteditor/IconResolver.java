/*
 * A job that asks the work item client to fetch a remote icon URL, then runs a callback only if a
 * cached local copy of that URL exists. The background step logs resolve failures instead of
 * throwing. The UI step therefore checks the image cache itself rather than relying on the
 * background outcome.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.internal.WorkItemClient;
import com.ibm.team.workitem.client.internal.util.RemoteImages;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Resolves a remote icon in the background and runs the callback once it is available locally
 */
public class IconResolver extends UIUpdaterJob {
	private final ITeamRepository fRepository;
	private final URL fRemoteURL;
	private final Runnable fCallback;
	
	public IconResolver(ITeamRepository repository, URL remoteURL, Runnable callback) {
		super(Messages.IconResolver_RESOLVING_ICONS);
		// Repository and URL are required, but the callback may be null, in which case the job
		// only resolves.
		Assert.isNotNull(repository);
		Assert.isNotNull(remoteURL);
		fRemoteURL = remoteURL;
		fRepository = repository;
		fCallback = callback;
	}

	@Override
	public IStatus runInBackground(IProgressMonitor monitor) {
		// The client library is cast to the internal WorkItemClient class because resolveURL is
		// called on that class.
		WorkItemClient client = (WorkItemClient) fRepository.getClientLibrary(IWorkItemClient.class);
		try {
			client.resolveURL(fRemoteURL, monitor);
		} catch (TeamRepositoryException e) {
			WorkItemIDEUIPlugin.getDefault().log(NLS.bind("Unable to resolve icon: {0}", fRemoteURL.toExternalForm()), e); //$NON-NLS-1$
		}
		return super.runInBackground(monitor);
	}

	@Override
	public IStatus runInUI(IProgressMonitor monitor) {
		// The callback runs only when the icon is cached, so a failed or empty resolve never
		// triggers a refresh.
		if (fCallback != null && isLocallyAvailable()) 
			fCallback.run();
		return super.runInUI(monitor);
	}
	
	/**
	 * Any exception from converting or looking up the URL counts as "not available" and yields
	 * false.
	 */
	private boolean isLocallyAvailable() {
		try {
			if (RemoteImages.getCachedImageContentServiceURL(fRemoteURL.toURI()) != null)
				return true;
		} catch (MalformedURLException e) {
		} catch (URISyntaxException e) {
		}
		return false;
	}
}
