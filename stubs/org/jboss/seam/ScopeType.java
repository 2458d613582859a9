// A stand-in for JBoss Seam 2 (no registry reachable here serves Seam), written from its callers;
// the host program in stubs/seamhost plays the container.
package org.jboss.seam;

public enum ScopeType {
    /**
     * Seam has more scopes, such as CONVERSATION.
     */
    EVENT, SESSION
}
