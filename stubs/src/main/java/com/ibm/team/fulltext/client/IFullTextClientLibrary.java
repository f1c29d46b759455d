// Stand-in for the team platform's full text client library (not served by any registry): only what this plug-in calls.
package com.ibm.team.fulltext.client;

public interface IFullTextClientLibrary {
}
