/*
 * STAND-IN for the flinc ride-sharing SDK's ride offer (org.flinc.base.data), which no registry
 * serves. The flinc service can't be had, so no offer ever arrives; the type only carries one.
 */
package org.flinc.base.data;

public class FlincRideOffer {
}
