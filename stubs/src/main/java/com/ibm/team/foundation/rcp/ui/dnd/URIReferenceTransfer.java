// Stand-in for the team platform's uri reference transfer (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.rcp.ui.dnd;

public class URIReferenceTransfer extends org.eclipse.swt.dnd.ByteArrayTransfer {

	// Stand-in: drags links (URIReference[]) as lines of name and URI.
	private static final String TYPE_NAME = "com.ibm.team.foundation.rcp.ui.dnd.URIReferenceTransfer"; //$NON-NLS-1$
	private static final int TYPE_ID = registerType(TYPE_NAME);
	private static final URIReferenceTransfer INSTANCE = new URIReferenceTransfer();

	public static URIReferenceTransfer getInstance() {
		return INSTANCE;
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	@Override
	protected void javaToNative(Object object, org.eclipse.swt.dnd.TransferData transferData) {
		StringBuilder text = new StringBuilder();
		for (com.ibm.team.foundation.common.URIReference reference : (com.ibm.team.foundation.common.URIReference[]) object)
			text.append(reference.getName().replace('\t', ' ').replace('\n', ' ')).append('\t').append(reference.getURI()).append('\n');
		super.javaToNative(text.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8), transferData);
	}

	@Override
	protected Object nativeToJava(org.eclipse.swt.dnd.TransferData transferData) {
		byte[] bytes = (byte[]) super.nativeToJava(transferData);
		if (bytes == null)
			return null;
		java.util.List<com.ibm.team.foundation.common.URIReference> result = new java.util.ArrayList<com.ibm.team.foundation.common.URIReference>();
		for (String line : new String(bytes, java.nio.charset.StandardCharsets.UTF_8).split("\n")) { //$NON-NLS-1$
			int tab = line.indexOf('\t');
			if (tab > 0)
				result.add(new com.ibm.team.foundation.common.URIReference(line.substring(0, tab), line.substring(0, tab), java.net.URI.create(line.substring(tab + 1))));
		}
		return result.toArray(new com.ibm.team.foundation.common.URIReference[result.size()]);
	}
}
