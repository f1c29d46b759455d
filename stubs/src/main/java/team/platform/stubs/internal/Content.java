// Stand-in for the team platform's stored content (of attachments and process attachments): the bytes and their type.
package team.platform.stubs.internal;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.UUID;

public class Content implements IContent {

	private final UUID fContentId = UUID.generate();
	private final byte[] fBytes;
	private final String fContentType;
	private final String fCharacterEncoding;

	public Content(byte[] bytes, String contentType, String characterEncoding) {
		fBytes = bytes.clone();
		fContentType = contentType;
		fCharacterEncoding = characterEncoding;
	}

	public UUID getContentId() {
		return fContentId;
	}

	public String getContentType() {
		return fContentType;
	}

	public String getCharacterEncoding() {
		return fCharacterEncoding;
	}

	public long getRawLength() {
		return fBytes.length;
	}

	public long getEstimatedConvertedLength() {
		return fBytes.length;
	}

	public byte[] getBytes() {
		return fBytes.clone();
	}
}
