// Stand-in for the team platform's content (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common;

public interface IContent {

	UUID getContentId();

	String getContentType();

	String getCharacterEncoding();

	long getRawLength();

	long getEstimatedConvertedLength();
}
