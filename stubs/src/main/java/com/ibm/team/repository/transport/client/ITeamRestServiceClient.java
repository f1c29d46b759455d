// Stand-in for the team platform's team rest service client (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.transport.client;

/** The repository's REST resources, addressed by location. */
public interface ITeamRestServiceClient {

    IRestClientConnection getConnection(com.ibm.team.repository.common.Location location);

    public interface IRestClientConnection {

        Response doGet() throws com.ibm.team.repository.common.TeamRepositoryException;

        void release();

        public interface Response {
            java.io.InputStream getResponseStream();
        }
    }
}
