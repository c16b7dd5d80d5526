/*
 * Audio listener type; AudioEventListener implements it, returning false from synchronize.
 */
package com.rentatec.nk.iface;

public interface NK_IAudioListener extends NK_IListenerBase {
}
