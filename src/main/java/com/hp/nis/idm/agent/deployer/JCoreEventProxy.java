package com.hp.nis.idm.agent.deployer;

/**
 * Proxy for framework events. Monsoon only declares a field of this type.
 */
public class JCoreEventProxy {
}
