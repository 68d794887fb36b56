/*
 * Stand-in for the publishing server's SDK (not served by any registry): the configuration of a deployment; only
 * its class name is used, as the type of its repository files.
 */
package com.velvilia.pubserver.plugin.deployment;

public class DeploymentConfiguration {
}
