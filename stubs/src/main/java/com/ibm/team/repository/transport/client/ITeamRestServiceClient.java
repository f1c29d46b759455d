// Stand-in for the team platform's team rest service client (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.transport.client;

public interface ITeamRestServiceClient {
    public interface IRestClientConnection {
        public interface Response {
        }
    }
}
