package com.rentatec.nk.iface;

/** Kind of a branch in a schematic view of a junction. */
public enum NK_BranchType {
	BRANCH_TARGET,
	BRANCH_ALLOWED,
	BRANCH_FORBIDDEN
}
