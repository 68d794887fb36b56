/*
 * Provides the "Import..." popup menu item, which imports PluginConfig files from a directory the
 * user picks. A background Job walks the directory and its subfolders and collects every file that
 * parses as a PluginConfig, keyed by absolute path. Meanwhile the UI thread stays in a loop that
 * dispatches events until the job's done listener increments the shared Counter. After that, an
 * optional metadata.xml is read from the chosen directory. An ImportDialog then opens with the
 * collected configs, but only when at least one was found and the first selected entry is a
 * RootNode. One shared instance is handed out through get().
 */
package com.velvilia.gui.views.repositoryexplorer.isonpopupitem;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.popupmenu.items.IsonMultiPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.multientries.IsonPopupItemEntries;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.views.repositoryexplorer.RootNode;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.gui.wizards.imports.ImportDialog;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.webclients.ison.Counter;
import com.velvilia.pubserver.webservice.init.ConfigData;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportConfigItem extends IsonMultiPopupItem<IsonItem, IsonInfo> {
    final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	/**
	 * The single instance returned by get().
	 */
	private static final ImportConfigItem instance = new ImportConfigItem();
	
	@Override
	public String getLabel() {
		return "Import...";
	}

	@Override
	public int getPosition() {
		return 2;
	}
	
	public static ImportConfigItem get(){
		return instance;
	}

    @Override
    protected boolean isEnabled(IsonPopupItemEntry<IsonItem, IsonInfo> entry) {
        // The item is enabled for every entry, whatever is selected.
        return true;
    }
     
    /**
     * Imports the PluginConfig files found in a selected directory and its subfolders.
     */
    @Override
    protected void executeAction(IsonTree isonTree, IsonPopupItemEntries<IsonItem, IsonInfo> entries) {
    	// Filled by the job thread, and read on the UI thread only after the wait loop sees the
    	// counter reach its maximum.
    	final HashMap<String, PluginConfig> fileslist = new HashMap<>();    	
    	// The done listener increments this counter once the job ends. The loop below polls
    	// isMaxCountReached and dispatches UI events while it waits until then.
    	final Counter counter = new Counter("XXX", 1);
    	final DirectoryDialog dialog = new DirectoryDialog (EclipseGetters.getShell());
    	dialog.setText ("Select directory to import");
    	final String dirName = dialog.open ();
    	// A cancelled dialog returns null, so the action ends with no message.
    	if (dirName != null && !dirName.isEmpty()) {
    		final File dir = new File(dirName); 
    		if (dir != null && dir.isDirectory())  {
    			Job job = new Job("Analyzing folder") {
    				 
                    @Override
                    protected IStatus run(IProgressMonitor monitor) {
                        monitor.beginTask("Searching PluginConfig files...", IProgressMonitor.UNKNOWN);

                        // The map is never null here, so the null test never holds; an empty map
                        // means nothing parsed as a PluginConfig.
                        checkRecursive(dir,fileslist);
                        if (fileslist == null || fileslist.isEmpty()) {
                            IsonDialogs.showInformation("Import is not possible", "\""+dirName+"\" and subfolders has no any pluginConfig files");
                            monitor.done();
                            // Returning CANCEL_STATUS still fires the done listener, so the wait
                            // loop ends, and the empty map also stops the ImportDialog from
                            // opening later.
                            return Status.CANCEL_STATUS;
                        }

                        monitor.done();
                        return Status.OK_STATUS;
                    }
                };
                 
                job.addJobChangeListener(new IJobChangeListener() {
                     
                    public void sleeping(IJobChangeEvent event) {
                    }
                     
                    public void scheduled(IJobChangeEvent event) {
                    }
                     
                    public void running(IJobChangeEvent event) {
                    }
                     
                    public void done(IJobChangeEvent event) {
                        // done runs for every job result, which is what lets the wait loop below
                        // end.
                        counter.increment();                        
                    }
                     
                    public void awake(IJobChangeEvent event) {
                    }
                     
                    public void aboutToRun(IJobChangeEvent event) {
                    }
                });
                 
                // This shows the progress indicator
                IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
                progressService.showInDialog(EclipseGetters.getShell(), job);
                // The progress dialog is attached before the job is scheduled, so it can follow
                // the job from the start.
                job.schedule();
                //wait until job is finished
                final Display display = Display.getCurrent();
                while(!counter.isMaxCountReached()) {
                    // readAndDispatch returns true while UI events are pending, so the loop keeps
                    // dispatching and only sleeps 100 ms when the queue is empty. If
                    // Display.getCurrent() is null (not a UI thread), it only sleeps.
                    if (display != null && display.readAndDispatch()) {
                        continue;
                    }
                    try
                    {
                        Thread.sleep(100);
                    } catch (InterruptedException e)
                    {
                        // An interrupt is only logged, and the loop keeps waiting for the counter.
                        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                    }
                }
    		

    			
    			String xmlMeta = "";
    			// Only a metadata.xml directly in the chosen directory is read, not one in a
    			// subfolder; without one, the empty string is passed on.
    			final File f = new File (dir.getAbsolutePath()+ "/metadata.xml");
    			if (f.exists() ) {
    				//read metadata
    				try {
						xmlMeta = this.readFile(f.getAbsolutePath());
					} catch (IOException e) {
                        // On a read failure, xmlMeta keeps its empty value.
                        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);					}
    					
    			}   			
    		
		
				// Only the first selected entry is checked.
				final IsonItem isonItem = entries.get(0).isonItem;
				if (isonItem instanceof RootNode) {
					final RootNode rn = (RootNode) isonItem;
					
					if (fileslist != null && !fileslist.isEmpty() ) {
						final ImportDialog d = new ImportDialog(EclipseGetters.getShell(),fileslist,xmlMeta,rn.getEclipseProjectName(),dir.getAbsolutePath());
						d.open();
					}
				}
			}
		}
    }
    
    /**
     * Walks the tree depth-first, recursing into subdirectories and trying to parse every regular
     * file. A null listFiles result, as for an unreadable directory, is skipped without a message.
     */
    private void checkRecursive(final File dir,final HashMap<String, PluginConfig> result) {
    	if (dir != null && dir.exists()) {
    		if (dir.isDirectory())  {
    			final File[] sublist = dir.listFiles();
    			if (sublist != null && sublist.length > 0) {
    				for (final File f : sublist) {
    					if (f != null && f.exists()) {
    						if (f.isDirectory()) {
    							checkRecursive(f,result);
    						}
    						else if(f.isFile())
    						{
    							// Files that are not PluginConfig XML give null and are left out.
    							final PluginConfig config = getConfigFile(f);
    							if( null != config )
    							{
    								result.put(f.getAbsolutePath(), config);
    							}
    						}
    					}
    				}
    			}
    		}
    	}
    }
    
    /**
     * Returns null for an empty or unreadable file and for any parse failure. A read failure also
     * shows an error dialog, but a parse failure does not.
     */
    private PluginConfig getConfigFile(final File file) {
    	
    	String xml = "";
    	
		try {
			xml =this.readFile(file.getAbsolutePath());
		} catch (IOException e) {
			IsonDialogs.showError("Error", "Error when read file: " + file.getAbsolutePath());
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);		}
		
		try {
			if (xml.isEmpty()) {
				return null;
			}
			
			final PluginConfig config = PluginConfig.fromXML(xml,ConfigData.class);
			
			if (config == null) {
				return null;
			} else {
				return config;
			}
		} catch (Exception e) {
			return null;
		}
    }
    
    /**
     * Reads with FileReader's default charset and appends the platform line separator after every
     * line, including the last. For example, a file holding "a" CRLF "b" becomes "a", ls, "b", ls.
     * An empty file gives "".
     */
    private String readFile(final String file) throws IOException {
        String content = null;
        try( BufferedReader reader = new BufferedReader(new FileReader (file))) {
            String line = null;
            final StringBuilder stringBuilder = new StringBuilder();
            final String ls = System.getProperty("line.separator");

            while((line = reader.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append(ls);
            }
            content = stringBuilder.toString();
        }
        return content;
  }

	@Override
	public String getImage() {
		return "icons/import.gif";
	}

	@Override
	public IsonPopupItemCategory getCategory() {
		return IsonPopupItemCategory.DELETE_EXPORT;
	}

}
