/*
 * An Eclipse view that lists the document locks held on the server for one chosen project and lets
 * the user release selected ones. The combo is filled with the names of open projects in natural
 * order and is refilled when project events arrive on the event bus. The show button and the
 * my-locks check box both clear the table and start a background thread. That thread fetches every
 * lock under "/" and, for my-locks, keeps only those owned by the project's stored user name, then
 * posts the rows back to the UI thread. A shared updateCounter tags each request, so results from
 * an older request are dropped once a newer refresh or clear has happened.
 */
package com.velvilia.gui.views.lockedfiles;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.events.EventsUtil;
import com.velvilia.gui.Messages;
import com.velvilia.gui.popupmenu.predefineditems.UnlockItem;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.projectproperties.ProjectPropertyFile;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservices.ison.DocumentLockInfo;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.eclipse.Views;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.NaturalOrderComparator;
import com.velvilia.utils.swt.TableColumnResizer;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.part.ViewPart;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LockedFilesView extends ViewPart implements EventHandler {
	/**
	 * getInstance uses this ID to find the open instance of the view.
	 */
	public static final String			ID					= "com.velvilia.gui.views.lockedfiles.LockedFilesView"; //$NON-NLS-1$
	
	/**
	 * Stays null until createPartControl runs, so every method that touches the table relies on
	 * the part control already existing.
	 */
	private SortColumnTableViewer		lockedFilesTableViewer;
	
	/**
	 * Attached to the table but not set as its menu; the mouse listener shows it, and buildMenu
	 * recreates its items each time it opens.
	 */
	private Menu						menu;
	/**
	 * Its text is the project name passed to the server API and to ProjectPropertyFile, and
	 * compared in updateTable(String).
	 */
	public Combo						comboProjectName;
	/**
	 * Its selection state decides which loader updateTable runs.
	 */
	public Button								btnMyLocks;
	
	final static Logger					logger				= LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	/**
	 * Shows the part of the path after the last '/'. For example "/a/b/c.txt" gives "c.txt", and a
	 * path with no '/' is returned whole because lastIndexOf gives -1 and +1 makes it 0.
	 */
	private static final ColumnLabelProvider filePathProvider = new ColumnLabelProvider() {
        @Override
        public String getText(final Object element) {
            final DocumentLockInfo lockInfo = (DocumentLockInfo) element;
            
            final String repositoryPath = lockInfo.getRepositoryPath();
            return repositoryPath.substring(repositoryPath.lastIndexOf('/') + 1);
        }
    };
    
	private static final ColumnLabelProvider lockedByProvider = new ColumnLabelProvider() {
        @Override
        public String getText(final Object element) {
            final DocumentLockInfo lockInfo = (DocumentLockInfo) element;
            return lockInfo.getLockedBy();
        }
    };
    
	private static final ColumnLabelProvider lockedOnProvider = new ColumnLabelProvider() {
        @Override
        public String getText(final Object element) {
            final DocumentLockInfo lockInfo = (DocumentLockInfo) element;
            return lockInfo.getLockedOn();
        }
    };
    
	private static final ColumnLabelProvider revisionProvider = new ColumnLabelProvider() {
        @Override
        public String getText(final Object element) {
            final DocumentLockInfo lockInfo = (DocumentLockInfo) element;
            return lockInfo.getRevision();
        }
    };
    
	private static final ColumnLabelProvider remoteAddressProvider = new ColumnLabelProvider() {
        @Override
        public String getText(final Object element) {
            final DocumentLockInfo lockInfo = (DocumentLockInfo) element;
            return lockInfo.getRemoteAddress();
        }
    };
    
	/**
	 * Shows the path up to, but not including, the last '/': "/a/b/c.txt" gives "/a/b", and
	 * "/c.txt" gives "". UnlockFiles joins this column and the file-name column with '/' to
	 * rebuild the full path, so the two providers must split at the same place.
	 */
	private static final ColumnLabelProvider repositoryPathProvider = new ColumnLabelProvider() {
        @Override
        public String getText(final Object element) {
            final DocumentLockInfo lockInfo = (DocumentLockInfo) element;
            
            final String repositoryPath = lockInfo.getRepositoryPath();
            return repositoryPath.substring(0, repositoryPath.lastIndexOf('/'));
        }
    };
	/**
	 * Keeps track of all requested updates. It increases every time if some one updates the table.
	 */
	private volatile int 	updateCounter = 0;
	
	/**
	 * Subscribes to every project topic through a wildcard. handleEvent acts on three of them, and
	 * dispose unsubscribes.
	 */
	public LockedFilesView() {
		EventsUtil.getInstance().subscribe("TOPIC_ISONPROJECT/*", this);
	}
	
	@Override
	public void createPartControl(Composite parent) {
		// The four grid columns hold the label, the combo, the show button and the check box; the
		// table below spans all four.
		parent.setLayout(new GridLayout(4, false));
		
		Label lblProjectName = new Label(parent, SWT.NONE);
		lblProjectName.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblProjectName.setText(Messages.LockedFilesView_lblNewLabel_text);
		
		comboProjectName = new Combo(parent, SWT.READ_ONLY);
		comboProjectName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Button btnShowLockedFiles = new Button(parent, SWT.NONE);
		btnShowLockedFiles.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		btnShowLockedFiles.setText(Messages.LockedFilesView_btnShowLockedFiles_text);
		
		btnMyLocks = new Button(parent, SWT.CHECK);
		btnMyLocks.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		btnMyLocks.setText(Messages.MyLocks);
			
			
		lockedFilesTableViewer = new SortColumnTableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		lockedFilesTableViewer.setContentProvider(ArrayContentProvider.getInstance());
		
		lockedFilesTableViewer.getTable().setLinesVisible(true);
		Table lockedFilesTable = lockedFilesTableViewer.getTable();
		lockedFilesTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		// There is one fraction per column in creation order, and they add up to 1.0.
		new TableColumnResizer(lockedFilesTableViewer.getTable(), 0.2f, 0.1f, 0.1f, 0.1f, 0.15f, 0.35f);
	
		
		menu = new Menu(lockedFilesTable);
		this.menu.addMenuListener(new MenuListener() {
			@Override
			public void menuShown(MenuEvent e) {
				LockedFilesView.this.buildMenu();
			}
			
			@Override
			public void menuHidden(MenuEvent e) {
			}
		});
		lockedFilesTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent mouseEvent) {
				// SWT numbers the right mouse button 3, and only that button opens the menu.
				if (mouseEvent.button == 3) {// right-click
					LockedFilesView.this.menu.setVisible(true);
				}	
			}
		});
		
		// Column indexes follow creation order: file name 0, locked by 1, locked on 2,
		// revision 3, address 4, repository path 5.
		TableViewerColumn tcFileName = new TableViewerColumn(this.lockedFilesTableViewer, SWT.LEFT);
		tcFileName.setLabelProvider(filePathProvider);
		
        TableViewerColumn tcLockedBy = new TableViewerColumn(this.lockedFilesTableViewer, SWT.LEFT);
        tcLockedBy.setLabelProvider(lockedByProvider);
	
        TableViewerColumn tblclmnLockedOn = new TableViewerColumn(this.lockedFilesTableViewer, 0);
		tblclmnLockedOn.setLabelProvider(lockedOnProvider);
		tblclmnLockedOn.getColumn().setWidth(100);
        
		TableViewerColumn tcRevision = new TableViewerColumn(this.lockedFilesTableViewer, SWT.LEFT);
		tcRevision.setLabelProvider(revisionProvider);

		TableViewerColumn tcAdress = new TableViewerColumn(this.lockedFilesTableViewer, SWT.LEFT);
		tcAdress.setLabelProvider(remoteAddressProvider);

		TableViewerColumn tcRepositoryPath = new TableViewerColumn(this.lockedFilesTableViewer, SWT.NONE);
		tcRepositoryPath.setLabelProvider(repositoryPathProvider);
		tcRepositoryPath.getColumn().setWidth(100);
				
		
		tcLockedBy.getColumn().setText(Messages.LockedFilesView_tcLockedBy);
		tcLockedBy.getColumn().setWidth(100);
		tcFileName.getColumn().setText(Messages.LockedFilesView_tcFileName);
		tcRevision.getColumn().setText(Messages.Revision);
		tcAdress.getColumn().setText(Messages.LockedFilesView_tcAddress);
		tblclmnLockedOn.getColumn().setText(Messages.LockedFilesView_tcLockedOn);
		tcRepositoryPath.getColumn().setText(Messages.RepositoryPath);
		
		tcFileName.getColumn().setWidth(70);
		tcRevision.getColumn().setWidth(150);
		tcAdress.getColumn().setWidth(250);
		
		// Fills the combo the same way as updateComboProjectData, but with no table to clear yet.
		String[] sortedItems =  EclipseGetters.getOpenedIsonProjectNames().toArray(new String[0]);
		Arrays.sort(sortedItems, NaturalOrderComparator.getInstance());
		comboProjectName.setItems(sortedItems);
		
		btnShowLockedFiles.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				LockedFilesView.this.updateTable();
			}
			
		});
		
		btnMyLocks.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				LockedFilesView.this.updateTable();				
			}		
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
			}
		});
		
		lockedFilesTable.setHeaderVisible(true);
		
		this.lockedFilesTableViewer.addSortColumnListeners();
		
	}

	
	/**
	 * Updates the view_combo_ data.
	 */
	public void updateComboProjectData() {
		// Clearing comes first because the selected project may have been removed or changed, and
		// the old rows would then no longer match the combo.
		clearTableContent();
		String[] items = EclipseGetters.getOpenedIsonProjectNames().toArray(new String[0]);
		Arrays.sort(items, NaturalOrderComparator.getInstance());
		comboProjectName.setItems(items);
	}
	
	/**
	 * Clears the table content tableViewer without asking server.
	 */
	public void clearTableContent() {
		// Bumping the counter makes any fetch still in flight discard its result instead of
		// refilling the table that was just emptied.
		updateCounter++;
		lockedFilesTableViewer.getTable().removeAll();
	}
	
	/**
	 * Loads all locks of the selected project in a background thread and shows them in the table.
	 */
	private void updateTableContent() {
		// The counter is incremented before it is captured, so this request holds the newest
		// number. For example, with the counter at 4, updateTable clears (5) and loads (6), and
		// the thread keeps 6; another click before the result arrives moves the counter to 8, and
		// 6 no longer matches.
		updateCounter++;
		final int updateNumber = updateCounter;

		// The combo text is read here, on the UI thread, because SWT widgets may only be accessed
		// from that thread; the background thread uses only this copy.
		final String valueFromCobo = comboProjectName.getText();
		if (comboProjectName.getText() == null) {
			return;
		}
		
		// When no project is selected, nothing is fetched and the table stays empty after the
		// earlier clear.
		if (comboProjectName.getText().isEmpty()) {
			return;
		}
		
		new Thread() {
			@Override
			public void run() {
				List<DocumentLockInfo> locks = null;
				try {
					CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(valueFromCobo,true);
					// Requests the locks under the repository root, which is every lock the
					// project's server reports.
					locks = cometServer4Api.getClient().getAllLocks("/");
				} catch (IsonClientNotConnectedException e) {
					
					IsonDialogs.showException(e);
				}catch (WebServiceFaultException | ProjectPropertyFileException e) {
					IsonDialogs.showException(e);
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
					
				}catch (DocumentManagerException e) {
					IsonDialogs.showException(e);
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
				} catch (CreateCometServer4ApiException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
				}
				final List<DocumentLockInfo> finalLocks = locks;
				
				// Checking here skips posting to the UI thread when a newer request already
				// exists. The check must be repeated inside the runnable, because another refresh
				// can happen while the runnable waits in the queue. The counter is volatile so
				// this thread sees increments made on the UI thread.
				if (updateNumber != updateCounter) {
					return;
				}
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						if (updateNumber != updateCounter) {
							return;
						}
						// A failed fetch leaves finalLocks null, which becomes an empty array so
						// the table is emptied rather than left with stale rows.
						lockedFilesTableViewer.setInput(finalLocks == null ? new Object[0] : finalLocks.toArray());
						lockedFilesTableViewer.staySorted();
					}
				};
				Display.getDefault().asyncExec(runnable);
			}
		}.start();		
	}
	
	/**
	 * Loads the locks of the current user for the selected project in a background thread and shows them in the table.
	 */
	private void updateTableContentByMyLocks() {
		updateCounter++;
		final int updateNumber = updateCounter;

		final String valueFromCobo = comboProjectName.getText();
		if (comboProjectName.getText() == null) {
			return;
		}
		
		if (comboProjectName.getText().isEmpty()) {
			return;
		}
		
		new Thread() {
			@Override
			public void run() {
				List<DocumentLockInfo> locks = null;
				// Starts empty, so a failed fetch or a failed user-name lookup ends with an empty
				// table.
				List<DocumentLockInfo> myLocks = new ArrayList<DocumentLockInfo>();
				try {
					CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(valueFromCobo,true);
					locks = cometServer4Api.getClient().getAllLocks("/");
				} catch (IsonClientNotConnectedException e) {
					IsonDialogs.showException(e);
				}catch (WebServiceFaultException | ProjectPropertyFileException e) {
					IsonDialogs.showException(e);
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
				}catch (DocumentManagerException e) {
					IsonDialogs.showException(e);
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
				} catch (CreateCometServer4ApiException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
				}
				
				if (updateNumber != updateCounter) {
					return;
				}
				
				
				try {
					// The user name comes from the selected project's property file. Only locks
					// whose owner equals it exactly, including case, are kept.
					String userName = ProjectPropertyFile.getExisting(valueFromCobo).getUsername();
					if (locks!=null){
						for(int i=0; i<locks.size();i++){
							if (locks.get(i).getLockedBy().equals(userName)){
								myLocks.add(locks.get(i));
							}
						}
					}
					
				} catch (ProjectPropertyFileException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
				}
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						if (updateNumber != updateCounter) {
							return;
						}
						lockedFilesTableViewer.setInput(myLocks.toArray());
						lockedFilesTableViewer.staySorted();
					}
				};
				Display.getDefault().asyncExec(runnable);
			}
		}.start();		
	}
	
	
	/**
	 * Shared by both controls and by UnlockFiles. Clearing first empties the table at once and
	 * invalidates older requests before the new loader bumps the counter again.
	 */
	public void updateTable() {
		clearTableContent();
		if (this.btnMyLocks.getSelection()){
			updateTableContentByMyLocks();
		}else{
			updateTableContent();
		}
	}
	
	/** 
	 * Updates the table if the changed project was similar to currently selected. 
	 * @param eclipseProjectName
	 * */
	public void updateTable(String eclipseProjectName) {
		//if currently selected project was changed
		if (comboProjectName.getText().equals(eclipseProjectName)){
			// Uses an exact string match, so changes to any project other than the selected one
			// leave the table untouched.
			updateTable();	
		} 		
	}
	
	@Override
	public void dispose() {
		// Unsubscribing only happens when an event broker exists.
		if (EventsUtil.getEventBroker() != null) {
			EventsUtil.getEventBroker().unsubscribe(this);
		}
		super.dispose();
	}

	/**
	 * No widget is given focus when the view is activated.
	 */
	@Override
	public void setFocus() {
	}
	
	/**
	 *  Builds the menu to draw when the user wants to.
	 */
	private void buildMenu() {
		// The old items are disposed first so each opening shows exactly one item.
		for (MenuItem menuItem : this.menu.getItems()) {
			menuItem.dispose();
		}
				
		MenuItem unlockMenuItem = new MenuItem(menu, SWT.NONE);
		unlockMenuItem.setText(Messages.Unlock);
		unlockMenuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				UnlockFiles();
			}
		});
		// Disabled when no row is selected, so the unlock action never runs on an empty selection.
		unlockMenuItem.setEnabled(!(LockedFilesView.this.lockedFilesTableViewer.getSelection().isEmpty()));
		unlockMenuItem.setImage(Images.loadImage("icons/deadlock_view.gif"));
	}
	
	/**
	 * Unlocks the selected files and refreshes the table.
	 */
	private void UnlockFiles() {
		// Works from the texts displayed in the selected rows rather than from the
		// DocumentLockInfo objects, so it depends on the column order: 0 for the file name, 1 for
		// the owner, 5 for the folder.
		Table table = lockedFilesTableViewer.getTable();
		String eclipseProjectName = comboProjectName.getText();
		
		TableItem[] selection = table.getSelection();
		List<IsonFileInfo> isonFileInfos = new ArrayList<IsonFileInfo>(table.getSelectionCount());
		for (int i = 0; i != selection.length; i++) {
			// Rebuilds the path split by the two providers: "/a/b" + "/" + "c.txt" gives
			// "/a/b/c.txt".
			String repositoryPath = selection[i].getText(5) + "/" + selection[i].getText(0);
			IsonFileInfo isonFileInfo = new IsonFileInfo();
			isonFileInfo.setRepositoryPath(repositoryPath);
			isonFileInfo.setEclipseProjectName(eclipseProjectName);
			isonFileInfo.setLockedBy(selection[i].getText(1));
			isonFileInfos.add(isonFileInfo);			
		}	
		UnlockItem.unlockFiles(isonFileInfos);
		// Refreshes with a new fetch so that released locks drop out of the list.
		updateTable();
	}
	
	@Override
	public void handleEvent(Event e) {
		
		logger.info("---handleEvent {}, Topic: {} ----------------------------------------", this.getClass().getName(), e.getTopic());
		// The other topics that reach this method through the wildcard subscription fall through
		// to default and are ignored. The three listed ones rebuild the combo, which also clears
		// the table.
		switch (e.getTopic()) {
			case "TOPIC_ISONPROJECT/NEW":
			case "TOPIC_ISONPROJECT/DELETED":
			case "TOPIC_ISONPROJECT/CHANGED":
				updateComboProjectData();
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Finds the instance of this part.
	 *
	 * @return the instance
	 */
	public static Optional<LockedFilesView> getInstance() {
		// Looks the view up by ID and returns an empty Optional when it is not found.
		return Views.findView(ID, false);
	}
}
