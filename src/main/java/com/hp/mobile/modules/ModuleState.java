package com.hp.mobile.modules;

/**
 * 
 * This interface defines an empty base interface that modules can reuse to
 * mark state information. 
 * 
 *
 */
public interface ModuleState {

}
