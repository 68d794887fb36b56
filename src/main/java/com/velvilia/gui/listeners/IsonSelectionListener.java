/*
 * Registers a workbench shutdown listener the first time a selection change arrives; the selection
 * itself is only checked for emptiness. A static flag shared by every instance stops later calls
 * from registering the listener again.
 */
package com.velvilia.gui.listeners;

import java.lang.invoke.MethodHandles;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IsonSelectionListener implements ISelectionListener {
    
	 ISelection lastSelection = null;
	 
     static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
     
	private static boolean isWorkbenchShutdownListenerSet = false;
    
    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
       // Runs before the empty check, so the listener is registered even when the first selection
       // is empty.
       setWorkbenchShutdownListener();

       if(selection.isEmpty()) {
    	   return;
       }
    }
    
    private void setWorkbenchShutdownListener() {
    	if(!isWorkbenchShutdownListenerSet) {
	    	// The flag is set before the workbench calls, so if either of them throws, no later
	    	// selection retries the registration.
	    	isWorkbenchShutdownListenerSet = true;
	    	IWorkbench workbench = PlatformUI.getWorkbench();
	    	workbench.addWorkbenchListener(new IsonWorkbenchShutdownListener());
    	}
    }
    
    
}
