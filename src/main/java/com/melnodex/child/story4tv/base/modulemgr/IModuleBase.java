/*
 * Minimal lifecycle contract: an implementer supplies a no-argument init and release.
 */
package com.melnodex.child.story4tv.base.modulemgr;

public interface IModuleBase {
    public void init();
    public void release();
}
