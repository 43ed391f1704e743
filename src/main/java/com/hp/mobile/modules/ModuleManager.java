package com.hp.mobile.modules;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;

import java.util.Stack;

/**
 * Keeps one slot per module id 1..5 plus a stack of callers, so a module can return to whoever
 * switched to it.
 */
public final class ModuleManager {
	private Module[] modules = null;
	
	private int currentModule;
	
	private Stack history = null;
	
	public ModuleManager()
	{
		// Slot index is id - 1, so ids must be 1..5; register does no range check of its own.
		modules = new Module[5];
		
		// -1 means no module has been switched to yet.
		this.currentModule = -1;
		
		history = new Stack();
	}
	
	public final void register(Module m)
	{
		if (modules[m.getModuleId() - 1] != null)
		{				
			modules[m.getModuleId() - 1] = null;	
		}
		// A second registration with the same id replaces the earlier module.
		modules[m.getModuleId() - 1] = m;		
	}
	
	public final void switchTo(int moduleId, int caller)
	{
		// The id is checked but the slot may still be null if that module was never registered.
		if (moduleId < 1 || moduleId > 5)
			throw new RuntimeException("No such module");
		
		//set the new current module id
		currentModule = moduleId;
		
		//save the caller by pushing it on the history stack
		if (caller != -1)
			history.push(modules[caller - 1]);
				
		//start the new module
		modules[moduleId - 1].start();
	}
	
	public final void setModuleState(int moduleId, int state)
	{
		if (moduleId < 1 || moduleId > 5)
			throw new RuntimeException("No such module");
		
		//set the state attribute to the module
		modules[moduleId - 1].setState(state);
	}
	
	public final void back()
	{
		// Throws EmptyStackException when no caller was pushed; the null check below comes after
		// getModuleId, so it cannot stop a null caller.
		final Module caller = (Module)history.pop();
		
		currentModule = caller.getModuleId();
		
		//start the caller module
		if (caller != null)
			caller.start();
	}
	
	public final Module getModule(int moduleId)
	{
		if (moduleId < 1 || moduleId > 5)
			throw new RuntimeException("No such module");
		
		return modules[moduleId - 1];
	}
	
	public final ModuleState getModuleState(int moduleId)
	{
		if (moduleId < 1 || moduleId > 5)
			throw new RuntimeException("No such module");
		
		return modules[moduleId - 1].getStateData();
	}
	
	/**
	 * Returns 0 when nothing is saved or the id is outside 1..5; a suffix that is not a number
	 * throws NumberFormatException.
	 */
	public final int loadSavedModule()
	{
		//retrieve the persisted app log
		String log = SnapfishPrints.storage.getString("applog");
		
		if(log != null)
		{
			//read in the last module id after the INTERRUPTED: code
			String subst = log.substring( log.indexOf(":") + 1, log.length());
			
			// For "INTERRUPTED:3" the text after the first colon is "3", giving 3.
			int value = Integer.parseInt(subst);
			
			//validate the read value
			if (value < 1 || value > 5)
				return 0;
			
			//return the interrupted module id
			return value;
		}
		else
		{
			return 0;
		}
	}
	
	public final boolean hasSavedModule()
	{		
		//retrieve the persisted app log
		String log = SnapfishPrints.storage.getString("applog");
		
		// True for any stored log, even one loadSavedModule would reject, so callers also check
		// for 0.
		if (log != null)
			return true;
		else
			return false;		
	}
	
	public final void saveInterruptedState(int state)
	{
		 // Writes the format loadSavedModule parses back, e.g. "INTERRUPTED:4".
		 SnapfishPrints.storage.putString("applog",
				"INTERRUPTED:" + state);
	}
	
	public final void clearSavedState()
	{
		 SnapfishPrints.storage.remove("applog");
	}

	public final int getCurrentModule()
	{
		return currentModule;
	}
	
	/**
	 * Forgets the current module and every saved caller, once the modules have been stopped.
	 */
	public final void stopAll()
	{
		currentModule = -1;
		history.removeAllElements();
	}
	
	public final void resetModules()
	{
		// Every slot must be registered, or this throws on the first null.
		for (int n = 0; n < modules.length; ++n)
			modules[n].reset();
	}

}
