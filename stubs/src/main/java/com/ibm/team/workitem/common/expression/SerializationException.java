// Stand-in for the team platform's serialization exception (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.expression;

public class SerializationException extends java.lang.Exception {
    private static final long serialVersionUID = 1L;

    public SerializationException() {
    }

    public SerializationException(String message) {
        super(message);
    }
}
