/*
 * Stand-in for the publishing server and its client (not served by any registry): the entity tree a connector proposes.
 */
package com.velvilia.pubserver.webservices.ison;

import java.util.ArrayList;
import java.util.List;

public class ProposedEntities {

	private final List<ProposedEntity> proposedEntity = new ArrayList<>();

	public List<ProposedEntity> getProposedEntity() {
		return proposedEntity;
	}
}
