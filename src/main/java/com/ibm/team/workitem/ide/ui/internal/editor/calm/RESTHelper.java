package com.ibm.team.workitem.ide.ui.internal.editor.calm;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Reads resources of other tools over HTTP, such as the service documents that name their
 * pickers.
 */
public class RESTHelper {

    private RESTHelper() {
    }

    /**
     * Returns the body of the resource at the URL, asked for in the media type. A URL without a
     * scheme is taken relative to the repository. A status other than 2xx, or a failed connection,
     * throws with the error message; cancelling the monitor stops the wait.
     */
    public static String performGet(String url, String mediaType, String errorMessage, ITeamRepository repository, IProgressMonitor monitor) throws TeamRepositoryException {
        URI uri= URI.create(url);
        // A relative URL with no repository stays relative, and HttpRequest.newBuilder rejects a
        // URI without an http or https scheme.
        if (!uri.isAbsolute() && repository != null)
            uri= URI.create(repository.getRepositoryURI()).resolve(uri);
        HttpRequest request= HttpRequest.newBuilder(uri).header("Accept", mediaType).GET().build(); //$NON-NLS-1$
        // A new client for each call; NORMAL follows redirects except those from https to http.
        CompletableFuture<HttpResponse<String>> response= HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build()
                .sendAsync(request, HttpResponse.BodyHandlers.ofString());
        try {
            while (true) {
                if (monitor != null && monitor.isCanceled()) {
                    response.cancel(true);
                    throw new OperationCanceledException();
                }
                try {
                    // Waiting in 200 ms slices lets the monitor be checked about five times a
                    // second.
                    HttpResponse<String> result= response.get(200, TimeUnit.MILLISECONDS);
                    // For example, 404 / 100 = 4 throws, while 204 passes and returns an empty
                    // body.
                    if (result.statusCode() / 100 != 2)
                        throw new TeamRepositoryException(errorMessage + " (HTTP " + result.statusCode() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
                    return result.body();
                } catch (TimeoutException e) {
                    // still waiting
                }
            }
        } catch (ExecutionException e) {
            // Carries the cause of the failed send, not the ExecutionException that wraps it.
            throw new TeamRepositoryException(errorMessage, e.getCause());
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the wait cleared before reporting cancellation.
            Thread.currentThread().interrupt();
            throw new OperationCanceledException();
        }
    }
}
