/*
 * Builds a new kernel-created target list holding the given list's destinations inserted in order,
 * then sets its origin. A null argument throws NullPointerException with the message "$receiver".
 */
package com.rentatec.navigator_select.hmi;

import com.rentatec.nk.iface.NK_ITargetList;

import java.util.Objects;

public final class TargetListUtilKt {
	public static final NK_ITargetList copyTargetList( NK_ITargetList $receiver ) {
		Objects.requireNonNull( $receiver, "$receiver" );
		NK_ITargetList newTl = NaviApp.instance().getKernel().createTargetList();
		for( int i = 0; i < $receiver.getCount(); i++ ) {
			newTl.insertTarget( i, $receiver.getTarget( i ) );
		}
		newTl.setOrigin( $receiver.getOrigin() );
		Objects.requireNonNull( newTl, "newTl" );
		return newTl;
	}

}
