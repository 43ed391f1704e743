package com.hp.mobile.modules;

/**
 * Base for the five modules; state is a plain int that start interprets, set by ModuleManager
 * before switching.
 */
public abstract class Module {
	
	protected int moduleId;
	
	protected int state;
	
	public Module(int id)
	{
		moduleId = id;	
	}	
	
	/**
	 * Starts the module. 
	 * This is what is expected to happen:
	 * -switch between next main UI element based on state
	 */
	public abstract void start();
	
	public final int getModuleId()
	{
		return moduleId;
	}
	
	public final void setState(int state)
	{
		this.state = state;
	}
	
	/**
	 * Retrieves state data that must be shared between modules.
	 * The returned interface type must be known to the caller.
	 * @return Interface that defines what kind of information should be retrieved
	 */
	public abstract ModuleState getStateData();
	
	/**
	 * Called by ModuleManager to 
	 * reset all modules to defaults
	 */
	public abstract void reset();

}
