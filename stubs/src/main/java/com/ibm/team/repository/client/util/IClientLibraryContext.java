// Stand-in for the team platform's client library context (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.client.util;

public interface IClientLibraryContext {
    public interface IServiceRunnable<T> {
    }
}
